/*
 * Runs the real LoadingPresenter against a MockWebServer answering through StartTest.Server and an
 * in-memory Room LocalDB, recording in a FakeView which start screen it opens and with what data.
 * Each run builds a new view and presenter, starts it for app 1 and polls until the view names a
 * screen. The tests cover the choice between pin, login, intro and main from three JSON fields,
 * the fallback to stored data when the download fails, starting despite a failed image or save,
 * and login at start both online and offline.
 */
package cz.syrerio.app.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.syrerio.app.StartTest;
import cz.syrerio.app.TestSupport;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;
import okhttp3.mockwebserver.MockWebServer;

/** LoadingPresenter's choice of start screen and its fallback to stored data, with its real repos. */
@RunWith(RobolectricTestRunner.class)
public class LoadingPresenterTest {

    /**
     * Its appDataJson and offline fields are set by each test before a run; it becomes the
     * dispatcher of each new server in setUp.
     */
    private final StartTest.Server answers = new StartTest.Server();
    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private LocalDB db;
    /** Kept reachable while it runs, as LoadingActivity keeps its presenter: its AsyncTask holds it weakly. */
    private LoadingPresenter presenter;

    /** Records the screen the presenter opens. */
    private static class FakeView implements ILoadingView {
        /**
         * volatile so the value the presenter writes is seen by the polling loop in idleUntil.
         */
        volatile String screen;
        AppData appData;
        boolean online = true;

        /**
         * appData is set before screen, so once a waiting test sees a screen its data is already
         * there.
         */
        private void open(String name, AppData data) {
            appData = data;
            screen = name;
        }

        @Override public boolean isOnline() { return online; }
        @Override public void setMaxLoadingProgress(int max) { }
        @Override public void addToLoadingProgress(int value) { }
        @Override public void setLoadingProgress(int value) { }
        @Override public void setLoadingProgressColor(int color) { }
        @Override public void setLoadingLogoVisibility(int visibility) { }
        @Override public void setLoadingImage(String image) { }
        @Override public void setLoadingImageVisibility(int visibility) { }
        @Override public void setLoadingText(int text, int percent) { }
        @Override public void onFirstDownloadAppDataError() { open("no data", null); }
        @Override public void startLoginActivity(AppData data) { open("login", data); }
        @Override public void startMainActivity(AppData data) { open("main", data); }
        @Override public void onLoginError(AppData data) { open("login error", data); }
        @Override public void startIntroActivity(AppData data) { open("intro", data); }
        @Override public void startPinCodeActivity(AppData data) { open("pin", data); }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startServer();
        server.setDispatcher(answers);
        // A fresh database per test, so stored data never carries over; main-thread queries let
        // the test insert and read directly.
        db = Room.inMemoryDatabaseBuilder(context, LocalDB.class).allowMainThreadQueries().build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        db.close();
    }

    @Test
    public void startScreenIsPinThenLoginThenIntroThenMain() {
        // A non-empty pinCode wins over the other two fields; an empty one with loginPage gives
        // login; no login page with an intro page gives intro; with none of them main opens.
        assertEquals("pin", run(data("\"abc\"", true, "\"page\"")).screen);
        assertEquals("login", run(data("\"\"", true, "\"page\"")).screen);
        assertEquals("intro", run(data("null", false, "\"page\"")).screen);
        FakeView main = run(data("\"\"", false, "null"));
        assertEquals("main", main.screen);
        assertEquals("Obec Lhota", main.appData.getName());
    }

    @Test
    public void failedDownloadFallsBackToStoredDataAndASuccessfulOneReplacesIt() {
        // An answer without data and nothing stored yet: the user is told, not shown an empty app
        assertEquals("no data", run("null").screen);

        // The stored copy has loginPage true, so a fallback is told from fresh data by the screen
        // it opens.
        db.appDataDao().insert(TestSupport.GSON.fromJson(data("\"\"", true, "null"), AppData.class));

        // With null the server fails the download and the presenter falls back to the stored row.
        FakeView fallback = run(null);
        assertEquals("login", fallback.screen);
        assertEquals("Obec Lhota", fallback.appData.getName());

        FakeView fresh = run(TestSupport.appDataJson().replace("Obec Lhota", "Obec Lhota 2"));
        assertEquals("main", fresh.screen);
        // The successful download replaced the stored row for app 1, seen by the changed name.
        assertEquals("Obec Lhota 2", db.appDataDao().get(1).getName());
    }

    @Test
    public void aFailedImageOrSaveStillStartsTheApp() {
        // A background image path the server cannot serve makes the image download fail, yet main
        // still opens.
        assertEquals("main", run(TestSupport.appDataJson().replace("images/background.png", "images/missing.png")).screen);

        db.appDataDao().insert(TestSupport.appData());
        // The trigger aborts every insert into app_data; the fresh data still reaches the view
        // while the stored row keeps the old name.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "CREATE TRIGGER no_space BEFORE INSERT ON app_data BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        FakeView fresh = run(TestSupport.appDataJson().replace("Obec Lhota", "Obec Lhota 2"));
        assertEquals("main", fresh.screen);
        assertEquals("Obec Lhota 2", fresh.appData.getName());
        assertEquals("Obec Lhota", db.appDataDao().get(1).getName());
    }

    @Test
    public void loginAtStartOpensMainUnlessRefusedOnline() {
        FakeView view = new FakeView();
        // One presenter serves all four logins; login resets the view's screen before each.
        LoadingPresenter presenter = new LoadingPresenter(view, prefs(), db, context.getFilesDir());
        AppData appData = TestSupport.appData();

        assertEquals("login error", login(presenter, view, "spatne", appData));
        assertEquals("main", login(presenter, view, "heslo123", appData));
        // With the server offline, a view that reports being online gets the login error, while
        // one reporting offline still opens main.
        answers.offline = true;
        assertEquals("login error", login(presenter, view, "heslo123", appData));
        view.online = false;
        assertEquals("main", login(presenter, view, "heslo123", appData));
    }

    private String login(LoadingPresenter presenter, FakeView view, String password, AppData appData) {
        view.screen = null;
        presenter.login("jan.novak@example.com", password, appData);
        TestSupport.idleUntil(() -> view.screen != null);
        return view.screen;
    }

    /** Runs the presenter for app 1 against the server's answer (null: the download fails). */
    private FakeView run(String appDataJson) {
        answers.appDataJson = appDataJson;
        FakeView view = new FakeView();
        presenter = new LoadingPresenter(view, prefs(), db, context.getFilesDir());
        presenter.run(1, null);
        TestSupport.idleUntil(() -> view.screen != null);
        return view;
    }

    private SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance(context);
    }

    /**
     * Rewrites three fields of the sample JSON by exact text, so the sample must contain them with
     * exactly this spacing or a replace changes nothing.
     */
    private static String data(String pinCode, boolean loginPage, String introPage) {
        return TestSupport.appDataJson()
                .replace("\"pinCode\": \"\"", "\"pinCode\": " + pinCode)
                .replace("\"loginPage\": false", "\"loginPage\": " + loginPage)
                .replace("\"customIntroPage\": null", "\"customIntroPage\": " + introPage);
    }
}
