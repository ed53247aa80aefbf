/*
 * Shows RSS items as rows made of an optional image card, a title and a description, hiding each
 * part the item lacks. getImageUrl picks the image URL from the first non-empty of several media
 * fields, and Picasso loads it. Every row uses the Theme's content text colour. Row clicks reach
 * the RecyclerViewClickListener with the current adapter position.
 */
package cz.syrerio.app.view.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.utils.ColorUtils;

import java.util.ArrayList;

/**
 * Adapter for showing RSS items
 */
public class RSSAdapter extends RecyclerView.Adapter<RSSAdapter.ViewHolder> {

    private final ArrayList<RSSItem> mRSSItems;
    private final Theme mTheme;
    private RecyclerViewClickListener mListener;

    public RSSAdapter(ArrayList<RSSItem> rssItems, Theme theme, RecyclerViewClickListener listener) {
        mRSSItems = rssItems;
        mTheme = theme;
        mListener = listener;
    }

    @NonNull
    @Override
    public RSSAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rss, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RSSAdapter.ViewHolder holder, int position) {
        RSSItem rssItem = mRSSItems.get(position);
        // The theme colour is parsed again on each bind; every row gets the same value.
        int textColor = ColorUtils.parseColor(mTheme.getContentTextColor());

        String imageUrl = getImageUrl(rssItem);
        // Visibility is set in both branches because rows are recycled. A row that hid the image
        // for one item must show it again for the next.
        if (imageUrl == null) {
            holder.cardImage.setVisibility(View.GONE);
        } else {
            holder.cardImage.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously and sets the bitmap into the ImageView when it arrives.
            Picasso.get().load(imageUrl).into(holder.image);
        }

        // Null and the empty string are treated alike and hide the title.
        if (rssItem.title == null || rssItem.title.equals("")) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(rssItem.title);
            holder.title.setTextColor(textColor);
        }

        if (rssItem.description == null || rssItem.description.equals("")) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            // The text is decoded twice so that escaped HTML such as "&lt;b&gt;" first becomes
            // markup and is then rendered, for example as bold text.
            holder.description.setText(Html.fromHtml(Html.fromHtml(rssItem.description).toString()));
            holder.description.setTextColor(textColor);
        }
    }

    @Override
    public int getItemCount() {
        return mRSSItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardImage;
        ImageView image;
        TextView title;
        TextView description;

        private RecyclerViewClickListener mListener;

        /**
         * Caches the row's views once so binding needs no further findViewById calls.
         */
        ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);

            cardImage = itemView.findViewById(R.id.item_rss_card_image);
            image = itemView.findViewById(R.id.item_rss_image);
            title = itemView.findViewById(R.id.item_rss_title);
            description = itemView.findViewById(R.id.item_rss_description);
            mListener = listener;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, and the listener given to the adapter must
            // be non-null for clicks.
            mListener.onClick(v, getAdapterPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }

    /**
     * Returns an image URL attached to RSS item
     * @param rssItem RSS item
     * @return Image URL
     */
    private String getImageUrl(RSSItem rssItem) {
        if (rssItem.image != null && rssItem.image.url != null && !rssItem.image.url.equals("")) {
            return rssItem.image.url;
        } else if (rssItem.content != null && rssItem.content.url != null && !rssItem.content.url.equals("")) {
            return rssItem.content.url;
        } else if (rssItem.group != null && rssItem.group.contents != null && !rssItem.group.contents.isEmpty() && rssItem.group.contents.get(0) != null && rssItem.group.contents.get(0).mediaUrl != null && !rssItem.group.contents.get(0).mediaUrl.equals("")) {
            return rssItem.group.contents.get(0).mediaUrl;
        } else if (rssItem.enclosure != null && rssItem.enclosure.url != null && !rssItem.enclosure.url.equals("")) {
            return rssItem.enclosure.url;
        } else {
            return null;
        }
    }
}
