/*
 * Renders a section's texts, images and videos as HTML built by PageParser, in a WebView whose
 * base URL is the app's files directory so relative image paths load local files. A touch listener
 * treats short taps (not drags) as clicks. Tapping an image opens ImageDetailActivity, at most
 * once until the next resume. Tapping a link asks the WebView for its href, which arrives in
 * mHandler. Hrefs whose last path segment is in square brackets are turned into section and
 * article IDs and passed to MainActivity.onSearch, and ordinary link navigation opens in a Custom
 * Tab instead of the WebView.
 */
package cz.syrerio.app.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The touch listener is skipped entirely when the section's hide-images value equals
 * BLOCK_WEB_VIEW_LISTENER.
 */
public class PageFragment extends BaseFragment {

    private static final int BLOCK_WEB_VIEW_LISTENER = 10;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Get url from hit
            String url = (String) msg.getData().get("url");

            // Get internal application link
            String internalLink = getInternalLink(url);

            // Call internal links
            if (internalLink != null && getActivity() != null && getActivity() instanceof MainActivity) {

                Pair<Integer, Integer> internalLinkRedirect = getRedirectFromInternalLink(internalLink);

                // No search is started without a numeric section ID, and nothing happens when the
                // host activity is not MainActivity.
                if (internalLinkRedirect.first != null) {

                    if (internalLinkRedirect.second != null) {
                        ((MainActivity) getActivity()).onSearch(internalLinkRedirect.first, internalLinkRedirect.second, null);
                    } else {
                        ((MainActivity) getActivity()).onSearch(internalLinkRedirect.first, -1, null);

                    }
                }
            }
        }
    };

    /**
     * Cleared when an image detail opens so repeated taps cannot start several activities;
     * onResume sets it again once the user comes back.
     */
    private boolean mCanOpenImageDetail = true;
    
    // Touch listening
    private float startX;
    private float startY;

    @Override
    public void onResume() {
        super.onResume();
        mCanOpenImageDetail = true;
    }

    public static PageFragment newInstance(Section section, Theme theme) {
        PageFragment fragment = new PageFragment();
        return (PageFragment) initFragment(fragment, section, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate view
        View view = inflater.inflate(R.layout.fragment_page, container, false);

        // Set header
        setHeader(view);

        // Get webview
        WebView webView = view.findViewById(R.id.page_webview);

        // Set WebView
        setWebView(webView);

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.page_content;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(WebView webView) {

        // Enable local file load
        webView.getSettings().setAllowFileAccess(true);

        // Keep page scripts from reading other local files
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Enable js
        webView.getSettings().setJavaScriptEnabled(true);

        // Prevent image view (unclickable web view)
        if (getSection().getHideImages() != BLOCK_WEB_VIEW_LISTENER) {
            // Only this exact value suppresses the listener; any other value leaves image and link
            // taps active.
            setWebViewListener(webView);
        }

        // Open links outside of the WebView
        setWebViewClient(webView);

        // Get HTML source code of page
        PageParser pageParser = new PageParser(getTheme(), getSectionContents(getSection()));
        String html = pageParser.parse();

        // Base URL for loading local images
        String baseUrl = getContext() != null ? "file://" + getContext().getFilesDir().getAbsolutePath() + "/" : null;

        // Load HTML data
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", "");
    }

    /**
     * Appends texts, then images, then videos, and sorts them by order. Collections.sort is
     * stable, so items with equal order keep that type order; for example, a text with order 2, an
     * image with 1 and a video with 2 come out as image, text, video.
     */
    private ArrayList<SectionContent> getSectionContents(Section section) {

        ArrayList<SectionContent> sectionContents = new ArrayList<>();

        // Add all content
        sectionContents.addAll(section.getTexts());
        sectionContents.addAll(section.getImages());
        sectionContents.addAll(section.getVideos());

        // Sort contents by order
        Collections.sort(sectionContents, (sectionContent1, sectionContent2) -> Integer.compare(sectionContent1.getOrder(), sectionContent2.getOrder()));

        return sectionContents;
    }

    private void setWebViewListener(final WebView webView) {

        // Returns false so the WebView still gets every event and keeps scrolling and following
        // links itself.
        webView.setOnTouchListener((view, event) -> {

            // Get X,Y positions
            float currentX;
            float currentY;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    startX = event.getX();
                    startY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:

                    currentX = event.getX();
                    currentY = event.getY();

                    // Check if onTouch event was click
                    if (isAClick(startX, currentX, startY, currentY)) {

                        WebView.HitTestResult result = ((WebView) view).getHitTestResult();

                        // Show detail of image in WebView
                        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE && mCanOpenImageDetail) {
                            mCanOpenImageDetail = false;
                            startImageDetailActivity(result.getExtra());
                        }

                        // If URL link or image link
                        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            // The WebView fills this message's data with the link under "url" and
                            // sends it to mHandler.
                            webView.requestFocusNodeHref(mHandler.obtainMessage());
                        }

                    }

                    break;

                default:
                    break;
            }

            return false;

        });
    }

    private void setWebViewClient(WebView webView) {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself; a URL for which
                // getValidUrl returns null is dropped without opening anything. When detached, the
                // default handling is used.
                if (getContext() != null) {

                    String validUrl = URLUtils.getValidUrl(url);

                    if (validUrl != null) {
                        CustomTabs.openUrl(getContext(), validUrl, ColorUtils.parseColor(getTheme().getHeaderColor()));
                    }

                    return true;

                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    /**
     * A tap counts as a click only if both axes moved no more than the touch slop; with a slop of
     * 24 px, moving 10 px across and 30 px down is not a click.
     */
    private boolean isAClick(float startX, float currentX, float startY, float currentY) {
        float differenceX = Math.abs(startX - currentX);
        float differenceY = Math.abs(startY - currentY);
        float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return !(differenceX > touchSlop) && !(differenceY > touchSlop);
    }

    private String getInternalLink(String url) {

        if (url == null) {
            return null;
        }

        try {
            String urlWithoutHost = url.substring(url.lastIndexOf('/') + 1);

            if (urlWithoutHost.charAt(0) == '[' && urlWithoutHost.charAt(urlWithoutHost.length() - 1) == ']') {
                // The replacement covers the whole URL, so brackets anywhere else in it are
                // changed too.
                return url.replace("[", "?").replace("]", "");
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        return null;
    }

    /**
     * Each ID is null when its parameter is missing or not an integer, so a caller must check
     * first before using it.
     */
    private Pair<Integer, Integer> getRedirectFromInternalLink(String link) {

        Uri uri = Uri.parse(link);

        String sectionIdParameter = uri.getQueryParameter("section_id");
        String articleIdParameter = uri.getQueryParameter("article_id");

        Integer sectionId;
        Integer articleId;

        // Try to get section ID
        try {
            sectionId = sectionIdParameter != null ? Integer.parseInt(sectionIdParameter) : null;
        } catch (NumberFormatException e) {
            sectionId = null;
        }

        // Try to get article ID
        try {
            articleId = articleIdParameter != null ? Integer.parseInt(articleIdParameter) : null;
        } catch (NumberFormatException e) {
            articleId = null;
        }

        return Pair.create(sectionId, articleId);
    }

    /**
     * Passes the theme and the image URL as extras and replaces the default transition with a
     * fade.
     */
    private void startImageDetailActivity(String url) {

        // Prepare intent
        Intent intent = new Intent(getContext(), ImageDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("image", url);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
