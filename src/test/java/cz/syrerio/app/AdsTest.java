package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ad.AdChecker;
import cz.syrerio.app.view.activity.MainActivity;

/** The ads of the section fragments (BaseFragment with AdChecker): banner rotation, image ad, close. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Set by startMain; each test starts its own activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // AdChecker and the other singletons keep their state, such as the banner index, between
        // tests.
        TestSupport.resetSingletons();
    }

    private void startMain(AppData data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("app_data", data);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 500 ms lets the first fragment show its ad.
        idle(Duration.ofMillis(500));
    }

    private void show(int sectionId) {
        main.onSearch(sectionId, -1, null);
        idle(Duration.ofMillis(500));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private View adView(int id) {
        // Looked up in the fragment now in main_container, so after show() it is the new
        // fragment's ad.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).requireView().findViewById(id);
    }

    /** Taps the shown ad and returns the page it opened, or null. */
    private String tapAd() {
        // A banner without a link starts nothing, so nextStarted gives null.
        adView(R.id.ad_image_box).performClick();
        Intent opened = TestSupport.nextStarted();
        return opened == null ? null : opened.getDataString();
    }

    @Test
    public void bannersRotateByTheirDurationAcrossFragmentsAndStopOnceClosed() throws Exception {
        // Visible banners: 10 (5 s, links to /trhy) and 11 (8 s, no link); 12 is hidden
        AdChecker ads = AdChecker.getInstance();
        // Copied before startMain, so both banner images are on disk when the first banner shows.
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        images.mkdirs();
        for (String image : new String[]{"banner-1.png", "banner-2.png"}) {
            Files.copy(Paths.get("stubs/server/data/files/images", image), new File(images, image).toPath());
        }
        startMain(TestSupport.appData());
        // Index 1 is banner 10, index 2 is banner 11.
        assertEquals(1, ads.getCurrentBannerIndex());
        assertEquals("https://www.example.com/trhy", tapAd());

        idle(Duration.ofSeconds(5));
        assertEquals(2, ads.getCurrentBannerIndex());
        assertNull(tapAd());
        // 7 s of banner 11's 8 s: it still shows; one more second brings banner 10 back.
        idle(Duration.ofSeconds(7));
        assertEquals(2, ads.getCurrentBannerIndex());
        idle(Duration.ofSeconds(1));
        assertEquals(1, ads.getCurrentBannerIndex());
        assertEquals("https://www.example.com/trhy", tapAd());

        // The next fragment goes on with the next banner, and the old one no longer rotates
        show(90);
        assertEquals(2, ads.getCurrentBannerIndex());
        assertNull(tapAd());
        // Banner 11's 8 s pass in the new fragment, so only its rotation is running.
        idle(Duration.ofSeconds(8));
        assertEquals(1, ads.getCurrentBannerIndex());

        // A recreated view rotates on from banner 11, once: the destroyed view's rotation stopped
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment program = fm.findFragmentById(R.id.main_container);
        // Detach and attach destroy and recreate the view while the same fragment stays.
        fm.beginTransaction().detach(program).commitNow();
        fm.beginTransaction().attach(program).commitNow();
        assertEquals(2, ads.getCurrentBannerIndex());
        // After 5 s the index stays 2; a second timer left over from the destroyed view would have
        // moved it.
        idle(Duration.ofSeconds(5));
        assertEquals(2, ads.getCurrentBannerIndex());
        // 5 s + 3 s = 8 s, banner 11's time.
        idle(Duration.ofSeconds(3));
        assertEquals(1, ads.getCurrentBannerIndex());

        // Closing the second banner shown gives the content back its own padding
        View content = adView(R.id.program_content);
        // While a banner shows, the content is padded below to make room for it.
        assertTrue(content.getPaddingBottom() > 0);
        adView(R.id.ad_close).performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(0, content.getPaddingBottom());
        assertTrue(ads.bannerWasClosed());
        // 20 s with no change: closing stopped the rotation.
        idle(Duration.ofSeconds(20));
        assertEquals(1, ads.getCurrentBannerIndex());
        // The next fragment shows no banner and no close button once one was closed.
        show(100);
        assertEquals(1, ads.getCurrentBannerIndex());
        assertNull(tapAd());
        assertNotEquals(View.VISIBLE, adView(R.id.ad_close).getVisibility());
    }

    @Test
    public void imageAdShowsWithoutBannersAndStaysClosedOnceClosed() {
        JsonObject json = TestSupport.GSON.fromJson(TestSupport.appDataJson(), JsonObject.class);
        // Without banners only the image ads are left.
        json.remove("banners");
        startMain(TestSupport.GSON.fromJson(json, AppData.class));
        // The page section has no ad of its own: the app's ad; the gallery has its own
        assertEquals("https://www.example.com/akce", tapAd());
        show(40);
        assertEquals("https://www.example.com/sponzor", tapAd());

        show(90);
        // Section 90 has no ad of its own, so it gets the app's ad.
        assertEquals("https://www.example.com/akce", tapAd());
        adView(R.id.ad_close).performClick();
        idle(Duration.ofSeconds(1));
        // Closing hides the whole ad container, not only the image.
        assertEquals(View.GONE, adView(R.id.ad_container).getVisibility());

        // The closed app ad stays away in the next fragment; the gallery's own ad still shows
        show(100);
        // Section 100 would show the app's ad, and that one was closed.
        assertNull(tapAd());
        assertNotEquals(View.VISIBLE, adView(R.id.ad_close).getVisibility());
        show(40);
        assertEquals("https://www.example.com/sponzor", tapAd());
    }
}
