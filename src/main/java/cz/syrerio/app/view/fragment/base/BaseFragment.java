/*
 * Base for screen fragments: it reads a Section and Theme from the arguments, fades in the content
 * view, configures the collapsing header, and shows one kind of advertisement over the content.
 * The order of choice is a rotating list of visible theme banners, then a Google banner when AdMob
 * is enabled, then a single image ad from the section or the theme. Ads shown over the content
 * push it aside by padding it, and closing an ad animates that padding back to the values saved in
 * onViewCreated. Closed ads and banner rotation progress are kept in the AdChecker singleton, so
 * they outlive any one fragment. Subclasses supply the content view id and can use the header,
 * link, dialog and keyboard helpers.
 */
package cz.syrerio.app.view.fragment.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.ad.AdChecker;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment {

    /**
     * Single tag for the child dialog, so the showAlertDialog overloads can tell whether a dialog
     * is already open.
     */
    private static final String FRAGMENT_DIALOG_TAG = "fragment_dialog";

    /**
     * Argument keys written by getArguments and read back in onCreate; both sides must use the
     * same keys.
     */
    private static final String ARG_SECTION = "section";
    private static final String ARG_THEME = "theme";
    private Section mSection;
    private Theme mTheme;
    private View mContent;
    private ViewGroup mHeader;

    /**
     * Captured once in onViewCreated before any ad changes padding, so that later padding can be
     * computed from, and restored to, the layout's own values.
     */
    private int mOriginalContentPaddingTop;
    private int mOriginalContentPaddingBottom;
    private int mOriginalContentHeight;

    private FrameLayout mAdGoogleContainer;
    private FrameLayout mAdContainer;
    private ImageView mAdImage;
    private FloatingActionButton mAdClose;
    private LinearLayout mAdImageBox;
    private AppBarLayout mHeaderAppBarLayout;

    /**
     * Starts empty and is replaced by setBanner; hideAd checks it to decide whether the closed ad
     * was a rotating banner.
     */
    private ArrayList<Advertisement> mBanners = new ArrayList<>();

    // Runnable pro převracení bannerů
    private Handler mBannerHandler;

    /**
     * Shows the banner at the shared rotation index, advances that index, and re-posts itself. It
     * is only started by setBanner with a non-empty list, because the modulo needs a non-zero
     * size. For example, with a stored index of 7 and 3 banners, banner 1 is shown and 2 is
     * stored. The re-post sits in finally, so rotation continues even if setAdToView throws.
     */
    Runnable mBannersRunnable = new Runnable() {
        @Override
        public void run() {
            int currentIndex = AdChecker.getInstance().getCurrentBannerIndex() % mBanners.size();
            Advertisement advertisement;

            if (currentIndex >= mBanners.size())
                advertisement = mBanners.get(0);
            else
                advertisement = mBanners.get(currentIndex);
            int duration = 5;

            try {
                setAdToView(advertisement);
                AdChecker.getInstance().setCurrentBannerIndex(currentIndex + 1);
            } finally {
                // pokud není nastaveno zpoždění, nastavíme na defaultní
                if (advertisement.getDuration() != null)
                    duration = advertisement.getDuration();

                // Duration is in seconds and defaults to 5, so a null duration reposts after 5000
                // ms; the handler keeps re-posting until removeBannersRunnable is called from
                // hideAd or onDestroyView.
                mBannerHandler.postDelayed(mBannersRunnable, duration * 1000);
            }

        }
    };

    /**
     * Arguments must be set before the fragment is attached so that onCreate can read them;
     * Section and Theme must be Serializable for putSerializable.
     */
    protected static Fragment initFragment(Fragment fragment, Section section, Theme theme) {
        fragment.setArguments(getArguments(section, theme));
        return fragment;
    }

    protected static Bundle getArguments(Section section, Theme theme) {
        Bundle result = new Bundle();
        result.putSerializable(ARG_SECTION, section);
        result.putSerializable(ARG_THEME, theme);
        return result;
    }

    public BaseFragment() {
    }

    /**
     * Without arguments, mSection and mTheme stay null, and onViewCreated then fails when it reads
     * the theme's banners. The Handler is created here on the thread running onCreate and uses
     * that thread's looper, so banner rotation runs there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSection = (Section) getArguments().getSerializable(ARG_SECTION);
            mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
        }

        mBannerHandler = new Handler();
    }

    /**
     * Ad setup is skipped entirely when the subclass layout has no view with getContentResId.
     * Otherwise the layout must also contain the header and app bar views, because the two AppBar
     * setup calls use them directly.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContent = view.findViewById(getContentResId());

        if (mContent != null) {
            // The content's own padding, which hideAd restores once the ad is closed.
            mOriginalContentPaddingTop = mContent.getPaddingTop();
            mOriginalContentPaddingBottom = mContent.getPaddingBottom();

            // Animates the content's alpha to fully opaque over 300 ms.
            mContent.animate()
                    .setDuration(300)
                    .alpha(1f);

            mHeaderAppBarLayout = view.findViewById(R.id.page_header_appbar);
            mHeader = view.findViewById(R.id.page_header);
            mAdGoogleContainer = view.findViewById(R.id.ad_google_container);
            mAdContainer = view.findViewById(R.id.ad_container);
            mAdImageBox = view.findViewById(R.id.ad_image_box);
            mAdImage = view.findViewById(R.id.ad_image);
            mAdClose = view.findViewById(R.id.ad_close);

            setAppBarLayoutScrollFlags();
            setAppBarLayoutBehavior();

            // Banners take priority. Google ads and the single image ad are only tried when no
            // banner is visible.
            ArrayList<Advertisement> banners = getVisibleBanners(mTheme.getBanners());

            if (!banners.isEmpty()) {
                setBanner(banners);
            } else {
                // pokud je adMobEnabled reklama z Googlu
                if (!mTheme.getAdMobEnabled() || !loadGoogleAd()) {
                    // načíst AD z dat aplikace
                    setAdToView(getAdvertisement());
                } else {
                    // vypnout obrázkovou reklamu pokud je zapnutá google reklama
                    if (mAdClose != null) mAdClose.hide();
                }
            }
        }
    }

    /**
     * Id of the view that ads are laid over and padded; looked up in the view passed to
     * onViewCreated.
     */
    protected abstract int getContentResId();

    public Section getSection() {
        return mSection;
    }

    public Theme getTheme() {
        return mTheme;
    }

    public View getContent() {
        return mContent;
    }

    /**
     * Reads the section's name directly, so this overload needs a non-null section; the
     * two-argument form does not.
     */
    protected void setHeader(View view) {
        setHeader(view, getSection().getName());
    }

    protected void setHeader(View view, String title) {
        ViewGroup header = view.findViewById(R.id.page_header);
        TextView pageTitle = view.findViewById(R.id.page_title);

        // With no section, the header is always shown; with a section, its flag decides. Colors
        // come from the theme as strings parsed by ColorUtils.
        if (getSection() == null || getSection().getShowHeader()) {
            header.setVisibility(View.VISIBLE);
            header.setBackgroundColor(ColorUtils.parseColor(getTheme().getHeaderColor()));
            pageTitle.setTextColor(ColorUtils.parseColor(getTheme().getHeaderTextColor()));

            pageTitle.setText(title);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty URLs are ignored silently. A URL that URLUtils cannot make valid shows a
     * toast, but only when a context exists.
     */
    protected void openLink(String url) {
        if (url != null && !url.equals("")) {
            String validUrl = URLUtils.getValidUrl(url);

            if (validUrl != null) {
                // With a context, the page opens in a custom tab tinted with the header color; the
                // plain ACTION_VIEW intent is used only when there is no context.
                if (getContext() != null)
                    CustomTabs.openUrl(getContext(), validUrl, ColorUtils.parseColor(mTheme.getHeaderColor()));
                else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(validUrl));
                    startActivity(i);
                }
            } else if (getContext() != null)
                Toasty.info(getContext(), getString(R.string.open_url_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A resource id of 0 leaves that part as an empty string. Any exception, such as getString
     * failing when the fragment is not attached, is logged rather than thrown.
     */
    protected void showAlertDialog(int messageTitleResId, int messageContentResId) {
        try {
            FragmentManager fm = getChildFragmentManager();

            String title = "";
            String content = "";

            if (messageTitleResId != 0)
                title = getString(messageTitleResId);
            if (messageContentResId != 0)
                content = getString(messageContentResId);

            SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(title, content);

            // If a dialog with this tag is already in the child manager, the new one is dropped,
            // so repeated calls never stack dialogs.
            if (fm.findFragmentByTag(FRAGMENT_DIALOG_TAG) == null) {
                dialog.show(fm, FRAGMENT_DIALOG_TAG);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Same as the resource-id overload but with a fixed empty title.
     */
    protected void showAlertDialog(String message) {
        try {
            FragmentManager fm = getChildFragmentManager();

            String title = "";
            SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(title, message);

            if (fm.findFragmentByTag(FRAGMENT_DIALOG_TAG) == null) {
                dialog.show(fm, FRAGMENT_DIALOG_TAG);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * When no view has focus, a new unattached View is used so there is still a view whose window
     * token can be passed to the input method manager.
     */
    protected void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }

            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Google Ad
     */
    private boolean loadGoogleAd() {
        // Only runs inside MainActivity and needs a non-empty ad unit id and a container in the
        // layout; otherwise it returns false so the caller falls back to the image ad.
        if (getActivity() instanceof MainActivity) {
            String adUnitId = mTheme.getAndroidAdUnitId();

            if (adUnitId != null && !adUnitId.equals("") && mAdGoogleContainer != null) {
                // In this case, we can assume Google reklama is enabled. We can load it here
                final AdView adView = new AdView(getContext());
                // SMART_BANNER sizes the banner to the screen width.
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(adUnitId);

                mAdGoogleContainer.addView(adView);

                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The padding is applied only after load, on the next pre-draw, when the
                        // ad view has a measured height. The listener removes itself so it runs
                        // once.
                        adView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                adView.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Only the bottom padding changes, to the ad's height, so the
                                // content can scroll clear of the banner; top padding is left as
                                // it is.
                                mContent.setPadding(mContent.getPaddingStart(), mContent.getPaddingTop(),
                                        mContent.getPaddingRight(), adView.getMeasuredHeight());

                                return true;
                            }
                        });
                    }
                });

                // True means the request was started, not that an ad loaded. The caller relies on
                // this and hides the image ad's close button at once.
                return true;
            }
        }

        return false;
    }

    /**
     * Banners
     */
    private void setBanner(ArrayList<Advertisement> banners) {
        // The list is kept so the runnable and hideAd can see it even when rotation does not
        // start.
        mBanners = banners;

        // once closed, banners are not shown again
        if (!AdChecker.getInstance().bannerWasClosed()) {
            // Run directly rather than posted, so the first banner appears immediately and the
            // runnable schedules the rest.
            mBannersRunnable.run();
        } else {
            if (mAdClose != null)
                mAdClose.hide();
        }
    }

    /**
     * Removes every pending post of the runnable on this handler; it is safe to call when nothing
     * is queued.
     */
    private void removeBannersRunnable() {
        mBannerHandler.removeCallbacks(mBannersRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops rotation so the handler no longer calls into this view after it is destroyed; a
        // recreated view starts it again in onViewCreated.
        removeBannersRunnable();
    }

    /**
     * Image Ad
     */
    private void setAdToView(final Advertisement advertisement) {
        // A null advertisement, one already closed, a missing image view or a detached fragment
        // all end with the close button hidden and nothing shown.
        if (advertisement != null) {
            // a closed ad is not shown again
            if (!AdChecker.getInstance().adWasClosed(advertisement) &&
                    mAdImage != null &&
                    getContext() != null) {
                // The container and close button are expected to sit in FrameLayouts, since their
                // params are cast to FrameLayout.LayoutParams.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAdContainer.getLayoutParams();
                FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) mAdClose.getLayoutParams();

                if (!getTheme().getShowAdClose()) {
                    mAdClose.hide();
                }

                mAdContainer.setVisibility(View.VISIBLE);
                // Position must be exactly "bottom" or "top". For any other value the container is
                // hidden, yet the image, padding and listeners below are still set.
                if (advertisement.getPosition().equals("bottom")) {
                    layoutParams.gravity = Gravity.BOTTOM;
                    // The close button is placed on the edge facing the content: top for a bottom
                    // ad, bottom for a top ad. The extra container padding on that edge makes room
                    // for it.
                    closeParams.gravity = Gravity.END | Gravity.TOP;
                    mAdContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.ad_container_padding_top_bottom), 0, 0);
                } else if (advertisement.getPosition().equals("top")) {
                    layoutParams.gravity = Gravity.TOP;
                    closeParams.gravity = Gravity.END | Gravity.BOTTOM;
                    mAdContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ad_container_padding_top_bottom));

                    // Change AppBarLayout behavior to disable collapsing header
                    // when header is below the Ad
                    AppBarLayout.LayoutParams params =
                            (AppBarLayout.LayoutParams) mHeader.getLayoutParams();
                    // Scroll flag 0 pins the header. hideAd restores the theme's flags with
                    // setAppBarLayoutScrollFlags when the top ad is closed.
                    params.setScrollFlags(0);
                    mHeader.setLayoutParams(params);

                    mHeader.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mHeader.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Once the header is measured, the container's top padding is set to
                            // its height so the ad sits just below the header instead of under it;
                            // this replaces the top padding set above.
                            mAdContainer.setPadding(mAdContainer.getPaddingLeft(), mHeader.getMeasuredHeight(), mAdContainer.getPaddingRight(), mAdContainer.getPaddingBottom());

                            return true;
                        }
                    });
                } else {
                    mAdContainer.setVisibility(View.GONE);
                }

                mAdContainer.setLayoutParams(layoutParams);
                mAdClose.setLayoutParams(closeParams);

                // The image is read from a file of that name in the app's internal files
                // directory. createFromPath yields null for an unreadable file, and the image view
                // is then left empty.
                Drawable d = Drawable.createFromPath(getContext().getFilesDir() + "/" + advertisement.getImage());
                mAdImage.setImageDrawable(d);
                mAdImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mAdImage.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Starts from the content's own padding, so a banner that follows
                        // another keeps none of the padding the previous one set.
                        int paddingTop = mOriginalContentPaddingTop;
                        int paddingBottom = mOriginalContentPaddingBottom;

                        // Each ad adds its image height to one edge. For example, a 120 px bottom
                        // ad over content with original padding 16/8 gives top 16 and bottom 120.
                        if (advertisement.getPosition().equals("bottom")) {
                            paddingBottom = mAdImage.getMeasuredHeight();
                        } else if (advertisement.getPosition().equals("top")) {
                            paddingTop = mAdImage.getMeasuredHeight();
                        }

                        mContent.setPadding(mContent.getPaddingStart(), paddingTop, mContent.getPaddingRight(), paddingBottom);

                        return true;
                    }
                });

                final String adUrl = advertisement.getUrl();

                // The ripple foreground is only added when there is a link, and only on API 23+,
                // where View.setForeground is available.
                if (adUrl != null && !adUrl.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                    mAdImageBox.setForeground(getContext().getDrawable(outValue.resourceId));
                }

                // The click listeners are set even without a URL; openLink ignores an empty one.
                mAdImageBox.setOnClickListener(v -> openLink(adUrl));
                // Each call replaces the previous listeners, so during rotation the close button
                // always hides the banner currently shown.
                mAdClose.setOnClickListener(v -> hideAd(advertisement));
            } else {
                mAdClose.hide();
            }

        } else {
            if (mAdClose != null)
                mAdClose.hide();
        }
    }

    /**
     * Looks for the section's ad first, then falls back to the theme's.
     */
    private Advertisement getAdvertisement() {
        return getAdvertisement(true);
    }

    /**
     * An ad counts as usable only if it has a non-empty image name and is visible. The recursion
     * goes at most one level, to the theme. For example, if the section ad has an empty image, the
     * theme ad is checked; if that one is invisible, null is returned.
     */
    private Advertisement getAdvertisement(boolean initWithSection) {
        Advertisement advertisement;

        if (initWithSection && getSection() != null)
            advertisement = getSection().getAdvertisement();
        else
            advertisement = getTheme().getAdvertisement();

        if (advertisement != null) {
            if (advertisement.getImage() != null &&
                    !advertisement.getImage().equals("") &&
                    advertisement.getVisibility())
                return advertisement;
            else
                return initWithSection ? getAdvertisement(false) : null;
        } else {
            return initWithSection ? getAdvertisement(false) : null;
        }
    }

    private void hideAd(Advertisement advertisement) {
        // Rotation is stopped first; otherwise the next post would call setAdToView and bring a
        // banner back after the close.
        removeBannersRunnable();
        ValueAnimator valueAnimator = null;
        int anim = 0;

        if (advertisement.getPosition().equals("bottom")) {
            anim = R.anim.slide_down;
            // Animates padding from the current value back to the one saved when the view was
            // created.
            valueAnimator = ValueAnimator.ofInt(mContent.getPaddingBottom(), mOriginalContentPaddingBottom);
            valueAnimator.addUpdateListener(animation -> mContent.setPadding(mContent.getPaddingStart(), mContent.getPaddingTop(),
                    mContent.getPaddingEnd(), (int) animation.getAnimatedValue()));

        } else if (advertisement.getPosition().equals("top")) {
            anim = R.anim.slide_up;
            valueAnimator = ValueAnimator.ofInt(mContent.getPaddingTop(), mOriginalContentPaddingTop);
            valueAnimator.addUpdateListener(animation -> mContent.setPadding(mContent.getPaddingStart(),
                    (int) animation.getAnimatedValue(),
                    mContent.getPaddingEnd(), mContent.getPaddingBottom()));

            // Turn on AppBarLayout behavior
            setAppBarLayoutScrollFlags();
        }

        // For any position other than bottom or top, no animation runs and the container's
        // visibility is not changed.
        if (valueAnimator != null) {
            valueAnimator.setDuration(getResources().getInteger(R.integer.ad_anim_duration));
            valueAnimator.start();
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }

        // Expand the header when scrolling is not possible
        ViewParent parent = mContent.getParent();
        // If, after the ad is gone, the content fits without scrolling in either direction, a
        // header collapsed earlier could never be scrolled back, so it is expanded explicitly.
        if (parent instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) parent;
            if (!(nestedScrollView.canScrollVertically(1)) && !(nestedScrollView.canScrollVertically(-1))) {
                mHeaderAppBarLayout.setExpanded(true);
            }
        }

        if (anim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), anim);
            mAdContainer.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The container is hidden only at the end of the slide, so the slide stays
                    // visible until it finishes.
                    mAdContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }


        // Recorded in the shared AdChecker, so setAdToView skips this ad for the rest of the time
        // the singleton holds it, across fragments.
        AdChecker.getInstance().addClosedAd(advertisement);

        // Closing any banner also marks all banners closed, which makes setBanner skip rotation in
        // later views.
        if (mBanners != null && !mBanners.isEmpty()) {
            AdChecker.getInstance().setClosedBanner();
        }
    }

    /**
     * Keeps the input order. A null list gives an empty one, which makes onViewCreated try the
     * Google or single image ad instead.
     */
    private ArrayList<Advertisement> getVisibleBanners(ArrayList<Advertisement> banners) {
        ArrayList<Advertisement> visibleBanners = new ArrayList<>();

        if (banners != null) {
            for (Advertisement banner : banners) {
                if (banner.getVisibility() &&
                        banner.getImage() != null &&
                        !banner.getImage().equals(""))
                    visibleBanners.add(banner);
            }
        }

        return visibleBanners;
    }

    /**
     * AppbarLayout Collapsing mode
     */
    private void setAppBarLayoutScrollFlags() {
        // The page header must be a direct child of the AppBarLayout, since its params are cast to
        // AppBarLayout.LayoutParams.
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) mHeader.getLayoutParams();

        // SCROLL with ENTER_ALWAYS lets the header scroll away and come back on any downward
        // scroll. SCROLL alone brings it back only when the content reaches its top.
        if (getTheme().getCollapsingHeader())
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        else
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

        mHeader.setLayoutParams(params);
    }

    /**
     * Disable AppbarLayout dragging
     */
    private void setAppBarLayoutBehavior() {
        // Only an app bar inside a CoordinatorLayout gets the new behavior; in any other parent
        // this does nothing.
        ViewGroup.LayoutParams params = mHeaderAppBarLayout.getLayoutParams();

        if (params instanceof CoordinatorLayout.LayoutParams) {
            final AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            // Refusing drags means touching the app bar itself never scrolls it; it still moves
            // with the content's nested scrolling.
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });

            ((CoordinatorLayout.LayoutParams) params).setBehavior(behavior);
        }
    }
}
