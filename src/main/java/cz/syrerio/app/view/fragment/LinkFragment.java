/*
 * Shows a section's web link in a video-capable WebView. It loads the logged-in link when the
 * stored flag says the user is logged in, and the plain link otherwise. When a page finishes, the
 * code records the login cookie state, and for the section's offline link it starts a background
 * thread that draws the page into a JPEG under the app's files directory. A host-lookup failure on
 * that same link shows the saved JPEG instead, while other failing pages get offline error text.
 * mErrorCode carries that failure from onReceivedError to onPageFinished and to the capture
 * thread, which sets it back to zero. PDF downloads go through DownloadManager and wait in
 * mDownloadRequest until the storage permission result arrives.
 */
package cz.syrerio.app.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.webview.VideoEnabledWebChromeClient;
import cz.syrerio.app.view.view.webview.VideoEnabledWebView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import timber.log.Timber;

/**
 * Built through newInstance, which passes the section and theme to initFragment; getSection and
 * getTheme then supply the links, offline link and login URLs read throughout this class.
 */
public class LinkFragment extends BaseFragment {

    /**
     * onRequestPermissionsResult matches this code to recognise the storage request; any other
     * code goes to the superclass.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    /**
     * Subdirectory of the app's files directory that holds page screenshots; saveWebPage writes
     * there and onReceivedError reads from there, so both must build the path the same way.
     */
    private static final String WEB_CACHE_DIR = "web-cache";

    /**
     * Set by setWebView during onCreateView; goBack dereferences it, so goBack may only be called
     * once the view exists.
     */
    private VideoEnabledWebView mWebView = null;
    /**
     * Non-null only while a pop-up created by onCreateWindow sits in the content container;
     * shouldOverrideUrlLoading removes it and clears this field.
     */
    private WebView mLoginWebView = null;
    private ImageView mWebviewImageCache = null;
    /**
     * Last PDF request built by the download listener, kept so it can be enqueued after permission
     * is granted; a later PDF download replaces it.
     */
    private DownloadManager.Request mDownloadRequest = null;
    /**
     * 0 means no failure recorded; onReceivedError stores the host-lookup code here. It is
     * volatile because the capture thread in saveWebPage reads it and resets it.
     */
    private volatile int mErrorCode = 0;

    public static LinkFragment newInstance(Section section, Theme theme) {
        LinkFragment fragment = new LinkFragment();
        return (LinkFragment) initFragment(fragment, section, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate view
        View view = inflater.inflate(R.layout.fragment_link, container, false);

        // Set header
        setHeader(view);

        // Allow drawing of the whole document (needed for page screenshots)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Get custom Views
        mWebviewImageCache = view.findViewById(R.id.webview_image_cache);
        FrameLayout webViewContent = view.findViewById(R.id.link_content);
        VideoEnabledWebView webView = view.findViewById(R.id.link_webview);

        // Set WebView
        setWebView(view, webViewContent, webView);

        return view;
    }

    @Override
    protected int getContentResId() {
        // The same FrameLayout is passed to setWebView as the container that receives the login
        // pop-up WebView.
        return R.id.link_content;
    }

    /**
     * Returns true when the WebView's own history consumed the back step, so the caller can skip
     * its own back handling; returns false on the first page.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Configures settings, the download listener, the WebViewClient and the WebChromeClient, and
     * only then loads the first URL, so every callback is in place for the first page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(View view, final FrameLayout webViewContainer, VideoEnabledWebView webView) {

        mWebView = webView;

        // Enable JS and DOM local storage
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported, window.open calls and new-window links go to
        // onCreateWindow below instead of loading in place.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Set download listener
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

            // PDF - open with other app
            if (url.endsWith(".pdf")) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                // NO_HISTORY keeps the external viewer out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {

                    // The fragment may already be detached when the callback fires, in which case
                    // no toast is shown.
                    if (getContext() != null) {
                        Toasty.info(getContext(), getString(R.string.no_app_intent)).show();
                    }

                }

            } else if (mimetype.equals("application/pdf")) {

                // PDF content type - download file
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

                // Makes sure the saved name ends in .pdf: a guessed "report" becomes "report.pdf",
                // while "a.pdf" stays as it is.
                if (!fileName.endsWith(".pdf")) {
                    fileName = fileName + ".pdf";
                }

                // Kept in the field rather than a local variable so onRequestPermissionsResult can
                // enqueue the same request later.
                mDownloadRequest = new DownloadManager.Request(Uri.parse(url));
                mDownloadRequest.setMimeType(mimetype);

                // Get cookies for download request
                String cookies = CookieManager.getInstance().getCookie(url);

                // Passing the WebView's cookies and user agent lets the download run in the same
                // session as the page.
                mDownloadRequest.addRequestHeader("cookie", cookies);
                mDownloadRequest.addRequestHeader("User-Agent", userAgent);
                mDownloadRequest.setDescription(getString(R.string.downloading_file));
                mDownloadRequest.setTitle(fileName);
                mDownloadRequest.allowScanningByMediaScanner();
                // The system notification is hidden, so the toast in downloadFile is the only sign
                // that a download started.
                mDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                // If permission is missing, the helper asks for it and returns false; the download
                // then happens in onRequestPermissionsResult.
                if (requestExternalStoragePermissions()) {
                    downloadFile(mDownloadRequest);
                }

            }
        });

        // Set WebViewClient to handle URLs within WebView
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                // While a host-lookup failure is recorded, the cached image stays visible over the
                // blank page.
                if (mErrorCode == 0) {
                    mWebviewImageCache.setVisibility(View.INVISIBLE);
                }

                // Create screenshot if offline link is set
                if (getSection().getOfflineLink() != null && getSection().getOfflineLink().equals(url)) {
                    // Needs an exact string match with the offline link, so a redirected URL or
                    // one with an extra query string does not trigger a capture.
                    saveWebPage(view, url);
                }

                // Save current logged in state
                if (getSection().getLoggedInLink() != null) {

                    // Only the cookie value "1" is stored as logged in; a missing cookie or any
                    // other value clears the flag, and the next setWebView run picks its start
                    // link from that flag.
                    String loggedIn = URLUtils.getCookie(url, "loggedIn");

                    if (loggedIn != null && loggedIn.equals("1")) {
                        SharedPreferencesManager.getInstance(getContext()).setWebLoggedIn(loggedIn);
                    } else {
                        SharedPreferencesManager.getInstance(getContext()).setWebLoggedIn(null);
                    }

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Other error codes leave the page and the cache image as they are.
                if (errorCode == ERROR_HOST_LOOKUP) {

                    // Recorded so that onPageFinished leaves the cached image visible and
                    // saveWebPage does not capture the error page.
                    mErrorCode = errorCode;

                    if (getSection().getOfflineLink() != null && getSection().getOfflineLink().equals(failingUrl)) {

                        // Blanks the WebView; the blank page's own onPageFinished then sees
                        // mErrorCode set and leaves the image below visible.
                        mWebView.loadData("", "text/html; charset=UTF-8", null);

                        // The name is built by the same getCachedUrlFileName used when saving, so
                        // the file written for this URL is the one found here.
                        String filename = getCachedUrlFileName(failingUrl);
                        File cachedFile = new File(getContext().getFilesDir(), WEB_CACHE_DIR + "/" + filename + ".jpg");

                        Picasso.get()
                                .load(cachedFile)
                                .into(mWebviewImageCache);

                        mWebviewImageCache.setVisibility(View.VISIBLE);

                    } else {

                        // Any other failing URL shows the offline error HTML, with the cached
                        // image hidden.
                        mWebView.loadData(URLUtils.getOfflineContentErrorText(getContext()), "text/html; charset=UTF-8", null);

                        mWebviewImageCache.setVisibility(View.INVISIBLE);

                    }

                }

            }

            // When the main WebView navigates to one of the theme's login URLs (an exact match in
            // the list) while a login pop-up exists, the pop-up is removed; the super result is
            // returned either way.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Close login WebView
                if (getTheme().getLoginUrls() != null && getTheme().getLoginUrls().contains(url) && mLoginWebView != null) {

                    mLoginWebView.setVisibility(View.GONE);
                    webViewContainer.removeView(mLoginWebView);
                    // Cleared so a later matching URL does not try to remove the view again, and
                    // so a new pop-up can take its place.
                    mLoginWebView = null;

                }

                return super.shouldOverrideUrlLoading(view, url);

            }
        });

        // Set WebChromeClient to handle window opening and video playing
        View nonVideoLayout = view.findViewById(R.id.webview_content);
        ViewGroup activityVideoLayout = getActivity() != null ? getActivity().findViewById(R.id.fullscreen_video) : null;
        // The activity's fullscreen container is preferred so video can cover the whole screen;
        // the container inside this fragment's layout is used only when the activity has none.
        ViewGroup videoLayout = activityVideoLayout == null ? (ViewGroup) view.findViewById(R.id.webview_video_fallback) : activityVideoLayout;

        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, mWebView) {
            // When the theme has login URLs (even an empty list), every new-window request becomes
            // a login WebView filling the content container. Otherwise a tapped link is loaded in
            // the current view.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // Allow window creation for login webview
                if (getTheme().getLoginUrls() != null) {

                    // Create login WebView
                    mLoginWebView = new WebView(getContext());
                    mLoginWebView.setVerticalScrollBarEnabled(false);
                    mLoginWebView.setHorizontalScrollBarEnabled(false);
                    // A plain WebViewClient keeps the pop-up's navigation inside the pop-up
                    // itself.
                    mLoginWebView.setWebViewClient(new WebViewClient());
                    mLoginWebView.getSettings().setJavaScriptEnabled(true);
                    mLoginWebView.getSettings().setSavePassword(false);
                    mLoginWebView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Add WebView to layout
                    webViewContainer.addView(mLoginWebView);

                    // Send message to display WebView
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    // Handing the new WebView back through the transport and then sending the
                    // message completes the window creation; returning true tells WebView that a
                    // window was supplied.
                    transport.setWebView(mLoginWebView);

                    resultMsg.sendToTarget();

                    return true;

                } else {   // Open link in the current WebView

                    // Only a plain anchor hit gives a URL to load here; an image link or
                    // script-opened window loads nothing in this branch.
                    WebView.HitTestResult result = view.getHitTestResult();

                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

                        String url = result.getExtra();

                        if (url != null) {
                            view.loadUrl(url);
                        }

                    }

                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

                }
            }
        };

        // Listen for full screen video
        webChromeClient.setOnToggledFullscreen(fullscreen -> {

            if (getActivity() != null) {

                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();

                if (fullscreen) {

                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(layoutParams);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                } else {

                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(layoutParams);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                }
            }
        });

        mWebView.setWebChromeClient(webChromeClient);

        // A stored logged-in state chooses the logged-in link only for sections that define one;
        // every other case starts at the plain link.
        if (getSection().getLoggedInLink() != null) {

            if (SharedPreferencesManager.getInstance(getContext()).isLoggedInWeb()) {
                mWebView.loadUrl(getSection().getLoggedInLink());
            } else {
                mWebView.loadUrl(getSection().getLink());
            }

        } else {
            mWebView.loadUrl(getSection().getLink());
        }
    }

    /**
     * Does nothing if the fragment is detached; otherwise queues the request with the system
     * DownloadManager and shows a toast.
     */
    private void downloadFile(DownloadManager.Request request) {

        if (getContext() != null) {

            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager != null) {

                downloadManager.enqueue(request);
                Toasty.info(getContext(), getString(R.string.downloading_file)).show();

            } else {
                Timber.e("DownloadManager is null");
            }
        }
    }

    /**
     * Returns true when writing is allowed right now: always below Android M, where the permission
     * comes with the install, or when it is already granted. Otherwise it asks for it and returns
     * false, and it also returns false on M and above when detached.
     */
    private boolean requestExternalStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getContext() != null) {

                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }

            return false;

        } else {
            return true;
        }
    }

    private String getCachedUrlFileName(String url) {
        return url.replace(":", "").replace("/", "-").replace(".", "_");
    }

    /**
     * Captures on a worker thread so the one-second wait does not block the UI. It records only a
     * page with nonzero size, a valid URL and no recorded error, and overwrites any earlier
     * screenshot of the same URL.
     */
    private void saveWebPage(final WebView webView, final String url) {

        final Thread saveWebPageThread = new Thread(() -> {

            // Wait a second before capturing the WebView
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Zero width or height is excluded because createBitmap cannot make an empty bitmap.
            if (URLUtils.isURLValid(url) && webView != null && webView.getHeight() > 0 && webView.getWidth() > 0 && mErrorCode == 0) {

                Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // A WebView may be drawn only on the main thread; this thread waits for it.
                FutureTask<Void> draw = new FutureTask<>(() -> webView.draw(canvas), null);
                new Handler(Looper.getMainLooper()).post(draw);

                try {
                    // Blocks this thread until the main thread has drawn into the bitmap, so the
                    // compression below sees finished pixels; an exception thrown while drawing
                    // surfaces here and is logged.
                    draw.get();

                    File webCacheDirectory = new File(getContext().getFilesDir(), WEB_CACHE_DIR);

                    if (!webCacheDirectory.exists()) {
                        webCacheDirectory.mkdir();
                    }

                    try (FileOutputStream out = new FileOutputStream(webCacheDirectory.getPath() + "/" + getCachedUrlFileName(url) + ".jpg")) {
                        // JPEG at quality 100; try-with-resources closes the stream even if
                        // compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }

                } catch (Exception e) {
                    Timber.e(e);
                }

            }

            // Runs whether or not a capture was made, so the next load starts with no recorded
            // error.
            mErrorCode = 0;
        });

        saveWebPageThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {

            // Request granted - download file
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (mDownloadRequest != null) {
                    downloadFile(mDownloadRequest);
                } else {
                    Timber.e("Download request is null");
                }

            } else {

                // Permission denied - inform the user
                if (getContext() != null) {
                    Toasty.info(getContext(), getString(R.string.no_external_storage_permission)).show();
                }

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
