/*
 * Maps an RSS document for SimpleXML: the root holds one channel, whose item elements fill a list
 * of RSSItem.
 */
package cz.syrerio.app.service.model.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * RSS 2.0 document: &lt;rss&gt;&lt;channel&gt;&lt;item&gt;...&lt;/item&gt;...&lt;/channel&gt;&lt;/rss&gt;.
 * Elements not mapped here are ignored.
 */
@Root(name = "rss", strict = false)
public class RSSFeed {

    @Element(name = "channel")
    public RSSChannel channel;

    @Root(name = "channel", strict = false)
    public static class RSSChannel {

        /**
         * Inline means the item elements sit directly under channel, with no wrapping list
         * element.
         */
        @ElementList(entry = "item", inline = true, required = false)
        public List<RSSItem> rssItems = new ArrayList<>();
    }
}
