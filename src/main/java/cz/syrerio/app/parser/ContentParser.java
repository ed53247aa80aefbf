/*
 * Supplies BaseParser.parse with one stored HTML fragment, appended unchanged as the body of the
 * themed document.
 */
package cz.syrerio.app.parser;

import cz.syrerio.app.service.model.Theme;

/**
 * Wraps one HTML fragment into a themed document.
 */
public class ContentParser extends BaseParser {

    private final String mContent;

    public ContentParser(Theme theme, String content) {
        super(theme);
        mContent = content;
    }

    @Override
    protected void parseBody(StringBuilder body) {
        // Null content leaves the body empty.
        if (mContent != null) {
            body.append(mContent);
        }
    }
}
