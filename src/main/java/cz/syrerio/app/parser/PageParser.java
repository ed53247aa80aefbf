package cz.syrerio.app.parser;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;

import java.util.ArrayList;

/**
 * Writes a page's contents in list order: texts as their HTML, images as &lt;img&gt; of their file
 * name (a link wraps the image), videos as an iframe of their URL or as their embedded HTML
 * (content, else link).
 */
public class PageParser extends BaseParser {

    private final ArrayList<SectionContent> mContents;

    public PageParser(Theme theme, ArrayList<SectionContent> contents) {
        super(theme);
        mContents = contents;
    }

    @Override
    protected void parseBody(StringBuilder body) {
        for (SectionContent content : mContents) {
            // Null entries write nothing and do not stop the loop.
            if (content == null) continue;

            String value = content.getContent();
            // A video's URL or embedded object may come in link instead of content.
            if (value == null && content instanceof Video) value = content.getLink();
            // Items with no content, and videos with neither content nor link, write nothing.
            if (value == null) continue;

            if (content instanceof Text) {
                // Text is raw HTML and is written unescaped.
                body.append(value);
            } else if (content instanceof Image) {
                String link = content.getLink();
                // An empty link counts as none, so no empty anchor wraps the image.
                boolean linked = link != null && !link.isEmpty();
                if (linked) body.append("<a href=\"").append(attr(link)).append("\">");
                // The file name is relative and resolves against the WebView's base URL.
                body.append("<img src=\"").append(attr(value)).append("\">");
                if (linked) body.append("</a>");
            } else if (content instanceof Video) {
                String trimmed = value.trim();
                if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                    body.append("<iframe src=\"").append(attr(trimmed))
                            .append("\" width=\"100%\" height=\"240\" frameborder=\"0\" allowfullscreen></iframe>");
                } else {
                    body.append(value);
                }
            }
        }
    }
}
