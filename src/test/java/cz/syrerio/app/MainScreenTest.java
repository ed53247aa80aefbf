/*
 * Robolectric tests of the main screen, each started from the sample app data as MainActivity
 * receives it. They cover the themed toolbar and drawer, a PIN-locked section, search, suggestion
 * row recycling, the GPS, Settings and About entries. Tests act as a user would: they tap drawer
 * rows, fill dialogs and pick suggestions, then idle the main looper. They check the fragment in
 * the main container, the next started intent and the texts of the shown dialog. The static
 * helpers at the end are package-visible or public for the other main-screen tests.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from reset singletons rather than from what
        // an earlier test left.
        TestSupport.resetSingletons();
    }

    @Test
    public void drawerListsTheSectionsThemed() {
        MainActivity activity = startMain(TestSupport.appData());

        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("Obec Lhota", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) activity.getToolbar().getBackground()).getColor());

        List<String> names = new ArrayList<>();
        RecyclerView drawer = activity.findViewById(R.id.material_drawer_recycler_view);
        // The adapter holds every drawer row. Only rows with a name are collected, so unnamed rows
        // do not appear in the list.
        FastAdapter<?> adapter = (FastAdapter<?>) drawer.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Nameable) {
                names.add(((Nameable<?>) adapter.getItem(i)).getName().getText().toString());
            }
        }
        // Names in drawer order. "Settings" is absent here; settingsOpenWithTheTheme stores two
        // languages before it expects that row.
        assertEquals(List.of("Úvod", "Články", "Oblíbené", "Galerie", "Zprávy RSS", "Web obce", "Napište nám", "QR kódy",
                "Program", "Můj program", "Kde nás najdete", "Pro zastupitele", "Vouchers", "About the app"), names);
        // A section's own colour wins over the menu text colour
        assertEquals(Color.parseColor("#C62828"), drawerRowName(activity, "Články").getCurrentTextColor());
        assertEquals(Color.parseColor("#ECEFF1"), drawerRowName(activity, "Galerie").getCurrentTextColor());
        // The first section shows at start
        assertEquals(10, shownSection(activity));
    }

    @Test
    public void lockedSectionAsksItsPin() {
        MainActivity activity = startMain(TestSupport.appData());

        clickDrawerItem(activity, "Pro zastupitele");
        // A wrong PIN keeps the dialog up with the error as its first text and leaves section 10
        // shown.
        answerPin(activity, "0000");
        assertEquals(activity.getString(R.string.pin_code_wrong), dialogTexts(activity).get(0));
        assertEquals(10, shownSection(activity));
        // Nothing is stored for section 120 after a wrong answer.
        assertNull(prefs().getSectionPinCodeHashes().get(120));

        clickDrawerItem(activity, "Pro zastupitele");
        answerPin(activity, "1234");
        assertEquals(120, shownSection(activity));
        // The sample's section 120 is locked with the SHA-256 of "1234"
        assertEquals("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4", prefs().getSectionPinCodeHashes().get(120));
    }

    @Test
    public void searchOpensTheSectionAndArticle() {
        MainActivity activity = startMain(TestSupport.appData());

        MenuItem item = activity.getToolbar().getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView.SearchAutoComplete field = item.getActionView().findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText("obci");
        // Suggestions are filtered off the main thread, so the test idles until exactly one
        // suggestion for "obci" is listed.
        TestSupport.idleUntil(() -> field.getAdapter().getCount() == 1);
        field.showDropDown();
        idle();
        // Picking the only suggestion, at index 0, both shows its section and starts the article
        // page.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0));
        idle();

        assertEquals(20, shownSection(activity));
        Intent intent = TestSupport.nextStarted();
        assertEquals(ArticlePageActivity.class.getName(), intent.getComponent().getClassName());
        // The article is passed to ArticlePageActivity as a Section extra, here with id 202.
        assertEquals(202, ((Section) intent.getSerializableExtra("section")).getId());
    }

    @Test
    public void suggestionRowsScrollWithTheirOwnLayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Even indexes are plain strings and odd ones suggestion items, e.g. index 0 "text 0"
            // and index 1 "item 1", so neighbouring rows use different layouts.
            items.add(i % 2 == 0 ? "text " + i : new SearchSuggestionItem(1, i, "item " + i));
        }
        SearchSuggestionAdapter<Object> adapter = new SearchSuggestionAdapter<>(activity, items);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // Filtering with an empty query, then idling, hands the adapter its filtered rows before
        // the list is laid out.
        adapter.getFilter().filter("");
        idle();
        // A 400 px high list shows only some of the 40 rows, so scrolling must recycle row views.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 400));
        idle();

        // Rows leaving the top are recycled for the rows coming in at the bottom
        for (int i = 0; i < 3; i++) {
            // Three scrolls of 150 px move the list 450 px down.
            list.scrollListBy(150);
            idle();
        }
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            boolean text = adapter.getItem(list.getFirstVisiblePosition() + i) instanceof String;
            // Each visible row must carry the id of its own type's layout. If a recycled text row
            // were reused for an item, or the reverse, the id would not match.
            assertEquals(text ? android.R.id.text1 : R.id.suggestion_item_text, list.getChildAt(i).getId());
        }
    }

    @Test
    public void gpsSectionStartsNavigation() {
        // Given id 1, a section's id is still its own, not the About entry's
        MainActivity activity = startMain(appData(app -> app.getAsJsonArray("sections").get(10).getAsJsonObject().addProperty("id", 1)));

        clickDrawerItem(activity, "Kde nás najdete");
        Intent intent = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("google.navigation:q=49.1950,16.6068", intent.getDataString());
        // The GPS section starts navigation only; the shown section stays 10.
        assertEquals(10, shownSection(activity));
    }

    @Test
    public void settingsOpenWithTheTheme() {
        ArrayList<AppLanguage> languages = new ArrayList<>();
        languages.add(new AppLanguage(1, Language.CS));
        languages.add(new AppLanguage(2, Language.EN));
        // Storing two languages makes the drawer offer "Settings".
        prefs().setMultiLanguage(languages);
        MainActivity activity = startMain(TestSupport.appData());

        clickDrawerItem(activity, "Settings");
        Intent intent = TestSupport.nextStarted();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds SettingsActivity from
        // it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        assertEquals("Settings", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        // Settings gets the same toolbar colour as the main screen.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) settings.getToolbar().getBackground()).getColor());
        assertTrue(texts(settings.findViewById(R.id.settings_container)).contains(settings.getString(R.string.preference_change_language_title)));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        MainActivity activity = startMain(TestSupport.appData());

        clickDrawerItem(activity, "About the app");
        // The first two texts of the dialog are the app name and its version.
        assertEquals(List.of("Syrerio", "Version 1.0"), dialogTexts(activity).subList(0, 2));
        assertEquals(10, shownSection(activity));
    }

    // ---- helpers shared with the other main-screen tests ----

    public static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The sample data with a change made to its JSON. */
    public static AppData appData(Consumer<JsonObject> edit) {
        // The sample JSON is parsed to a tree, edited, then converted to AppData, so a test can
        // change one value without a separate data file.
        JsonObject json = TestSupport.GSON.fromJson(TestSupport.appDataJson(), JsonObject.class);
        edit.accept(json);
        return TestSupport.GSON.fromJson(json, AppData.class);
    }

    /** MainActivity as LoadingActivity starts it, with the data under "app_data". */
    static MainActivity startMain(AppData appData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("app_data", appData);
        // setup() takes the activity through create, start and resume before the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the main looper's tasks that are due now without moving the clock, so delayed tasks
        // stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int shownSection(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The cast fails if the main container holds a fragment that is not a BaseFragment.
        return ((BaseFragment) fragment).getSection().getId();
    }

    /** Taps the drawer row of that name, as a user would. */
    static void clickDrawerItem(Activity activity, String name) {
        drawerRow(activity, name).performClick();
        // Idling lets the fragment change or dialog started by the tap take place.
        idle();
    }

    private static TextView drawerRowName(Activity activity, String name) {
        return drawerRow(activity, name).findViewById(R.id.material_drawer_name);
    }

    private static View drawerRow(Activity activity, String name) {
        RecyclerView drawer = activity.findViewById(R.id.material_drawer_recycler_view);
        FastAdapter<?> adapter = (FastAdapter<?>) drawer.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Nameable && name.equals(((Nameable<?>) item).getName().getText().toString())) {
                // Scrolling only asks for a layout. Measuring and laying out the recycler at its
                // current size binds the row now, so findViewHolderForAdapterPosition does not
                // return null.
                drawer.scrollToPosition(i);
                drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
                drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
                return drawer.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // fail throws, so the null below only satisfies the compiler.
        fail("no drawer item " + name);
        return null;
    }

    private static void answerPin(FragmentActivity activity, String pin) {
        AlertDialog dialog = shownDialog(activity);
        // The PIN dialog is checked by its title before the answer is typed.
        assertEquals(activity.getString(R.string.main_section_pin_code_title), dialogTexts(activity).get(0));
        ((EditText) dialog.findViewById(R.id.input)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static AlertDialog shownDialog(FragmentActivity activity) {
        // Dialogs are looked up under the tag "fragment_dialog"; without one the test fails with
        // "no dialog".
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertNotNull("no dialog", fragment);
        return (AlertDialog) fragment.getDialog();
    }

    static List<String> dialogTexts(FragmentActivity activity) {
        // Texts come in view-tree order, so index 0 is the first visible text of the window, e.g.
        // the PIN dialog's title.
        return texts(shownDialog(activity).getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews with text count, and a TextView's visibility is checked on itself
        // alone. A ViewGroup is searched depth-first whatever its own visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
