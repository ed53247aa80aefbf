/*
 * Tests the local storage layer directly: Converters round trips, the Room DAOs through their
 * local repos, SharedPreferencesManager against the raw "syrerio_prefs" file, and
 * ImageDownloadManager writing into a folder under filesDir. Each test gets a fresh in-memory
 * LocalDB that allows main-thread queries, so blockingFirst and test() run on the test thread, and
 * tearDown closes it. The image test borrows StartTest.Server on its own MockWebServer, because
 * setUp starts none.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import cz.syrerio.app.service.image.ImageDownloadManager;
import cz.syrerio.app.service.model.LoginCredentials;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.SeniorPasBranches;
import cz.syrerio.app.service.repository.local.Converters;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesLocalRepo;
import cz.syrerio.app.utils.SharedPreferencesManager;
import okhttp3.mockwebserver.MockWebServer;

/** The local storage: Converters, the Room DAOs, the preferences and the image folder. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalDB db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Being in memory, nothing stored here outlives the test.
        db = Room.inMemoryDatabaseBuilder(context, LocalDB.class).allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void convertersKeepNullsDatesAndObjects() {
        // A null value converts to null and back, not to an empty list or a zero date.
        assertNull(Converters.sectionsFromString(Converters.stringFromSections(null)));
        assertNull(Converters.advertisementsFromString(Converters.stringFromAdvertisements(null)));
        assertNull(Converters.fromDate(null));
        assertNull(Converters.toDate(null));
        // A date of 1234 ms survives the round trip unchanged.
        assertEquals(new Date(1234L), Converters.toDate(Converters.fromDate(new Date(1234L))));
        SeniorPasBranches branches = new SeniorPasBranches(3, branches(), new Date(5000L));
        // The branches are compared through their Gson JSON, so every serialized field counts.
        assertEquals(json(branches),
                json(Converters.seniorPasBranchesFromString(Converters.stringFromSeniorPasBranches(branches))));
    }

    @Test
    public void appDataRowRoundTripsAndIsReplaced() {
        AppDataLocalRepo repo = new AppDataLocalRepo(db.appDataDao());
        assertFalse(repo.appDataExist(1));

        // A bare AppData(1) is stored first, then the full sample with the same id 1 replaces that
        // row, and the second read returns the sample.
        AppData template = new AppData(1);
        repo.addAppData(template);
        assertTrue(repo.appDataExist(1));
        assertEquals(json(template), json(repo.getAppData(1).blockingFirst()));

        AppData appData = TestSupport.appData();
        repo.addAppData(appData);
        assertEquals(json(appData), json(repo.getAppData(1).blockingFirst()));
        // A missing row is an error, not an empty stream.
        repo.getAppData(2).test().assertError(NullPointerException.class);
    }

    @Test
    public void seniorPasBranchesAreStoredPerRegionUntilTomorrow() {
        SeniorPasBranchesLocalRepo repo = new SeniorPasBranchesLocalRepo(db.seniorPasBranchesDao());
        // The id 0 and null validTo passed in are not what is read back: the row carries region id
        // 2 and a set validTo.
        repo.setSeniorPasBranches(2, new SeniorPasBranches(0, branches(), null));

        SeniorPasBranches stored = repo.getSeniorPasBranches(2).blockingFirst();
        assertEquals(2, stored.getId());
        assertEquals(json(branches()), json(stored.getBranches()));
        long untilTomorrow = stored.getValidTo().getTime() - System.currentTimeMillis();
        // validTo must lie ahead and at most 24 hours away; e.g. 1 hour ahead passes, while 25
        // hours or a past time fails.
        assertTrue(untilTomorrow > 0 && untilTomorrow <= 24 * 3600 * 1000L);
    }

    @Test
    public void preferencesKeepPasswordsEncryptedAndTheSetsAndMaps() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(context);
        // This reads the same preferences file the manager writes, to see the stored form of the
        // values.
        SharedPreferences raw = context.getSharedPreferences("syrerio_prefs", Context.MODE_PRIVATE);

        prefs.setLoggedIn("jan.novak@example.com", "heslo123");
        prefs.setLoginCredentials(new LoginCredentials("tester@example.com", "tajne"));
        // For both password keys, the raw value is non-empty and contains neither plaintext, while
        // the getters still return the plaintext.
        for (String key : Arrays.asList("logged_in_password", "syrerio_tester_password")) {
            String stored = raw.getString(key, "");
            assertFalse(stored.isEmpty() || stored.contains("heslo123") || stored.contains("tajne"));
        }
        assertEquals("heslo123", prefs.getLoggedInPassword());
        assertEquals("tajne", prefs.getLoginCredentials().getPassword());
        prefs.deleteLoggedIn();
        assertFalse(prefs.isLoggedIn());

        // Ids are stored as strings in a set: adding 3 twice and removing it once leaves only "5".
        prefs.addFavoriteArticleId(3);
        prefs.addFavoriteArticleId(5);
        prefs.addFavoriteArticleId(3);
        prefs.removeFavoriteArticleId(3);
        assertEquals(Collections.singleton("5"), prefs.getFavoriteArticleIds());
        prefs.addFavoriteProgramId(7);
        // removeFavoriteProgramId returns the remaining set, here empty.
        assertEquals(Collections.emptySet(), prefs.removeFavoriteProgramId(7));

        // A duplicate voucher id collapses into one entry.
        prefs.addUsedVoucherId(4);
        prefs.addUsedVoucherId(4);
        prefs.addUsedVoucherId(6);
        assertEquals(new HashSet<>(Arrays.asList("4", "6")), prefs.getUsedVoucherIds());

        // Hashes are keyed by section id, so the later hash "c" for 10 replaces "a", leaving two
        // entries.
        prefs.addSectionPinCodeHash(10, "a");
        prefs.addSectionPinCodeHash(20, "b");
        prefs.addSectionPinCodeHash(10, "c");
        assertEquals(2, prefs.getSectionPinCodeHashes().size());
        assertEquals("c", prefs.getSectionPinCodeHashes().get(10));
    }

    @Test
    public void imageDownloadRefusesANameOutsideItsFolder() throws Exception {
        MockWebServer server = TestSupport.startServer();
        server.setDispatcher(new StartTest.Server());
        try {
            File folder = new File(context.getFilesDir(), "images");
            // A name with a subfolder gets that folder created inside the target folder.
            assertEquals("success", download(folder, "sub/ok.png"));
            assertTrue(new File(folder, "sub/ok.png").length() > 0);
            assertEquals("success", download(folder, "top.png"));
            assertTrue(new File(folder, "top.png").length() > 0);

            // "../x.png" would land outside the folder, so the download fails with reason FILE and
            // nothing is written next to it.
            assertEquals("FILE", download(folder, "../x.png"));
            assertFalse(new File(context.getFilesDir(), "x.png").exists());
        } finally {
            server.shutdown();
        }
    }

    private static String download(File folder, String name) {
        // A one-element array lets the anonymous callback report its outcome back to this method.
        String[] outcome = new String[1];
        ImageDownloadManager.Callback callback = new ImageDownloadManager.Callback() {
            @Override public void onSuccess(ImageDownloadManager.ImageDownloadTask task) { outcome[0] = "success"; }
            @Override public void onFailure(ImageDownloadManager.ImageSaveFailureReason reason) { outcome[0] = reason.name(); }
            @Override public void onNext(String image) { }
        };
        ImageDownloadManager.getInstance().addTask(new ImageDownloadManager.ImageDownloadTask(new Object(),
                ImageDownloadManager.Task.DOWNLOAD, Collections.singletonList(name), folder.getPath(), callback));
        // The manager holds the callback weakly; the lambda below keeps it reachable.
        TestSupport.idleUntil(() -> callback != null && outcome[0] != null);
        // Returns "success" or the name of the failure reason.
        return outcome[0];
    }

    private static ArrayList<SeniorPasBranch> branches() {
        try {
            // The path is relative to the test run's working directory, and an I/O error fails the
            // test as an IllegalStateException.
            String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/senior-pas/branches/1/1.json")),
                    StandardCharsets.UTF_8);
            return TestSupport.GSON.fromJson(json, new TypeToken<ArrayList<SeniorPasBranch>>() { }.getType());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String json(Object value) {
        return TestSupport.GSON.toJson(value);
    }
}
