package cz.syrerio.app.view.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView whose full-screen videos are shown by a {@link VideoEnabledWebChromeClient}.
 */
public class VideoEnabledWebView extends WebView {

    /**
     * Only the inflation constructor, so this view is made from a layout.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
