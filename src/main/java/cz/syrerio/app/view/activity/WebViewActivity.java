package cz.syrerio.app.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.R;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.base.BaseActivity;

import timber.log.Timber;

/**
 * Shows a web page (an RSS item's link) inside the app, with the status bar and toolbar in the
 * given colour.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_STATUS_BAR_COLOR = "status_bar_color";

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Timber.e("Null data in Intent");
            finish();
            return;
        }

        int color = extras.getInt(EXTRA_STATUS_BAR_COLOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(color);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow must contrast with the toolbar colour.
            toolbar.getNavigationIcon().mutate().setTint(ColorUtils.isColorDark(color) ? Color.WHITE : Color.BLACK);
        }

        // Links open in this WebView, not in a browser.
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(extras.getString(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen on the first page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
