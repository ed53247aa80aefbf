package cz.syrerio.app.utils;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

public final class CustomTabs {

    /**
     * Opens the URL in a Custom Tab (or the browser) with the given toolbar colour.
     */
    public static void openUrl(Context context, String url, int toolbarColor) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build())
                .build();
        // Without a Custom Tabs browser, the intent opens in any app that handles the URL.
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
