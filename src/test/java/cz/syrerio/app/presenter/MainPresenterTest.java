/*
 * Tests MainPresenter with a FakeView keeping the theme, menu colour and drawer items it is given,
 * using preferences and altered sample data from MainScreenTest helpers. Each drawer check builds
 * a fresh presenter, calls setTheme and compares identifiers of primary entries only. The cases
 * cover which sections show and in what order, the extra entries the app's flags add, how menuType
 * sets colour and dividers, per-section pin unlocking, and which articles become search
 * suggestions.
 */
package cz.syrerio.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cz.syrerio.app.MainScreenTest;
import cz.syrerio.app.TestSupport;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.SeniorPasData;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {

    /** Records what the presenter hands to the main screen. */
    private static class FakeView implements IMainView {
        Theme theme;
        /**
         * An Integer so a presenter that never sets a colour leaves it null, as the menu-type test
         * expects.
         */
        Integer menuColor;
        List<IDrawerItem> items;

        @Override
        public void setTheme(Theme theme) {
            this.theme = theme;
        }

        @Override
        public void setMenuColor(int color) {
            menuColor = color;
        }

        @Override
        public void setMenuItems(List<IDrawerItem> items) {
            this.items = items;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Preferences come from MainScreenTest.prefs, so resetting the singletons in setUp gives each
     * test clean settings.
     */
    private static MainPresenter presenter(IMainView view, AppData appData) {
        return new MainPresenter(view, MainScreenTest.prefs(), RuntimeEnvironment.getApplication().getAssets(), appData);
    }

    private static FakeView drawer(AppData appData) {
        FakeView view = new FakeView();
        presenter(view, appData).setTheme();
        return view;
    }

    /** Identifiers of the drawer entries, dividers left out. */
    private static List<Long> ids(FakeView view) {
        List<Long> ids = new ArrayList<>();
        for (IDrawerItem item : view.items) {
            // Dividers and null slots are skipped, as instanceof is false for null.
            if (item instanceof CustomPrimaryDrawerItem) {
                ids.add(item.getIdentifier());
            }
        }
        return ids;
    }

    private static JsonObject section(JsonObject app, int index) {
        return app.getAsJsonArray("sections").get(index).getAsJsonObject();
    }

    @Test
    public void sectionsGoByOrderVisibilityAndRegion() {
        // Section 0 gets order 100 and so comes after the other sections, section 2 is hidden, and
        // sections 3 and 4 are tied to regions 7 and 8.
        AppData appData = MainScreenTest.appData(app -> {
            section(app, 0).addProperty("order", 100);
            section(app, 2).addProperty("visibility", false);
            section(app, 3).addProperty("regionId", 7);
            section(app, 4).addProperty("regionId", 8);
        });
        // Without SeniorPas data only sections without a region show
        assertEquals(List.of(20L, 60L, 70L, 80L, 90L, 100L, 110L, 120L, 10L, -10L, -8L), ids(drawer(appData)));

        // SeniorPas data for region 7 brings in section 3, id 40, in its place, while the region 8
        // section stays out.
        MainScreenTest.prefs().setSeniorPasData(new SeniorPasData("1", 7, "Jihomoravský", "Jan", "Novák", 1950, null));
        assertEquals(List.of(20L, 40L, 60L, 70L, 80L, 90L, 100L, 110L, 120L, 10L, -10L, -8L), ids(drawer(appData)));
    }

    @Test
    public void extraEntriesFollowTheFlags() {
        // With one language and both flags off, -9 is expected last and neither -10 nor -8
        // appears.
        MainScreenTest.prefs().setMultiLanguage(new ArrayList<>(List.of(new AppLanguage(1, Language.CS))));
        FakeView view = drawer(MainScreenTest.appData(app -> {
            app.addProperty("vouchersUse", false);
            app.addProperty("showAboutApp", false);
            // Section 5, id 60, becomes an external link; together with 110 and -9 it is expected
            // not to be selectable.
            section(app, 5).addProperty("externalLink", true);
        }));
        List<Long> ids = ids(view);
        assertEquals(-9L, (long) ids.get(ids.size() - 1));
        assertFalse(ids.contains(-10L) || ids.contains(-8L));
        // Entries that open something outside the drawer are not selectable
        for (IDrawerItem item : view.items) {
            long id = item.getIdentifier();
            if (item instanceof CustomPrimaryDrawerItem) {
                assertEquals("item " + id, !(id == -9 || id == 60 || id == 110), item.isSelectable());
            }
        }

        // An app without a visible section gets no extra entries either
        FakeView empty = drawer(MainScreenTest.appData(app -> {
            for (int i = 0; i < app.getAsJsonArray("sections").size(); i++) {
                section(app, i).addProperty("visibility", false);
            }
        }));
        // With every section hidden no extra entries are added either, leaving the list empty.
        assertTrue(empty.items.isEmpty());
    }

    @Test
    public void menuTypeDecidesColourAndDividers() {
        FakeView type0 = drawer(TestSupport.appData());
        // The sample's menu type sets a colour and alternates entries with dividers, starting with
        // an entry.
        assertEquals(Color.parseColor("#263238"), (int) type0.menuColor);
        assertEquals("Obec Lhota", type0.theme.getName());
        for (int i = 0; i < type0.items.size(); i++) {
            Class<?> expected = i % 2 == 0 ? CustomPrimaryDrawerItem.class : CustomDividerDrawerItem.class;
            assertEquals(expected, type0.items.get(i).getClass());
        }

        // Type 1 sets no colour and keeps the same length, but each divider slot holds null.
        FakeView type1 = drawer(MainScreenTest.appData(app -> app.addProperty("menuType", 1)));
        assertNull(type1.menuColor);
        assertEquals(type0.items.size(), type1.items.size());
        for (int i = 1; i < type1.items.size(); i += 2) {
            assertNull(type1.items.get(i));
        }
    }

    @Test
    public void sectionLockNeedsTheRightHashForThatSection() {
        AppData appData = TestSupport.appData();
        MainPresenter presenter = presenter(new FakeView(), appData);
        Section open = appData.getSections().get(0);
        // Section 11 carries a pin code hash; section 0 is unlocked without any.
        Section locked = appData.getSections().get(11);

        assertTrue(presenter.isSectionUnlocked(open));
        assertFalse(presenter.isSectionUnlocked(locked));
        presenter.setSectionPinCodeHash(locked.getId(), SecurityUtils.getPinCodeHash("0000"));
        // Section 11's own hash stored under section 0's id does not unlock 11, because hashes are
        // kept per section id.
        presenter.setSectionPinCodeHash(open.getId(), locked.getPinCode());
        assertFalse(presenter.isSectionUnlocked(locked));
        // The hash of 1234 matches the one stored for section 11.
        presenter.setSectionPinCodeHash(locked.getId(), SecurityUtils.getPinCodeHash("1234"));
        assertTrue(presenter.isSectionUnlocked(locked));
    }

    @Test
    public void searchSuggestsVisibleNamedArticlesOfArticleSections() {
        // Article 1 is hidden and article 2 has an empty name, so neither is suggested; a copy of
        // article 3 in section 2, of another type, is not suggested either.
        AppData appData = MainScreenTest.appData(app -> {
            JsonArray articles = section(app, 1).getAsJsonArray("articles");
            articles.get(1).getAsJsonObject().addProperty("visibility", false);
            articles.get(2).getAsJsonObject().addProperty("name", "");
            // An article in a section of another type is no suggestion
            section(app, 2).getAsJsonArray("articles").add(articles.get(3).deepCopy());
        });
        // Each suggestion holds the section id, the article id and the name, leaving only articles
        // 201 and 204 of section 20.
        assertEquals(List.of(new SearchSuggestionItem(20, 201, "Novinky"), new SearchSuggestionItem(20, 204, "Web obce")),
                presenter(new FakeView(), appData).getSearchSuggestionItems());
    }
}
