package cz.syrerio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.webkit.CookieManager;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import cz.syrerio.app.R;
import cz.syrerio.app.TestSupport;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.page.ArticlesHelper;

/** ColorUtils, URLUtils and ArticlesHelper: the rules the themed screens, links and article sections rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colorsParseWithOrWithoutHashScaleAlphaAndTellDarkness() {
        assertEquals(0xFF1565C0, ColorUtils.parseColor("#1565C0"));
        assertEquals(0xFF1565C0, ColorUtils.parseColor("1565C0"));
        assertEquals(0x801565C0, ColorUtils.parseColor("801565C0"));
        assertEquals(Color.BLACK, ColorUtils.parseColor(null));
        assertEquals(Color.BLACK, ColorUtils.parseColor("no colour"));
        assertEquals(7, ColorUtils.parseColorDefault("#12345", 7));

        assertEquals(0x64112233, ColorUtils.getColorWithAlpha(0xC8112233, 0.5f));
        assertEquals(0x40FF0000, ColorUtils.getColorWithAlpha("80FF0000", 0.5f));

        assertTrue(ColorUtils.isColorDark(Color.BLACK));
        assertTrue(ColorUtils.isColorDark(0xFF1565C0));
        assertFalse(ColorUtils.isColorDark(Color.WHITE));
        assertFalse(ColorUtils.isColorDark(Color.YELLOW));
    }

    @Test
    public void mergeColorsLaysTheForegroundOverTheBackgroundByItsAlpha() {
        // 25 % red over opaque blue: red 64, blue 191, still opaque.
        assertEquals(Color.argb(255, 64, 0, 191), ColorUtils.mergeColors(0xFF0000FF, 0x40FF0000));
        assertEquals(0xFFFF0000, ColorUtils.mergeColors(0xFF0000FF, 0xFFFF0000));
        assertEquals(0xFF0000FF, ColorUtils.mergeColors(0xFF0000FF, 0x00FF0000));
        // Half over half: alpha 0.75, the foreground weighing two thirds.
        assertEquals(Color.argb(191, 170, 0, 84), ColorUtils.mergeColors(0x800000FF, 0x80FF0000));
        assertEquals(0, ColorUtils.mergeColors(0x000000FF, 0x00FF0000));
    }

    @Test
    public void urlsAreValidatedAndRepaired() {
        assertTrue(URLUtils.isURLValid("https://www.example.com/page?id=1"));
        assertTrue(URLUtils.isURLValid("http://example.com"));
        assertFalse(URLUtils.isURLValid("www.example.com"));
        assertFalse(URLUtils.isURLValid("ftp://example.com/file"));
        assertTrue(URLUtils.isURLValid("tel:+420123456789"));
        assertTrue(URLUtils.hasValidScheme("geo:50.08,14.42"));
        assertFalse(URLUtils.hasValidScheme("javascript:alert(1)"));

        assertEquals("https://www.example.com/", URLUtils.getValidUrl("https://www.example.com/"));
        assertEquals("mailto:obec@example.com", URLUtils.getValidUrl("mailto:obec@example.com"));
        assertEquals("http://www.example.com/a", URLUtils.getValidUrl("www.example.com/a"));
        assertNull(URLUtils.getValidUrl("ftp://example.com/file"));
    }

    @Test
    public void cookieIsLookedUpByNameAndOfflineTextIsHtml() {
        String site = "https://cookies.example/";
        CookieManager.getInstance().setCookie(site, "session=abc");
        CookieManager.getInstance().setCookie(site, "loggedIn=1f2e");
        assertEquals("1f2e", URLUtils.getCookie(site, "loggedIn"));
        assertEquals("abc", URLUtils.getCookie(site, "session"));
        assertNull(URLUtils.getCookie(site, "other"));
        assertNull(URLUtils.getCookie("https://no-cookies.example/", "loggedIn"));
        CookieManager.getInstance().removeAllCookies(null);

        assertEquals("<p>&nbsp;</p><p style='text-align: center;'>" + context.getString(R.string.offline_content_error)
                + "</p><p>&nbsp;</p>", URLUtils.getOfflineContentErrorText(context));
    }

    @Test
    public void articlesAreFoundAndTheirContentFilteredAndSorted() {
        Section articles = section(TestSupport.appData(), 20);

        assertEquals("O obci", ArticlesHelper.getArticle(articles.getArticles(), 202).getName());
        assertNull(ArticlesHelper.getArticle(articles.getArticles(), 999));
        assertNull(ArticlesHelper.getArticle(null, 202));

        assertEquals("<p>Obec Lhota leží v malebném údolí.</p>", ArticlesHelper.getArticleDescription(articles.getTexts(), 202));
        assertNull(ArticlesHelper.getArticleDescription(articles.getTexts(), 203));
        String files = "file://" + context.getFilesDir() + "/";
        assertEquals(files + "images/article-about.png", ArticlesHelper.getArticleImage(context, articles.getImages(), "logo.png", 202));
        assertEquals(files + "logo.png", ArticlesHelper.getArticleImage(context, articles.getImages(), "logo.png", 203));

        ArrayList<Text> texts = TestSupport.GSON.fromJson("[{\"articleId\":5,\"order\":2,\"content\":\"c\"},"
                + "{\"articleId\":6,\"order\":0,\"content\":\"x\"},{\"articleId\":5,\"order\":0,\"content\":\"a\"},"
                + "{\"articleId\":5,\"order\":1,\"content\":\"b\"}]", new TypeToken<ArrayList<Text>>() { }.getType());
        assertEquals(List.of("a", "b", "c"), contents(ArticlesHelper.getArticleContents(texts, 5)));
        assertTrue(ArticlesHelper.getArticleContents((ArrayList<Text>) null, 5).isEmpty());
    }

    @Test
    public void favouritesSectionHoldsItsOwnTextAndTheFavouriteArticlesOnce() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(context);
        for (String id : prefs.getFavoriteArticleIds()) {
            prefs.removeFavoriteArticleId(Integer.parseInt(id));
        }
        prefs.addFavoriteArticleId(202);
        prefs.addFavoriteArticleId(2012); // a sub-article of 201
        AppData appData = TestSupport.appData();
        Section favourites = section(appData, 30);

        assertSame(favourites, ArticlesHelper.createFavoritesSection(context, appData, favourites));
        // Rebuilt again (the screen reopened): nothing is added twice.
        ArticlesHelper.createFavoritesSection(context, appData, favourites);
        assertTrue(favourites.getFavorites());
        assertEquals(List.of(2012, 202), favourites.getArticles().stream().map(Article::getId).collect(Collectors.toList()));
        assertEquals(List.of(3001, 2003, 2004), ids(favourites.getTexts()));
        assertEquals(List.of(2006), ids(favourites.getImages()));
        assertEquals(List.of(2007), ids(favourites.getVideos()));

        prefs.removeFavoriteArticleId(202);
        ArticlesHelper.createFavoritesSection(context, appData, favourites);
        assertEquals(List.of(3001, 2003), ids(favourites.getTexts()));
        assertEquals(List.of(), ids(favourites.getImages()));
        // Data downloaded again: its favourites section keeps its own content, not the first one's.
        AppData again = TestSupport.appData();
        Section other = section(again, 30);
        other.getTexts().clear();
        ArticlesHelper.createFavoritesSection(context, again, other);
        assertEquals(List.of(2003), ids(other.getTexts()));
        prefs.removeFavoriteArticleId(2012);

        assertEquals("recipes", ArticlesHelper.getFavoritesTypeText(context, "recipe", true));
        assertEquals("recipe", ArticlesHelper.getFavoritesTypeText(context, "recipe", false));
        assertEquals("article", ArticlesHelper.getFavoritesTypeText(context, "article", false));
        assertEquals("articles", ArticlesHelper.getFavoritesTypeText(context, null, true));
        assertEquals("articles", ArticlesHelper.getFavoritesTypeText(context, "other", true));
    }

    private static Section section(AppData appData, int id) {
        return appData.getSections().stream().filter(s -> s.getId() == id).findFirst().get();
    }

    private static List<Integer> ids(List<? extends SectionContent> items) {
        return items.stream().map(SectionContent::getId).collect(Collectors.toList());
    }

    private static List<String> contents(List<? extends SectionContent> items) {
        return items.stream().map(SectionContent::getContent).collect(Collectors.toList());
    }
}
