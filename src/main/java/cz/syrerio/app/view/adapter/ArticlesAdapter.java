/*
 * Fills list rows for articles, showing each article's title, an optional plain-text description
 * and an optional preview image, all coloured from the theme. For each article id, ArticlesHelper
 * finds the description in the text list and the image in the image list. The constructor fixes
 * one display mode for all rows. Each position is its own view type, so a row view is only ever
 * reused at the position it was built for.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;

import java.util.ArrayList;

public class ArticlesAdapter extends ArrayAdapter<Article>
{
    /**
     * The same list handed to ArrayAdapter, so getViewTypeCount counts the same items that getItem
     * serves.
     */
    private final ArrayList<Article> mArticles;
    private final ArrayList<Image>   mImages;
    private final ArrayList<Text>    mTexts;
    private final String             mDefaultArticleImage;
    private final Theme              mTheme;
    /**
     * Display mode: 1 hides images, 2 shows images without descriptions, 3 hides both, and any
     * other value shows an image with a one-line title.
     */
    private final int                mHideImages;

    public ArticlesAdapter(Context context, ArrayList<Article> articles, ArrayList<Text> texts, ArrayList<Image> images, int hideImages, String defaultArticleImage, Theme theme)
    {
        super(context, 0, articles);

        mArticles = articles;
        mTexts = texts;
        mImages = images;
        mHideImages = hideImages;
        mDefaultArticleImage = defaultArticleImage;
        mTheme = theme;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent)
    {
        // Child views are found once per inflated row and kept in the view's tag, so a reused row
        // skips findViewById.
        ViewHolder viewHolder;
        final Article article = getItem(position);

        if(view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_article, parent, false);

            viewHolder.articleCardImage = view.findViewById(R.id.item_article_card_image);
            viewHolder.articleImage = view.findViewById(R.id.item_article_image);
            viewHolder.articleTitle = view.findViewById(R.id.item_article_title);
            viewHolder.articleDescription = view.findViewById(R.id.item_article_description);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if(article != null) {

            // Articles of type "program" or "myProgram" never show a description, whatever the
            // mode.
            boolean isProgram = article.getType().equals("program");
            boolean isMyProgram = article.getType().equals("myProgram");
            viewHolder.articleTitle.setText(article.getName());
            viewHolder.articleTitle.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));

            String articleDescription = ArticlesHelper.getArticleDescription(mTexts, article.getId());

            if(articleDescription != null && !isProgram && !isMyProgram) {
                viewHolder.articleDescription.setVisibility(View.VISIBLE);
                // The description is cleaned in steps: CRLF pairs are removed, the HTML is
                // converted to plain text, and double newlines are collapsed in a single pass. For
                // example, "A\n\nB" becomes "A\nB", while four newlines in a row become two, not
                // one.
                articleDescription = articleDescription.replaceAll("\r\n", "").trim();
                articleDescription = Html.fromHtml(articleDescription).toString();
                articleDescription = articleDescription.replaceAll("\n\n", "\n");
                viewHolder.articleDescription.setText(articleDescription);
            } else {
                viewHolder.articleDescription.setVisibility(View.GONE);
            }

            viewHolder.articleDescription.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));


            if(mHideImages == 1) { // Bez náhledových obrázků
                viewHolder.articleCardImage.setVisibility(View.GONE);

                // Padding depends on whether description text exists, not on whether it is
                // visible: with none, the title gets 6dp above and below so the row keeps some
                // height.
                if(articleDescription == null) {
                    viewHolder.articleTitle.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 6f), 0, DimensionsUtils.pxFromDp(getContext(), 6f));
                } else {
                    viewHolder.articleTitle.setPadding(0, 0, 0, 0);
                }
            }
            else if(mHideImages == 2) { // Se zobrazovaným celým textem
                viewHolder.articleTitle.setMaxLines(2);
                viewHolder.articleCardImage.setVisibility(View.VISIBLE);
                // The image is fitted to the ImageView and centre-cropped; ArticlesHelper is given
                // the default image path to use when needed.
                Picasso.get().load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .fit().centerCrop().into(viewHolder.articleImage);
                viewHolder.articleDescription.setVisibility(View.GONE);
            }
            else if(mHideImages == 3) { // Bez náhledových obrázků a bez celého textu
                viewHolder.articleTitle.setMaxLines(2);
                viewHolder.articleTitle.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 6f), 0, DimensionsUtils.pxFromDp(getContext(), 6f));
                viewHolder.articleCardImage.setVisibility(View.GONE);
                viewHolder.articleDescription.setVisibility(View.GONE);
            }
            else { // Základní
                viewHolder.articleTitle.setMaxLines(1);
                viewHolder.articleCardImage.setVisibility(View.VISIBLE);
                Picasso.get().load(ArticlesHelper.getArticleImage(getContext(), mImages, mDefaultArticleImage, article.getId()))
                        .fit().centerCrop().into(viewHolder.articleImage);
            }
        }

        return view;
    }

    /**
     * ListView requires at least one view type, so an empty list still reports 1. With 5 articles
     * there are 5 types, numbered 0 to 4.
     */
    @Override
    public int getViewTypeCount()
    {
        return mArticles.size() != 0 ? mArticles.size() : 1;
    }

    /**
     * Returning the position as the type keeps every returned value below getViewTypeCount, since
     * positions run from 0 to size minus one.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    private static class ViewHolder
    {
        CardView  articleCardImage;
        ImageView articleImage;
        TextView  articleTitle;
        TextView  articleDescription;
    }
}
