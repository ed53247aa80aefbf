package cz.syrerio.app.parser;

import android.graphics.Color;
import android.text.TextUtils;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;

import java.util.Locale;

/**
 * Builds the HTML document a content WebView loads: the theme's content colours and css in a style
 * block, then the body written by the subclass. Relative paths resolve against the WebView's base
 * URL (the app files directory).
 */
public abstract class BaseParser {

    private final Theme mTheme;

    BaseParser(Theme theme) {
        mTheme = theme;
    }

    /**
     * Appends the body content.
     */
    protected abstract void parseBody(StringBuilder body);

    public String parse() {
        // Computed once because the body text and the links share this colour.
        String textColor = toCssColor(mTheme.getContentTextColor());

        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>")
                .append("body{background-color:").append(toCssColor(mTheme.getContentColor()))
                .append(";color:").append(textColor).append(";word-wrap:break-word;}")
                .append("a{color:").append(textColor).append(";}")
                .append("img,iframe{max-width:100%;}img{height:auto;}");
        // The theme's css comes after the defaults, so its rules of equal specificity override
        // them.
        if (mTheme.getCss() != null) {
            html.append(mTheme.getCss());
        }
        html.append("</style></head><body>");
        // The subclass writes straight into the document between the body tags.
        parseBody(html);
        return html.append("</body></html>").toString();
    }

    /**
     * Escapes a value for use in a quoted attribute.
     */
    static String attr(String value) {
        // Encodes &, <, >, " and ', so a quote in the value cannot end the attribute.
        return TextUtils.htmlEncode(value);
    }

    // Theme colours are Android colour strings ("#AARRGGBB" allowed), so they go through rgba().
    private static String toCssColor(String color) {
        int c = ColorUtils.parseColor(color);
        // Locale.US keeps a dot as the decimal mark, which CSS requires. For example, "#80FF0000"
        // gives rgba(255,0,0,0.502).
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", Color.red(c), Color.green(c), Color.blue(c), Color.alpha(c) / 255f);
    }
}
