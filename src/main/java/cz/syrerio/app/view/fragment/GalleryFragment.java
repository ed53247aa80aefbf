package cz.syrerio.app.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.GalleryAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * Shows the section's images in a grid and hands the tapped image over to the next screen as a
 * shared element.
 */
public class GalleryFragment extends BaseFragment {

    /**
     * Keeps up to 50 off-screen items built, so scrolling back does not rebind and reload images.
     */
    private static final int ITEM_VIEW_CACHE_SIZE = 50;
    private RecyclerView mGalleryView;

    public static GalleryFragment newInstance(Section section, Theme theme) {
        GalleryFragment fragment = new GalleryFragment();
        return (GalleryFragment) initFragment(fragment, section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        setHeader(rootView);
        mGalleryView = rootView.findViewById(R.id.gallery_content);
        mGalleryView.setHasFixedSize(true);
        // Turned off so the grid does not pass its scroll to an enclosing scroll container.
        mGalleryView.setNestedScrollingEnabled(false);
        mGalleryView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        mGalleryView.setDrawingCacheEnabled(true);
        mGalleryView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mGalleryView.setAdapter(new GalleryAdapter(this, getSection().getImages(), getTheme()));
        setSharedElementTransitions();
        scrollToPosition();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getContentResId() {
        return R.id.gallery_content;
    }

    private void setSharedElementTransitions() {
        prepareTransitions();
        // The enter transition waits until something calls startPostponedEnterTransition, so the
        // shared image can be mapped once it exists.
        postponeEnterTransition();
    }

    private void scrollToPosition() {
        mGalleryView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so this runs once, on the next layout only, and not on every later
                // layout.
                mGalleryView.removeOnLayoutChangeListener(this);

                final RecyclerView.LayoutManager layoutManager = mGalleryView.getLayoutManager();
                if (layoutManager != null) {
                    View viewAtPosition = layoutManager.findViewByPosition(MainActivity.currentPosition);
                    // Scrolls only when the remembered item is not laid out or not fully visible;
                    // posting waits until the current layout pass ends.
                    if (viewAtPosition == null || layoutManager.isViewPartiallyVisible(viewAtPosition, false, true)) {
                        mGalleryView.post(() -> layoutManager.scrollToPosition(MainActivity.currentPosition));
                    }
                }
            }
        });
    }

    private void prepareTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(TransitionInflater.from(getContext())
                    .inflateTransition(R.transition.grid_exit_transition));
        }
        if (getActivity() != null) {
            getActivity().setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Locate the ViewHolder for the clicked position.
                    RecyclerView.ViewHolder selectedViewHolder = mGalleryView
                            .findViewHolderForAdapterPosition(MainActivity.currentPosition);
                    // If the item was recycled or scrolled away, no mapping is made and the
                    // transition runs without a shared element.
                    if (selectedViewHolder == null) {
                        return;
                    }
                    // Map the first shared element name to the child ImageView.
                    sharedElements
                            .put(names.get(0), selectedViewHolder.itemView
                                    .findViewById(R.id.card_image));
                }
            });
        }
    }
}
