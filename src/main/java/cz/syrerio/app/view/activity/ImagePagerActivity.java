/*
 * Full-screen swipeable viewer for a list of images passed in the intent. The static
 * MainActivity.currentPosition holds the shared page index. It sets the starting page, every swipe
 * updates it, and sharing and the shared-element mapping both read it. On API 21 and up it
 * installs a fade enter transition and a shared-element transition from a resource. It also maps
 * the incoming shared element to the image view of the current page's fragment.
 */
package cz.syrerio.app.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;
import cz.syrerio.app.view.adapter.ImagePagerAdapter;
import cz.syrerio.app.view.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ImagePagerActivity extends ThemedImageActivity {

    public static final String EXTRA_IMAGES = "images";

    private ViewPagerFixed mViewPager;
    private ArrayList<Image> mImages;

    /**
     * ViewPager keeps this many pages alive on each side of the current one.
     */
    public static final int OFF_SCREEN_PAGE_LIMIT = 10;
    public static final int ACTIVITY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_pager);
        initToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            // Unchecked cast; a missing extra leaves mImages null and skips the pager and
            // transition setup.
            mImages = (ArrayList<Image>) extras.getSerializable(EXTRA_IMAGES);
            if (mImages != null) {
                setupViewPager();
                setSharedElementTransitions(savedInstanceState);
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_pager);
    }

    @Override
    public void shareImageImpl() {
        // Guards the upper bound only: with 3 images and position 3 nothing is shared. The path is
        // the image file name inside the app's files directory.
        if (mImages.size() > MainActivity.currentPosition) {
            shareImage("internal:" + getFilesDir() + "/" + mImages.get(MainActivity.currentPosition).getContent());
        }
    }

    private void setupViewPager() {
        mViewPager = findViewById(R.id.image_pager);
        mViewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), mImages));
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        mViewPager.setCurrentItem(MainActivity.currentPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Writes the shared static index so sharing and the return transition follow the
                // page being viewed.
                MainActivity.currentPosition = position;
            }
        });
    }

    private void setSharedElementTransitions(Bundle savedInstanceState) {
        makeEnterTransition();
        prepareSharedElementTransition();
        // Postponed only on a fresh start; after recreation savedInstanceState is non-null and the
        // transition runs without waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && savedInstanceState == null) {
            postponeEnterTransition();
        }
    }

    private void prepareSharedElementTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this)
                    .inflateTransition(R.transition.image_shared_element_transition);
            getWindow().setSharedElementEnterTransition(transition);
        }

        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names,
                                            Map<String, View> sharedElements) {
                PagerAdapter pagerAdapter = mViewPager.getAdapter();
                if (pagerAdapter != null) {
                    // Asks the adapter for the fragment at the current index, not at the page
                    // first opened, so a swipe changes the mapped element.
                    Fragment currentFragment = (Fragment) pagerAdapter.instantiateItem(mViewPager, MainActivity.currentPosition);
                    View view = currentFragment.getView();
                    // Before the fragment has a view, the mapping is left as the framework
                    // provided it.
                    if (view == null) {
                        return;
                    }

                    // Only the first shared element name is remapped, to the image view inside the
                    // page.
                    sharedElements.put(names.get(0), view.findViewById(R.id.image));
                }
            }
        });
    }

    public void makeEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition fade = new Fade();
            // Status and navigation bar backgrounds are excluded so they stay solid instead of
            // fading with the content.
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(fade);
        }
    }
}
