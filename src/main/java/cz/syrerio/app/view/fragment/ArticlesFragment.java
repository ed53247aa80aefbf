/*
 * Shows one section or one level of nested articles: a header image, a rich-text body rendered in
 * a WebView, and a list of child articles. The arguments hold the section and theme, the optional
 * parent article and a redirect id, and onCreate opens the redirect target at once when that id is
 * not -1. With no parent article the list comes from the section, otherwise from that article.
 * Tapping a row either opens a link or wraps the article's texts, images, videos and programs in a
 * new Section and starts a page or list activity.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ArticlesTextParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.page.ArticlesHelper;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ArticlesActivity;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.adapter.ArticlesAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.NonScrollListView;

import java.util.ArrayList;
import java.util.Collections;

public class ArticlesFragment extends BaseFragment {

    private static final String ARG_ARTICLE = "article";
    private static final String ARG_REDIRECT_ARTICLE_ID = "redirect_article_id";

    /**
     * Null means the fragment lists the section's top-level articles; when set, it lists this
     * article's children and its hideImages value is used.
     */
    private Article mArticle = null;
    /**
     * Passed to the adapter as the default row image, so it must be set before onCreateView builds
     * the adapter to take effect.
     */
    private String mDefaultArticleImage;

    /**
     * A redirect id of -1 means no redirect; any other value is looked up among the visible
     * articles when the fragment is created.
     */
    public static ArticlesFragment newInstance(Section section, Article article, Theme theme, int redirectArticleId) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = getArguments(section, theme);
        args.putSerializable(ARG_ARTICLE, article);
        args.putInt(ARG_REDIRECT_ARTICLE_ID, redirectArticleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticle = (Article) getArguments().getSerializable(ARG_ARTICLE);
            // getInt returns 0 when the key is absent, and 0 is not -1, so a missing key still
            // leads to a lookup for id 0.
            int redirectArticleId = getArguments().getInt(ARG_REDIRECT_ARTICLE_ID);
            if (redirectArticleId != -1) {
                // The lookup goes through getArticles, so only visible articles at this level can
                // be redirect targets.
                Article article = ArticlesHelper.getArticle(getArticles(), redirectArticleId);
                if (article != null)
                    showArticle(article);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles, container, false);
        setHeader(view);
        ImageView image = view.findViewById(R.id.articles_image);
        WebView text = view.findViewById(R.id.articles_text);
        NonScrollListView listView = view.findViewById(R.id.articles_pages);
        TextView noItems = view.findViewById(R.id.articles_no_items);
        text.getSettings().setAllowFileAccess(true);
        text.getSettings().setJavaScriptEnabled(true);
        setImage(image);
        setText(text);
        setPages(listView, noItems);
        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.articles_content;
    }

    public void setDefaultArticleImage(String defaultArticleImage) {
        mDefaultArticleImage = defaultArticleImage;
    }

    /**
     * Picks an image belonging to the section itself: one with article id 0 and this section's id,
     * or one whose article id equals the section id. The loop keeps the last match, so with
     * several matches the later one in the list wins.
     */
    private void setImage(ImageView image) {
        int sectionId = getSection().getId();
        String imageContent = null;
        for (Image i : getSection().getImages()) {
            if ((i.getArticleId() == 0 && i.getSectionId() == sectionId) || i.getArticleId() == sectionId)
                imageContent = i.getContent();
        }
        if (imageContent == null) {
            image.setVisibility(View.GONE);
        }
        if (getContext() != null) {
            String imagePath = getContext().getFilesDir() + "/" + imageContent;
            image.setImageDrawable(Drawable.createFromPath(imagePath));
            image.setOnClickListener(v -> {
                startImageDetailActivity("file://" + imagePath);
            });
        }
    }

    private void setText(WebView text) {
        // Uses the same matching rule as setImage, skipping null entries and again keeping the
        // last match.
        int sectionId = getSection().getId();
        Text textSource = null;
        for (Text t : getSection().getTexts()) {
            if (t != null && ((t.getArticleId() == 0 && t.getSectionId() == sectionId) || t.getArticleId() == sectionId))
                textSource = t;
        }
        if (textSource == null || textSource.getContent() == null) {
            text.setVisibility(View.GONE);
        } else {
            // The parser takes a list, so the single chosen text is wrapped in one.
            ArrayList<Text> texts = new ArrayList<>(Collections.singletonList(textSource));
            ArticlesTextParser textParser = new ArticlesTextParser(getTheme(), texts);
            String html = textParser.parse();
            String baseUrl = null;
            if (getContext() != null) {
                // The trailing slash makes relative paths in the HTML resolve inside the files
                // directory; without a context the base URL stays null.
                baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            }
            text.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", "");
        }
    }

    private void setPages(NonScrollListView listView, TextView noItems) {
        // Dividers use the theme's content text colour and are half a dp high.
        listView.setDivider(new ColorDrawable(ColorUtils.parseColor(getTheme().getContentTextColor())));
        listView.setDividerHeight(DimensionsUtils.pxFromDp(getContext(), .5f));
        if (getContext() != null) {
            int hideImages;
            if (mArticle == null) {
                hideImages = getSection().getHideImages();
            } else {
                hideImages = mArticle.getHideImages();
            }
            ArticlesAdapter adapter = new ArticlesAdapter(getContext(), getArticles(), getSection().getTexts(),
                    getSection().getImages(), hideImages, mDefaultArticleImage, getTheme());
            listView.setAdapter(adapter);
            // Only the favorites section sets the empty-state text, naming the favorites type from
            // the theme; other sections leave noItems as the layout declares it.
            if (getSection().getType().equals("favorites")) {
                if (getArticles().isEmpty()) {
                    String type = ArticlesHelper.getFavoritesTypeText(getContext(), getTheme().getFavoritesType(), true);
                    noItems.setText(getContext().getString(R.string.articles_fav_no_items, type));
                    noItems.setVisibility(View.VISIBLE);
                } else {
                    noItems.setVisibility(View.GONE);
                }
            }
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Article article = adapter.getItem(position);
                if (article != null) {
                    // Rows of type "link" open their URL through openLink instead of building a
                    // page.
                    if (article.getType().equals("link")) {
                        openLink(article.getLink());
                    } else {
                        showArticle(article);
                    }
                }
            });
        }
    }

    /**
     * Gathers the article's contents from the section's lists by its id and wraps them in a new
     * Section that keeps the parent's header, favorites and advertisement settings. For
     * "myProgram", programs are matched by the custom id instead: an article with id 12 and custom
     * id 5 gets the programs filed under 5.
     */
    private void showArticle(Article article) {
        ArrayList<Text> articleTexts = ArticlesHelper.getArticleContents(getSection().getTexts(), article.getId());
        ArrayList<Image> articleImages = ArticlesHelper.getArticleContents(getSection().getImages(), article.getId());
        ArrayList<Video> articleVideos = ArticlesHelper.getArticleContents(getSection().getVideos(), article.getId());
        int customId = article.getId();
        if (article.getType().equals("myProgram")) {
            customId = article.getCustomId();
        }
        ArrayList<Program> articlePrograms = ArticlesHelper.getArticleContents(getSection().getPrograms(), customId);
        Section section = new Section(article, getSection().getShowHeader(), articleTexts, articleImages,
                articleVideos, articlePrograms, getSection().getFavorites(), getSection().getAdvertisement());
        // Page-like types open ArticlePageActivity and "articles" opens another list level; any
        // other type does nothing.
        if (article.getType().equals("page") || article.getType().equals("program")
                || article.getType().equals("myProgram")) {
            startArticlePageActivity(section);
        } else if (article.getType().equals("articles")) {
            startArticlesActivity(article);
        }
    }

    private void startImageDetailActivity(String imageFilePath) {
        Intent intent = new Intent(getContext(), ImageDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("image", imageFilePath);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * A favorites section is started through the host activity's startActivityForResult with
     * REQUEST_FAVORITE_ARTICLE, so the result goes back to that activity; other sections use a
     * plain start. The transition override follows the start call so that it applies to it.
     */
    private void startArticlePageActivity(Section section) {
        Intent intent = new Intent(getContext(), ArticlePageActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("section", section);
        if (!section.getFavorites()) {
            startActivity(intent);
        }
        if (getActivity() != null) {
            if (section.getFavorites()) {
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_FAVORITE_ARTICLE);
            }
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    /**
     * Passes the whole current section along with the tapped article as extras.
     */
    private void startArticlesActivity(Article article) {
        Intent intent = new Intent(getContext(), ArticlesActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("section", getSection());
        intent.putExtra("article", article);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    /**
     * Sorts the source list in place by order, which changes the section's or article's own list.
     * It then returns a new list of the visible articles only. For A (order 3), B (order 1,
     * hidden) and C (order 2), the sort gives B, C, A and the result is C, A.
     */
    private ArrayList<Article> getArticles() {
        ArrayList<Article> articles;
        if (mArticle == null) {
            articles = getSection().getArticles();
        } else {
            articles = mArticle.getArticles();
        }
        Collections.sort(articles, (a1, a2) -> Integer.compare(a1.getOrder(), a2.getOrder()));
        ArrayList<Article> visibleArticles = new ArrayList<>();
        for (Article a : articles) {
            if (a.getVisibility())
                visibleArticles.add(a);
        }
        return visibleArticles;
    }

}
