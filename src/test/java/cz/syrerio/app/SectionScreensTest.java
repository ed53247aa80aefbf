/*
 * Robolectric tests for the section screens hosted in MainActivity: gallery, RSS, link, QR,
 * programme and my programme. Each test starts MainActivity through its own startMain, which keeps
 * the controller so a test can save, destroy and rebuild the activity. show() opens a section by
 * id the way the drawer and search do and returns the fragment in main_container. The tests then
 * follow the intents the screens start. setUp resets three kinds of static state that would
 * otherwise carry over between tests: singletons, MainActivity.currentPosition and the gallery tap
 * debounce. tearDown stops the mock web server, which only the RSS test starts.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.ImagePagerActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.adapter.GalleryAdapter;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Gallery → pager → share, RSS → web view, link, QR, program and my program, each shown in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SectionScreensTest {

    private ActivityController<MainActivity> controller;
    /**
     * Stays null in every test but the RSS one; tearDown checks for that.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // currentPosition is static and shared with the image pager, which updates it on each
        // swipe, so each test starts it at 0.
        MainActivity.currentPosition = 0;
        // The grid's 400 ms tap debounce is static: a tap in an earlier test must not swallow this test's first one
        Field lastClick = GalleryAdapter.ViewHolder.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // Long.MIN_VALUE / 2 lies far enough in the past that any uptime minus it exceeds 400 ms
        // without overflowing. Uptime 1000 minus it is about 4.6e18, which fits in a long.
        // Long.MIN_VALUE itself would overflow that subtraction to a negative value.
        lastClick.set(null, Long.MIN_VALUE / 2);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    private MainActivity startMain(AppData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("app_data", data);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** Opens a section as the drawer and the search do, and returns its fragment. */
    private Fragment show(int sectionId) {
        controller.get().onSearch(sectionId, -1, null);
        // 500 ms lets the fragment transaction and any short delayed work finish before the
        // container is read.
        idle(Duration.ofMillis(500));
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static Section section(AppData data, int id) {
        for (Section section : data.getSections()) {
            if (section.getId() == id) {
                return section;
            }
        }
        // Fails the test with the missing id instead of returning null.
        throw new AssertionError("no section " + id);
    }

    private static View rowWith(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            // contentEquals compares the characters, so styled text in the view still matches.
            // Only rows currently laid out are searched.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String sharedUri(ImagePagerActivity pager) {
        shadowOf(pager).clickMenuItem(R.id.menu_share_image);
        Intent chooser = TestSupport.nextStarted();
        // The share intent is wrapped in a chooser; its stream Uri is the file being shared.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void galleryOpensPagerThatSharesTheShownFile() {
        startMain(TestSupport.appData());
        RecyclerView grid = show(40).requireView().findViewById(R.id.gallery_content);
        // All four gallery images are laid out as children.
        assertEquals(4, grid.getChildCount());

        // A tap while the grid has pending changes has no position, so it opens nothing
        grid.getAdapter().notifyDataSetChanged();
        grid.getChildAt(1).performClick();
        assertNull(TestSupport.nextStarted());
        assertEquals(0, MainActivity.currentPosition);
        // One second lets a layout pass run and the 400 ms debounce lapse before the next tap.
        idle(Duration.ofSeconds(1));

        // A linked image opens its link, a non-clickable one nothing, the others the pager (taps 400 ms apart)
        grid.getChildAt(2).performClick();
        assertEquals("https://www.example.com/galerie", TestSupport.nextStarted().getDataString());
        idle(Duration.ofSeconds(1));
        grid.getChildAt(3).performClick();
        assertNull(TestSupport.nextStarted());
        idle(Duration.ofSeconds(1));
        grid.getChildAt(1).performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        // The pager gets the whole image list, all 4 images, and currentPosition records the
        // tapped index, 1.
        assertEquals(4, ((ArrayList<Image>) intent.getSerializableExtra("images")).size());
        assertEquals(1, MainActivity.currentPosition);

        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.image_pager);
        assertEquals(1, viewPager.getCurrentItem());
        // Index 1 is the second image, so the share Uri names gallery-2.png, served through the
        // app's file provider.
        assertEquals("content://cz.syrerio.app.fileprovider/files/images/gallery-2.png", sharedUri(pager));

        viewPager.setCurrentItem(3);
        // A swipe to index 3 updates the shared static position, and the share then follows to
        // gallery-4.png.
        assertEquals(3, MainActivity.currentPosition);
        assertEquals("content://cz.syrerio.app.fileprovider/files/images/gallery-4.png", sharedUri(pager));
    }

    @Test
    public void galleryScrollsToTheImageLastShownWhenSetUp() {
        AppData data = TestSupport.appData();
        ArrayList<Image> images = section(data, 40).getImages();
        // Four doublings take the list from 4 to 64 images, so position 50 exists and is well off
        // the first screen.
        for (int i = 0; i < 4; i++) {
            images.addAll(new ArrayList<>(images));
        }
        startMain(data);
        show(40);
        // The pager was swiped to image 50, and the main screen is rebuilt from its saved state
        MainActivity.currentPosition = 50;
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // Rebuilt from the same intent plus the saved bundle, as after a configuration change.
        // currentPosition keeps 50 because it is static.
        controller = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state);
        idle(Duration.ofMillis(500));

        RecyclerView grid = controller.get().findViewById(R.id.gallery_content);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // A first visible item above 0 shows the grid scrolled on its own, and the view at
        // position 50 being laid out shows it scrolled to that image.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertNotNull(layout.findViewByPosition(50));
    }

    @Test
    public void rssListsTheFeedAndOpensAnItemInTheWebView() throws Exception {
        // The feed is read from a path relative to the test's working directory.
        byte[] feed = Files.readAllBytes(Paths.get("stubs/server/data/files/rss/feed.xml"));
        server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the feed path is served; any other request gets 404.
                return request.getPath().equals("/rss/feed.xml")
                        ? new MockResponse().setBody(new Buffer().write(feed)) : new MockResponse().setResponseCode(404);
            }
        });
        startMain(TestSupport.appData());
        Fragment rss = show(50);
        TestSupport.idleUntil(() -> rss.requireView().findViewById(R.id.rss_progress).getVisibility() == View.GONE);
        // A recreated view downloads the feed again and lists it once
        controller.get().getSupportFragmentManager().beginTransaction().detach(rss).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(rss).commitNow();
        TestSupport.idleUntil(() -> rss.requireView().findViewById(R.id.rss_progress).getVisibility() == View.GONE);
        RecyclerView list = rss.requireView().findViewById(R.id.rss_list);
        // 3 items rather than 6 shows the second download replaced the first list instead of
        // adding to it.
        assertEquals(3, list.getAdapter().getItemCount());
        idle(Duration.ofMillis(100));

        rowWith(list, R.id.item_rss_title, "Pozvánka na slavnosti").performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0xFF1565C0, intent.getIntExtra("status_bar_color", 0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("https://www.example.com/zpravy/slavnosti",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void linkSectionLoadsTheLoggedInLinkOnlyWhenLoggedIn() {
        startMain(TestSupport.appData());
        WebView web = show(60).requireView().findViewById(R.id.link_webview);
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());

        // Once the logged-in flag is stored, the same section loads the account link instead of
        // the home page.
        SharedPreferencesManager.getInstance(controller.get()).setWebLoggedIn("1");
        web = show(60).requireView().findViewById(R.id.link_webview);
        assertEquals("https://www.example.com/muj-ucet", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void qrOpenImageCodeOpensTheAssetOrToastsWhenMissing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startMain(TestSupport.appData());
        Fragment qr = show(80);
        // The private scan callback is read by reflection so the test can feed it results without
        // a camera.
        Field field = qr.getClass().getDeclaredField("mBarcodeCallback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(qr);

        // An "openImage:" code whose asset path exists opens ImageDetailActivity. The path after
        // the prefix is passed as "image", together with a theme.
        callback.barcodeResult(new BarcodeResult(new Result("openImage:icons/ic_voucher.png", null, null, BarcodeFormat.QR_CODE), null));
        idle(Duration.ofSeconds(1));
        Intent intent = TestSupport.nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("icons/ic_voucher.png", intent.getStringExtra("image"));
        assertNotNull(intent.getSerializableExtra("theme"));

        // An asset that does not exist starts nothing and only shows the qr_image_not_found toast.
        callback.barcodeResult(new BarcodeResult(new Result("openImage:icons/missing.png", null, null, BarcodeFormat.QR_CODE), null));
        idle(Duration.ofSeconds(1));
        assertNull(TestSupport.nextStarted());
        assertEquals(controller.get().getString(R.string.qr_image_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void programStarStoresFavouriteAndMyProgramListsAndDropsIt() {
        startMain(TestSupport.appData());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(controller.get());
        View programView = show(90).requireView();
        RecyclerView program = programView.findViewById(R.id.program_list);
        assertEquals(3, program.getChildCount());
        // The indicator fills the selected tab, so its header-text-coloured label shows on it
        TabLayout days = programView.findViewById(R.id.tab_layout_first);
        // With INDICATOR_GRAVITY_STRETCH the indicator covers the whole selected tab.
        assertEquals(TabLayout.INDICATOR_GRAVITY_STRETCH, days.getTabIndicatorGravity());
        rowWith(program, R.id.program_detail_title, "Zahájení").findViewById(R.id.program_detail_star).performClick();
        // Favourite programme ids are stored as strings.
        assertEquals(Set.of("101"), prefs.getFavoriteProgramIds());

        RecyclerView myProgram = show(100).requireView().findViewById(R.id.program_list);
        assertEquals(1, myProgram.getChildCount());
        rowWith(myProgram, R.id.program_detail_title, "Zahájení").findViewById(R.id.program_detail_star).performClick();
        idle(Duration.ofSeconds(1));
        // Unstarring on the my-programme screen removes the row from that screen's own list.
        assertEquals(0, myProgram.getAdapter().getItemCount());
        assertFalse(prefs.getFavoriteProgramIds().contains("101"));
    }

    @Test
    public void myProgramSortsByTimeAndShowsItsTextOnlyWhenADayEmpties() {
        // Saturday's favourites: 101 at 11:00, 104 without a time, 103 at 10:30
        AppData data = MainScreenTest.appData(json -> {
            // Follows section 9's first programme, then its first day, then that day's rooms. Room
            // 0's first item gets the time 11:00, and room 1's first item loses its time.
            JsonArray rooms = json.getAsJsonArray("sections").get(9).getAsJsonObject().getAsJsonArray("programs").get(0)
                    .getAsJsonObject().getAsJsonArray("program").get(0).getAsJsonObject().getAsJsonArray("content");
            rooms.get(0).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().addProperty("time", "11:00");
            rooms.get(1).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().remove("time");
        });
        startMain(data);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(controller.get());
        // 105 is the favourite on the second tab's day, so Saturday lists three of the four.
        for (int id : new int[]{101, 103, 104, 105}) {
            prefs.addFavoriteProgramId(id);
        }
        View programView = show(100).requireView();
        RecyclerView list = programView.findViewById(R.id.program_list);
        View text = programView.findViewById(R.id.program_text);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.program_detail_title)).getText().toString());
        }
        assertEquals(3, titles.size());
        // Zahájení, moved to 11:00, must come after Přednáška o historii obce.
        assertTrue(titles.indexOf("Přednáška o historii obce") < titles.indexOf("Zahájení"));

        // Sunday's only favourite goes: its text shows; back on Saturday a star taken off keeps the list
        TabLayout days = programView.findViewById(R.id.tab_layout_first);
        days.getTabAt(1).select();
        idle(Duration.ofSeconds(1));
        rowWith(list, R.id.program_detail_title, "Koncert").findViewById(R.id.program_detail_star).performClick();
        idle(Duration.ofSeconds(1));
        // Unstarring the day's only favourite leaves that day empty, and the program_text view
        // shows.
        assertEquals(View.VISIBLE, text.getVisibility());
        days.getTabAt(0).select();
        idle(Duration.ofSeconds(1));
        // Saturday still has favourites, so the text hides again when its tab is selected.
        assertEquals(View.GONE, text.getVisibility());
        rowWith(list, R.id.program_detail_title, "Zahájení").findViewById(R.id.program_detail_star).performClick();
        idle(Duration.ofSeconds(1));
        // Unstarring one of three leaves 2 rows, and the text stays hidden because the day is not
        // empty.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, text.getVisibility());
    }
}
