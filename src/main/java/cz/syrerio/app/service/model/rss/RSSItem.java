package cz.syrerio.app.service.model.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import java.util.List;

/**
 * One &lt;item&gt; of an RSS 2.0 feed, with the Media RSS elements &lt;media:content&gt; and
 * &lt;media:group&gt; (SimpleXML matches elements by local name).
 */
@Root(name = "item", strict = false)
public class RSSItem {

    @Element(name = "title", required = false)
    public String title;

    @Element(name = "link", required = false)
    public String link;

    @Element(name = "description", required = false)
    public String description;

    /**
     * <image><url>…</url></image>: here the URL is child text, unlike Media's attribute.
     */
    @Element(name = "image", required = false)
    public Image image;

    @Element(name = "enclosure", required = false)
    public Media enclosure;

    /**
     * Holds the <content> elements inside <media:group>, apart from the item-level ones read into
     * mContents.
     */
    @Element(name = "group", required = false)
    public MediaGroup group;

    /**
     * First &lt;media:content&gt; of the item.
     */
    public Media content;

    // An item may carry several media:content elements; a single @Element would reject the second.
    @ElementList(entry = "content", inline = true, required = false)
    private List<Media> mContents;

    /**
     * SimpleXML calls this after reading the item. content stays null unless at least one
     * media:content was present.
     */
    @Commit
    private void commit() {
        if (mContents != null && !mContents.isEmpty()) {
            content = mContents.get(0);
        }
    }

    @Root(strict = false)
    public static class Image {
        @Element(name = "url", required = false)
        public String url;
    }

    /**
     * &lt;enclosure url="..."/&gt; or &lt;media:content url="..."/&gt;.
     */
    @Root(strict = false)
    public static class Media {
        /**
         * Read from the url attribute, not from the element text.
         */
        @Attribute(name = "url", required = false)
        public String url;
    }

    @Root(strict = false)
    public static class MediaGroup {
        @ElementList(entry = "content", inline = true, required = false)
        public List<MediaContent> contents;
    }

    @Root(strict = false)
    public static class MediaContent {
        /**
         * Also read from the url attribute of each <content> inside the group.
         */
        @Attribute(name = "url", required = false)
        public String mediaUrl;
    }
}
