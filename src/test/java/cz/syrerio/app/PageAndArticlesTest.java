/*
 * Robolectric tests for the page web view, internal links, the three kinds of article and the
 * favourites list. Each test starts MainActivity through MainScreenTest.startMain with the bundled
 * app data. It drives taps, reads the intent each tap asked for from TestSupport.nextStarted(),
 * and builds that ArticlePageActivity or ArticlesActivity by hand from the intent. The helpers
 * share two conventions: an article travels as a Section under the "section" extra, and every
 * article list is the articles_pages ListView whose adapter items are Article objects. setUp
 * clears singleton state first, so stars and preferences from one test never reach the next.
 */
package cz.syrerio.app;

import static cz.syrerio.app.MainScreenTest.clickDrawerItem;
import static cz.syrerio.app.MainScreenTest.idle;
import static cz.syrerio.app.MainScreenTest.prefs;
import static cz.syrerio.app.MainScreenTest.shownSection;
import static cz.syrerio.app.MainScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ArticlesActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.ProgramFragment;

@RunWith(RobolectricTestRunner.class)
public class PageAndArticlesTest {

    /** A web engine's part of requestFocusNodeHref: it hands the tapped link's URL to the message. */
    @Implements(WebView.class)
    public static class LinkWebView extends ShadowWebView {
        /**
         * Stands in for the engine's half of requestFocusNodeHref. The URL it reports is whatever
         * the test set with setHitTestResult, so the test chooses which link a tap lands on.
         */
        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            // "url" is the bundle key that WebView.requestFocusNodeHref fills, so app code reading
            // the message finds the link where it expects it.
            hrefMsg.getData().putString("url", getHitTestResult().getExtra());
            // Delivers the message to the handler the app gave it; without this the tap would
            // never reach the app's link handling.
            hrefMsg.sendToTarget();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The favourites test asserts an empty list at start, which holds only if no earlier
        // test's starred articles survive in a singleton.
        TestSupport.resetSingletons();
    }

    @Test
    public void pageShowsItsContentsInOrder() {
        MainActivity activity = startMain(TestSupport.appData());

        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL();
        // The base URL is the files directory with a trailing slash, so relative sources such as
        // "images/page-1.png" resolve to files stored there.
        assertEquals("file://" + activity.getFilesDir().getAbsolutePath() + "/", page.baseUrl);
        assertTrue(page.data.contains("h2 { color: #1565C0; }"));
        // Each indexOf is -1 when the fragment is absent. The chain below therefore checks
        // presence and order at once. For example, a missing image gives image = -1, and text1 <
        // image fails. text1 must also be above 0, because the style block comes before it. The
        // HTML is the failure message.
        int text1 = page.data.indexOf("<h2>Vítejte</h2>");
        int image = page.data.indexOf("<img src=\"images/page-1.png\">");
        int text2 = page.data.indexOf("<p>Více informací najdete v menu.</p>");
        int video = page.data.indexOf("<iframe src=\"https://www.example.com/media/obec.mp4\"");
        assertTrue(page.data, 0 < text1 && text1 < image && image < text2 && text2 < video);
    }

    @Test
    @Config(shadows = LinkWebView.class)
    public void internalLinkOpensTheSectionAndArticle() {
        MainActivity activity = startMain(TestSupport.appData());

        WebView webView = activity.findViewById(R.id.page_webview);
        // Hands the web view a link in the app's internal form, a bracketed query naming section
        // 20 and article 202 after the files path.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "file://" + activity.getFilesDir() + "/[section_id=20&article_id=202]"));
        long now = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point makes a tap. idle() then runs the
        // queued message and the navigation it triggers.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();

        assertEquals(20, shownSection(activity));
        Intent intent = TestSupport.nextStarted();
        assertEquals(ArticlePageActivity.class.getName(), intent.getComponent().getClassName());
        // The article opens as a Section carrying the article's own id, 202, rather than the
        // section's id, 20.
        assertEquals(202, section(intent).getId());
    }

    @Test
    public void articlesOpenTheirScreens() {
        MainActivity activity = startMain(TestSupport.appData());
        clickDrawerItem(activity, "Články");
        // Names come in adapter order, so this also checks the order in which the list is shown.
        assertEquals(List.of("Novinky", "O obci", "Program slavností", "Web obce"), articleNames(activity));

        // A page article: its own texts, images and videos on a page screen
        Intent page = tapArticle(activity, "O obci");
        assertEquals(ArticlePageActivity.class.getName(), page.getComponent().getClassName());
        Section built = section(page);
        // ids() joins texts, images and videos in that order, so this checks both which contents
        // the page article got and how they are grouped.
        assertEquals(List.of(2004, 2006, 2007), ids(built.getTexts(), built.getImages(), built.getVideos()));
        // Nothing starts the requested screen on its own, so it is built from the captured intent.
        // idle() lets its queued work run before the HTML is read.
        ArticlePageActivity pageScreen = Robolectric.buildActivity(ArticlePageActivity.class, page).setup().get();
        idle();
        String html = shadowOf((WebView) pageScreen.findViewById(R.id.page_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Obec Lhota leží") && html.contains("images/article-about.png"));

        // An "articles" article: its sub-articles, each opening its own page
        Intent articles = tapArticle(activity, "Novinky");
        assertEquals(ArticlesActivity.class.getName(), articles.getComponent().getClassName());
        ArticlesActivity articlesScreen = Robolectric.buildActivity(ArticlesActivity.class, articles).setup().get();
        idle();
        assertEquals(List.of("Otevírací doba úřadu", "Svoz odpadu"), articleNames(articlesScreen));
        Section subPage = section(tapArticle(articlesScreen, "Svoz odpadu"));
        assertEquals(List.of(2003), ids(subPage.getTexts()));

        // A programme article: a page screen with the programme
        Intent program = tapArticle(activity, "Program slavností");
        assertEquals(ArticlePageActivity.class.getName(), program.getComponent().getClassName());
        // Programme id 3 is the programme the article refers to, copied into the Section it
        // carries.
        assertEquals(3, section(program).getPrograms().get(0).getId());
        ArticlePageActivity programScreen = Robolectric.buildActivity(ArticlePageActivity.class, program).setup().get();
        idle();
        assertTrue(programScreen.getSupportFragmentManager().findFragmentById(R.id.article_page_container) instanceof ProgramFragment);
    }

    @Test
    public void programArticleInsideAnArticlesArticleOpensItsProgramme() {
        // "Program slavností" moved under "Novinky"; its programme stays in the section's list
        MainActivity activity = startMain(MainScreenTest.appData(json -> {
            // Section 1 is the "Články" section. The article at index 2 is removed and appended to
            // the sub-articles of index 0. remove() returns the removed element, which is what
            // add() receives.
            JsonArray articles = json.getAsJsonArray("sections").get(1).getAsJsonObject().getAsJsonArray("articles");
            articles.get(0).getAsJsonObject().getAsJsonArray("articles").add(articles.remove(2));
        }));
        clickDrawerItem(activity, "Články");
        ArticlesActivity articlesScreen = Robolectric.buildActivity(ArticlesActivity.class, tapArticle(activity, "Novinky")).setup().get();
        idle();

        Intent program = tapArticle(articlesScreen, "Program slavností");
        assertEquals(ArticlePageActivity.class.getName(), program.getComponent().getClassName());
        // Although the article now sits one level down, its programme is still found, so the
        // lookup goes through the section's programme list.
        assertEquals(3, section(program).getPrograms().get(0).getId());
    }

    @Test
    public void favouritesListTheStarredArticles() {
        MainActivity activity = startMain(TestSupport.appData());
        clickDrawerItem(activity, "Oblíbené");
        TextView noItems = activity.findViewById(R.id.articles_no_items);
        // The empty text is the favourites message formatted with the "articles" string.
        String empty = activity.getString(R.string.articles_fav_no_items, activity.getString(R.string.articles));
        assertEquals(View.VISIBLE, noItems.getVisibility());
        assertEquals(empty, noItems.getText().toString());
        assertEquals(List.of(), articleNames(activity));

        clickDrawerItem(activity, "Články");
        ArticlePageActivity page = Robolectric.buildActivity(ArticlePageActivity.class, tapArticle(activity, "O obci")).setup().get();
        page.findViewById(R.id.favorites).performClick();
        // Favourite article ids are stored as strings, hence "202" rather than 202.
        assertTrue(prefs().getFavoriteArticleIds().contains("202"));

        clickDrawerItem(activity, "Oblíbené");
        assertEquals(List.of("O obci"), articleNames(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.articles_no_items).getVisibility());

        // Unstarred on its page, the article leaves the shown list when the page returns
        Intent favourite = tapArticle(activity, "O obci");
        Robolectric.buildActivity(ArticlePageActivity.class, favourite).setup().get().findViewById(R.id.favorites).performClick();
        // Reports the page's return to the main screen as a cancelled result. The list is checked
        // after idle() lets any work queued on the main looper finish.
        shadowOf(activity).receiveResult(favourite, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of(), articleNames(activity));
        assertEquals(empty, ((TextView) activity.findViewById(R.id.articles_no_items)).getText().toString());
    }

    private static Section section(Intent intent) {
        // getSerializableExtra returns null if the extra is missing, and the cast then yields
        // null.
        return (Section) intent.getSerializableExtra("section");
    }

    @SafeVarargs
    private static List<Integer> ids(List<? extends SectionContent>... lists) {
        List<Integer> ids = new ArrayList<>();
        for (List<? extends SectionContent> list : lists) {
            for (SectionContent content : list) {
                ids.add(content.getId());
            }
        }
        return ids;
    }

    private static List<String> articleNames(FragmentActivity activity) {
        ListView list = activity.findViewById(R.id.articles_pages);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to Article, so the helper works only on lists backed by
            // articles.
            names.add(((Article) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps the article's row and returns the screen it asked for. */
    private static Intent tapArticle(FragmentActivity activity, String name) {
        ListView list = activity.findViewById(R.id.articles_pages);
        // The name must be in the list. Otherwise position is -1 and getView is asked for a row
        // that does not exist.
        int position = articleNames(activity).indexOf(name);
        // Builds a fresh row for the position and clicks it, with the position also passed as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // Returns null when the tap started nothing.
        return TestSupport.nextStarted();
    }
}
