package cz.syrerio.app.view.view.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that shows a page's full-screen video in a given container: the video view
 * replaces the non-video view while it plays, and every switch is reported to the
 * {@link ToggledFullscreenCallback}.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mActivityNonVideoView;
    private final ViewGroup mActivityVideoView;
    private final View mLoadingView;

    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * @param activityNonVideoView view hidden while a video is full screen
     * @param activityVideoView    container the full-screen video is put into
     * @param loadingView          view shown while a video loads, or null for the default
     * @param webView              the web view this client is set on
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView) {
        mActivityNonVideoView = activityNonVideoView;
        mActivityVideoView = activityVideoView;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Both are kept for onHideCustomView, which undoes this step.
        mVideoView = view;
        mVideoViewCallback = callback;

        // INVISIBLE, not GONE, so the non-video view keeps its layout and comes back unchanged.
        mActivityNonVideoView.setVisibility(View.INVISIBLE);
        // The video fills the whole container.
        mActivityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivityVideoView.setVisibility(View.VISIBLE);

        // The callback is optional.
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // WebView may call this without a video shown.
        if (mVideoView == null) {
            return;
        }

        // The reverse order of onShowCustomView: the video leaves before the non-video view shows
        // again.
        mActivityVideoView.setVisibility(View.GONE);
        mActivityVideoView.removeView(mVideoView);
        mActivityNonVideoView.setVisibility(View.VISIBLE);

        // WebView is told once that the video view is gone; clearing the fields makes a second
        // hide return early.
        mVideoViewCallback.onCustomViewHidden();
        mVideoView = null;
        mVideoViewCallback = null;

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Made visible each time, as the view may have been hidden since WebView last used it.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
