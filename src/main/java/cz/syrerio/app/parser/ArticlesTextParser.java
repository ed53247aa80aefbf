package cz.syrerio.app.parser;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Text;

import java.util.ArrayList;

/**
 * Joins the HTML of the given texts, in list order, into a themed document.
 */
public class ArticlesTextParser extends BaseParser {

    private final ArrayList<Text> mTexts;

    public ArticlesTextParser(Theme theme, ArrayList<Text> texts) {
        super(theme);
        mTexts = texts;
    }

    @Override
    protected void parseBody(StringBuilder body) {
        for (Text text : mTexts) {
            // Null texts and null content are skipped; appending a null String would write the
            // word "null".
            if (text != null && text.getContent() != null) {
                body.append(text.getContent());
            }
        }
    }
}
