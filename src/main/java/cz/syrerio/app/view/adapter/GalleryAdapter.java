/*
 * Shows gallery images from the app's files directory in a RecyclerView and manages the
 * shared-element transition to and from the full-screen pager. Each view holder loads its image
 * with Picasso and reports when the load ends, whether it succeeds or fails. The listener starts
 * the fragment's postponed enter transition once, for the position stored in
 * MainActivity.currentPosition. A click either opens the image's link in a custom tab or records
 * the position and launches ImagePagerActivity, animating the clicked image.
 * MainActivity.currentPosition and the static click timestamp are shared by all holders.
 */
package cz.syrerio.app.view.adapter;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.GalleryFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>
{
    private final ArrayList<Image> mImages;
    private final Theme mTheme;
    private final String mImagesPath;
    private final ViewHolderListener mViewHolderListener;

    public GalleryAdapter(GalleryFragment galleryFragment, ArrayList<Image> images, Theme theme)
    {
        mImages = images;
        mTheme = theme;
        mImagesPath = galleryFragment.requireContext().getFilesDir() + "/";
        // One listener per adapter, so the enter transition starts at most once for each adapter
        // instance.
        mViewHolderListener = new ViewHolderListenerImpl(galleryFragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.card_image, parent, false);
        return new ViewHolder(view, mImages, mTheme, mImagesPath, mViewHolderListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // The holder reads its position from getAdapterPosition, not from the position argument.
        holder.onBind();
    }

    @Override
    public int getItemCount()
    {
        return mImages.size();
    }

    private interface ViewHolderListener
    {
        void onLoadCompleted(ImageView view, int adapterPosition);

        void onItemClicked(ArrayList<Image> images, Theme theme, View view, int adapterPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final ArrayList<Image> mImages;
        private final ImageView mImage;
        private final Theme mTheme;
        private final String mImagesPath;
        private final ViewHolderListener mViewHolderListener;
        /**
         * Static, so the 400 ms debounce applies to taps across every gallery card, not per card;
         * it is updated only when a tap is accepted.
         */
        private static long sLastClickTime = 0;

        ViewHolder(View itemView, ArrayList<Image> images, Theme theme, String imagesPath, ViewHolderListener viewHolderListener)
        {
            super(itemView);
            mImage = itemView.findViewById(R.id.card_image);
            mImages = images;
            mTheme = theme;
            mImagesPath = imagesPath;
            mViewHolderListener = viewHolderListener;
            itemView.findViewById(R.id.card_view).setOnClickListener(this);
        }

        void onBind()
        {
            int adapterPosition = getAdapterPosition();
            setImage(adapterPosition);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The image's content name is used as the transition name, so each card's name is
                // unique as long as content names are; onItemClicked reads it back for the scene
                // animation.
                mImage.setTransitionName(mImages.get(adapterPosition).getContent());
            }
        }

        void setImage(final int adapterPosition)
        {
            Image image = mImages.get(adapterPosition);
            String imagePath = mImagesPath + image.getContent();
            Picasso.get()
                   .load("file://" + imagePath)
                   .resize(800, 0)
                   .into(mImage, new Callback()
                   {
                       @Override
                       public void onSuccess()
                       {
                           mViewHolderListener.onLoadCompleted(mImage, adapterPosition);
                       }

                       @Override
                       public void onError(Exception e)
                       {
                           // Completion is reported on failure too, so a broken image still lets
                           // the postponed enter transition start here.
                           Timber.e(e);
                           mViewHolderListener.onLoadCompleted(mImage, adapterPosition);
                       }
                   });
        }

        @Override
        public void onClick(View v)
        {
            // Preventing multiple clicks, using threshold of 0.4 second between clicks
            if(SystemClock.elapsedRealtime() - sLastClickTime < 400) {
                return;
            }
            sLastClickTime = SystemClock.elapsedRealtime();

            // getAdapterPosition is NO_POSITION (-1) while the adapter has pending changes; such a
            // tap is dropped, as there is no image to open.
            int adapterPosition = getAdapterPosition();
            if(adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            mViewHolderListener.onItemClicked(mImages, mTheme, v, adapterPosition);
        }
    }

    private static class ViewHolderListenerImpl implements ViewHolderListener
    {
        private GalleryFragment mGalleryFragment;
        private AtomicBoolean mEnterTransitionStarted;

        ViewHolderListenerImpl(GalleryFragment galleryFragment)
        {
            mGalleryFragment = galleryFragment;
            mEnterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int adapterPosition)
        {
            // Only the image the pager last showed or the user last opened can start the
            // transition. Example: with currentPosition 3, a load at position 1 is ignored and the
            // first load at position 3 starts it.
            if(MainActivity.currentPosition != adapterPosition) return;
            // getAndSet makes a later reload of the same position a no-op, since
            // startPostponedEnterTransition must fire only once.
            if(mEnterTransitionStarted.getAndSet(true)) return;
            mGalleryFragment.startPostponedEnterTransition();
        }

        @Override
        public void onItemClicked(ArrayList<Image> images, Theme theme, View view, int adapterPosition)
        {
            // Recorded before the link and clickable checks, so tapping a link or non-clickable
            // image still moves the position used by onLoadCompleted.
            MainActivity.currentPosition = adapterPosition;

            Image image = images.get(adapterPosition);
            String link = image.getLink();
            if(link != null) {
                // An invalid link, where getValidUrl returns null, opens nothing, and the method
                // still returns without launching the pager.
                String url = URLUtils.getValidUrl(link);

                if(url != null) {
                    CustomTabs.openUrl(view.getContext(), url, ColorUtils.parseColor(theme.getHeaderColor()));
                }

                return;
            }
            else if(!image.getClickable()) {
                return;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Exclude the clicked card from the exit transition.
                TransitionSet transition = (TransitionSet) mGalleryFragment.getExitTransition();
                if(transition != null) {
                        transition.excludeTarget(view, true);
                }
            }

            final Intent intent = new Intent(mGalleryFragment.getContext(), ImagePagerActivity.class);
            intent.putExtra("theme", theme);
            intent.putExtra("images", images);

            // Create bundle with transitions
            Bundle transitionBundle = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ImageView imageView = view.findViewById(R.id.card_image);
                // Below Lollipop the bundle stays null and the pager opens without a
                // shared-element animation.
                transitionBundle = ActivityOptions.makeSceneTransitionAnimation(mGalleryFragment.getActivity(),
                                                                                imageView, imageView.getTransitionName())
                                                  .toBundle();
            }

            startImagePagerActivity(intent, transitionBundle);
        }

        private void startImagePagerActivity(Intent intent, Bundle bundle)
        {
            FragmentActivity activity = mGalleryFragment.getActivity();
            if(activity != null) {
                // The request code routes the result back to the fragment. It is skipped when the
                // fragment is detached.
                activity.startActivityFromFragment(mGalleryFragment, intent, ImagePagerActivity.ACTIVITY_REQUEST_CODE, bundle);
            }
        }
    }
}
