/*
 * Looks up articles by id, picks out the texts, images and videos that belong to one article id,
 * and resolves their file paths. It also rebuilds a favourites section in place. It pools articles
 * and content from every "articles" section flagged for favourites, and keeps those whose ids, or
 * whose direct sub-article ids, are in the stored favourite set. It then rewrites the given
 * section's lists. The static snapshot fields persist between calls, so each rebuild restores the
 * section's own content before it appends favourites. It also maps a theme's favourites type to a
 * singular or plural label.
 */
package cz.syrerio.app.utils.page;

import android.content.Context;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.service.model.appdata.Video;
import cz.syrerio.app.service.model.appdata.interfaces.ArticleContent;
import cz.syrerio.app.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Static helpers for article sections. Keeps the last favourites section's own texts, images and
 * videos, so repeated rebuilds do not stack favourites on top of earlier results.
 */
public final class ArticlesHelper {

    /**
     * Copies of the favourites section's own texts, images and videos, taken before its lists are
     * first overwritten; shared by every call.
     */
    private static ArrayList<Text> sFavoritesTexts = new ArrayList<>();
    private static ArrayList<Image> sFavoritesImages = new ArrayList<>();
    private static ArrayList<Video> sFavoritesVideos = new ArrayList<>();
    /**
     * Whether each snapshot above has been taken for sFavoritesSection; all three are reset
     * together when the section changes.
     */
    private static boolean sFavoritesTextsSet = false;
    private static boolean sFavoritesImagesSet = false;
    private static boolean sFavoritesVideosSet = false;
    /**
     * Section the snapshots belong to, compared by reference, so an equal but separately
     * deserialized Section counts as a different one.
     */
    private static Section sFavoritesSection;

    /**
     * Linear search of the top-level list only, without looking into sub-articles; returns the
     * first article with the id, or null when the list is null or nothing matches.
     */
    public static Article getArticle(ArrayList<Article> articles, int id) {
        if (articles != null) {
            for (Article article : articles) {
                if (article.getId() == id) {
                    return article;
                }
            }
        }
        return null;
    }

    public static String getArticleDescription(ArrayList<Text> textList, int articleId) {
        ArrayList<Text> texts = getArticleContents(textList, articleId);
        // Lowest-order text of the article, or null when it has none.
        return texts.size() != 0 ? texts.get(0).getContent() : null;
    }

    public static String getArticleImage(Context context, ArrayList<Image> imageList, String defaultImage, int articleId) {
        ArrayList<Image> images = getArticleContents(imageList, articleId);
        String image = images.size() != 0 ? images.get(0).getContent() : defaultImage;
        return "file://" + context.getFilesDir() + "/" + image;
    }

    /**
     * Works for any ArticleContent type; a null list gives an empty list, never null.
     */
    public static <T extends ArticleContent> ArrayList<T> getArticleContents(ArrayList<T> list, int articleId) {
        ArrayList<T> result = new ArrayList<>();
        if (list != null) {
            for (T articleContent : list) {
                if (articleContent.getArticleId() == articleId) {
                    result.add(articleContent);
                }
            }
        }
        // Ascending by getOrder; Collections.sort is stable, so orders 3, 1, 3 become 1, 3, 3 with
        // the two 3s in their original order.
        Collections.sort(result, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));
        return result;
    }

    public static Section createFavoritesSection(Context context, AppData appData, Section originalSection) {
        ArrayList<Article> allArticles = new ArrayList<>();
        ArrayList<Article> favArticles = new ArrayList<>();
        ArrayList<Text> allTexts = new ArrayList<>();
        ArrayList<Text> favTexts = new ArrayList<>();
        ArrayList<Image> allImages = new ArrayList<>();
        ArrayList<Image> favImages = new ArrayList<>();
        ArrayList<Video> allVideos = new ArrayList<>();
        ArrayList<Video> favVideos = new ArrayList<>();

        // Favourite ids are stored as strings, so article ids are compared through String.valueOf,
        // e.g. id 42 matches "42".
        Set<String> favArticleIds = SharedPreferencesManager.getInstance(context)
                .getFavoriteArticleIds();

        // Content is pooled across all qualifying sections, so content lookup below goes by
        // article id regardless of which section held it.
        for (Section section : appData.getSections()) {
            if (section.getType().equals("articles")
                    && section.getFavorites()) {
                allArticles.addAll(section.getArticles());
                allTexts.addAll(section.getTexts());
                allImages.addAll(section.getImages());
                allVideos.addAll(section.getVideos());
            }
        }
        for (Article article : allArticles) {

            if (favArticleIds.contains(String.valueOf(article.getId()))) {
                favArticles.add(article);
                favTexts.addAll(getArticleContents(allTexts, article.getId()));
                favImages.addAll(getArticleContents(allImages, article.getId()));
                favVideos.addAll(getArticleContents(allVideos, article.getId()));
            }
            // Only one level of sub-articles is checked; a favourite sub-article is added even
            // when its parent is not, and an article met twice is added once per occurrence.
            for (Article subArticle : article.getArticles()) {
                if (favArticleIds.contains(String.valueOf(subArticle.getId()))) {
                    favArticles.add(subArticle);
                    favTexts.addAll(getArticleContents(allTexts, subArticle.getId()));
                    favImages.addAll(getArticleContents(allImages, subArticle.getId()));
                    favVideos.addAll(getArticleContents(allVideos, subArticle.getId()));
                }
            }
        }
        // The first call for a section snapshots its own content. Later calls for the same section
        // reuse that snapshot, because by then its lists already hold favourites appended by an
        // earlier call; another section (or newly downloaded data) takes a new snapshot.
        if (originalSection != sFavoritesSection) {
            sFavoritesSection = originalSection;
            sFavoritesTextsSet = sFavoritesImagesSet = sFavoritesVideosSet = false;
        }
        if (!sFavoritesTextsSet) {
            sFavoritesTexts = new ArrayList<>(originalSection.getTexts());
            sFavoritesTextsSet = true;
        }
        if (!sFavoritesImagesSet) {
            sFavoritesImages = new ArrayList<>(originalSection.getImages());
            sFavoritesImagesSet = true;
        }
        if (!sFavoritesVideosSet) {
            sFavoritesVideos = new ArrayList<>(originalSection.getVideos());
            sFavoritesVideosSet = true;
        }
        // Order matters: the section's own content comes first, then favourite content. Clearing
        // before the snapshot is taken would lose the section's own content.
        originalSection.getTexts().clear();
        originalSection.getTexts().addAll(sFavoritesTexts);
        originalSection.getTexts().addAll(favTexts);

        originalSection.getImages().clear();
        originalSection.getImages().addAll(sFavoritesImages);
        originalSection.getImages().addAll(favImages);

        originalSection.getVideos().clear();
        originalSection.getVideos().addAll(sFavoritesVideos);
        originalSection.getVideos().addAll(favVideos);

        // Articles have no snapshot: the list is replaced by the favourite articles alone.
        originalSection.getArticles().clear();
        originalSection.getArticles().addAll(favArticles);

        originalSection.setFavorites(true);

        // Returns the same object it was given, mutated in place.
        return originalSection;
    }

    public static String getFavoritesTypeText(Context context, String favoritesType, boolean isPlural) {
        // Null and unknown types fall back to the article strings; only "recipe" selects recipe
        // strings, e.g. ("recipe", true) gives R.string.recipes.
        if (favoritesType == null) {
            return context.getString(isPlural ? R.string.articles : R.string.article);
        }
        switch (favoritesType) {
            case "recipe":
                return context.getString(isPlural ? R.string.recipes : R.string.recipe);
            case "article":
            default:
                return context.getString(isPlural ? R.string.articles : R.string.article);
        }
    }
}
