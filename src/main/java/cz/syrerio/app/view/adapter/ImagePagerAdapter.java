/*
 * Supplies a swipeable pager with one fragment per gallery image. Each fragment is built on demand
 * from that image's content, and the state-saving base class lets off-screen pages be destroyed
 * and recreated.
 */
package cz.syrerio.app.view.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.fragment.ImageFragment;

import java.util.ArrayList;

/**
 * Pages of full-screen gallery images, one {@link ImageFragment} per image.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Image> mImages;

    public ImagePagerAdapter(FragmentManager fragmentManager, ArrayList<Image> images) {
        // With this behaviour, only the page on screen is resumed; neighbouring pages stay created
        // but not resumed.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mImages = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position runs from zero to getCount() minus one. Only the image's content reaches
        // the fragment.
        return ImageFragment.newInstance(mImages.get(position).getContent());
    }

    @Override
    public int getCount() {
        return mImages.size();
    }
}
