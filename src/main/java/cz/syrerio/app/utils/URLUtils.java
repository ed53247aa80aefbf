/*
 * Checks and normalises link strings, reads one cookie value from the WebView CookieManager, and
 * builds an HTML error snippet from a string resource. getValidUrl relies on isURLValid, which
 * accepts an http(s) web URL or a string starting with a listed non-web scheme.
 */
package cz.syrerio.app.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.CookieManager;

import cz.syrerio.app.R;

import java.util.Arrays;
import java.util.List;

public final class URLUtils {

    public static List<String> sSchemes = Arrays.asList("tel:", "mailto:", "sms:", "geo:", "geopoint:",
            "whatsapp:", "market:", "callto:", "wtai:", "ymsgr:", "msnim:", "gtalk:", "skype:", "sip:");

    public static boolean isURLValid(String url) {
        return (Patterns.WEB_URL.matcher(url).matches() &&
                (url.startsWith("http://") || url.startsWith("https://"))) || hasValidScheme(url);
    }

    public static String getValidUrl(String url) {
        if (isURLValid(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return "http://" + url;
        }

        return null;
    }

    public static boolean hasValidScheme(String url) {
        for (String scheme : sSchemes) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static String getCookie(String siteName, String cookieName) {
        String cookieValue = null;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookies = cookieManager.getCookie(siteName);
        if (cookies == null) {
            return null;
        }
        String[] pairs = cookies.split(";");
        for (String pair : pairs) {
            // Takes the first pair whose text contains cookieName anywhere and returns the text
            // between its first and second '='.
            if (pair.contains(cookieName)) {
                String[] nameAndValue = pair.split("=");
                cookieValue = nameAndValue[1];
                break;
            }
        }
        return cookieValue;
    }

    public static String getOfflineContentErrorText(Context context) {
        return "<p>&nbsp;</p>"
                + "<p style='text-align: center;'>" + context.getString(R.string.offline_content_error) + "</p>"
                + "<p>&nbsp;</p>";
    }
}
