/*
 * Runs the app's start flow under Robolectric against a MockWebServer that the nested Server
 * dispatcher answers. Each test starts one of the start activities, then checks the next started
 * Intent, the shown dialog's message, the stored Room row, the image files or the preferences. The
 * Server instance is a field, so a test can switch it offline, swap its appDataJson or read its
 * recorded requests while the activities talk to it. setUp resets the singletons, saves the
 * default Locale and starts the server, and tearDown shuts the server down and puts the saved
 * Locale back.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.LauncherActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.PinCodeActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;
import cz.syrerio.app.view.fragment.SettingsFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The start: launcher and loading, offline start, PIN gate, login, language choice and change. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * There is one dispatcher per test instance, and tests change what the server answers by
     * writing its public fields.
     */
    private final Server answers = new Server();
    private MockWebServer server;
    /**
     * The default Locale is captured in setUp and restored in tearDown, so a test that changes it
     * leaves the next test unaffected.
     */
    private Locale locale;

    /**
     * Plays the app's server (shared with the other start tests): app data (HTTP 500 while appDataJson is null),
     * a small PNG for every image, a login accepting one password; offline drops every connection.
     */
    public static class Server extends Dispatcher {
        /**
         * The path is relative, so it resolves against the test run's working directory, and the
         * file is read again for each image request.
         */
        private static final String PNG = "stubs/server/data/files/images/logo.png";
        /**
         * These fields are volatile because dispatch runs on MockWebServer threads while the test
         * thread writes them; a null appDataJson turns the app-data endpoint into an HTTP 500.
         */
        public volatile String appDataJson = TestSupport.appDataJson();
        public volatile boolean offline;
        /**
         * Each entry is the path, a space and the body, e.g. "/statistics/new-app-install
         * app-code=1"; the copy-on-write list lets server threads append while the test thread
         * reads.
         */
        public final List<String> requests = new CopyOnWriteArrayList<>();

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            // The body is read before any branch, so every request is recorded, offline ones
            // included.
            String body = request.getBody().readUtf8();
            requests.add(path + " " + body);
            if (offline) {
                // offline is checked first, so it overrides every path below, and the connection
                // drops before any response is sent.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            } else if (path.startsWith("/app/app-data")) {
                return appDataJson == null ? new MockResponse().setResponseCode(500) : TestSupport.ok(appDataJson);
            } else if (path.startsWith("/images/missing")) {
                // This branch must stay ahead of the general /images/ branch, or a missing image
                // would get the PNG.
                return new MockResponse().setResponseCode(404);
            } else if (path.startsWith("/images/")) {
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get(PNG))));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            } else if (path.startsWith("/user/login") && !body.contains("password=heslo123")) {
                return TestSupport.refused("Nesprávné heslo");
            }
            // Any path not matched above, e.g. the install statistics call, gets this generic
            // success body.
            return TestSupport.ok("{\"message\":\"ok\"}");
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        locale = Locale.getDefault();
        server = TestSupport.startServer();
        // The dispatcher is set right after the server starts, before any test code can send a
        // request.
        server.setDispatcher(answers);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Locale.setDefault(locale);
    }

    @Test
    public void launcherLoadsTheDataStoresItAndOpensMain() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher is expected to hand over to LoadingActivity, which is kept here for its
        // files directory.
        Activity loading = TestSupport.startNext();
        assertTrue(loading instanceof LoadingActivity);

        Intent main = awaitNext();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Obec Lhota", ((AppData) main.getSerializableExtra("app_data")).getName());
        // The row with id 1 is read off the main thread and compared by its Gson JSON, so every
        // serialized field must equal the sample's.
        AppData stored = offMain(() -> SyrerioApp.getInstance().getLocalDB().appDataDao().get(1));
        assertEquals(TestSupport.GSON.toJson(TestSupport.appData()), TestSupport.GSON.toJson(stored));
        // Each image name keeps its relative path, e.g. "images/a.png" must exist as a non-empty
        // file at filesDir/images/a.png.
        for (String image : imageNames()) {
            assertTrue(image, new File(loading.getFilesDir(), image).length() > 0);
        }
        // The very first start reports the install.
        TestSupport.idleUntil(() -> answers.requests.contains("/statistics/new-app-install app-code=1"));
    }

    @Test
    public void offlineStartShowsTheNoDataDialogOrFallsBackToStoredData() throws Exception {
        // Offline is set before loading starts, so both app data and images fail from the first
        // request.
        answers.offline = true;
        LoadingActivity loading = startLoading(1);
        TestSupport.idleUntil(() -> dialogMessage(loading) != null);
        assertEquals(loading.getString(R.string.loading_no_data_error), dialogMessage(loading));
        // While the no-data dialog is up, no further activity has been started.
        assertNull(TestSupport.nextStarted());

        // Data and images of an earlier start are used.
        AppData appData = TestSupport.appData();
        // The sample row is inserted off the main thread, and every named image gets a one-byte
        // file, so the second offline start finds both.
        offMain(() -> {
            SyrerioApp.getInstance().getLocalDB().appDataDao().insert(appData);
            return null;
        });
        for (String image : imageNames()) {
            File file = new File(loading.getFilesDir(), image);
            // The names contain the images/ folder, so it is created before writing.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
        }
        // This second start uses the same app code 1 and the server is still offline.
        startLoading(1);
        Intent main = awaitNext();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Obec Lhota", ((AppData) main.getSerializableExtra("app_data")).getName());
    }

    @Test
    public void pinGateLetsInOnlyTheRightPin() throws Exception {
        String hash = SecurityUtils.getPinCodeHash("1234");
        // This relies on the sample JSON containing exactly "pinCode": "" with that spacing; if it
        // does not, replace changes nothing and the PIN screen is not expected.
        answers.appDataJson = TestSupport.appDataJson().replace("\"pinCode\": \"\"", "\"pinCode\": \"" + hash + "\"");
        startLoading(1);
        PinCodeActivity pin = (PinCodeActivity) TestSupport.startNext();
        EditText field = pin.findViewById(R.id.pin_code);
        Button button = pin.findViewById(R.id.pin_code_btn);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(pin);

        // A wrong PIN shows the wrong-PIN dialog, clears the field, leaves the button disabled,
        // stores no hash and starts nothing.
        field.setText("9999");
        button.performClick();
        TestSupport.idleUntil(() -> dialogMessage(pin) != null);
        assertEquals(pin.getString(R.string.pin_code_wrong), dialogMessage(pin));
        assertEquals("", field.getText().toString());
        assertFalse(button.isEnabled());
        assertNull(prefs.getPinCodeHash());
        assertNull(TestSupport.nextStarted());

        // The right PIN starts MainActivity at once, with no waiting, carrying app_data, and
        // stores the hash in the preferences.
        field.setText("1234");
        button.performClick();
        Intent main = TestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra("app_data"));
        assertEquals(hash, prefs.getPinCodeHash());
    }

    @Test
    public void loginChecksTheFieldsShowsARefusalAndStoresTheCredentials() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("app_data", TestSupport.appData());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextInputLayout emailLayout = login.findViewById(R.id.login_email_layout);
        TextInputLayout passwordLayout = login.findViewById(R.id.login_password_layout);
        EditText email = login.findViewById(R.id.login_email);
        EditText password = login.findViewById(R.id.login_password);
        Button button = login.findViewById(R.id.login_button);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(login);

        // With both fields empty, both layouts show their errors.
        button.performClick();
        assertEquals(login.getString(R.string.login_invalid_email), String.valueOf(emailLayout.getError()));
        assertEquals(login.getString(R.string.login_missing_password), String.valueOf(passwordLayout.getError()));

        // An email without '@' keeps the email error but clears the password error, and no request
        // reaches the server.
        email.setText("jan.novak");
        password.setText("heslo123");
        button.performClick();
        assertEquals(login.getString(R.string.login_invalid_email), String.valueOf(emailLayout.getError()));
        assertNull(passwordLayout.getError());
        assertEquals(0, server.getRequestCount());

        // Valid fields with a wrong password reach the server, and its refusal message appears in
        // the dialog.
        email.setText("jan.novak@example.com");
        password.setText("spatne");
        button.performClick();
        TestSupport.idleUntil(() -> dialogMessage(login) != null);
        assertEquals("Nesprávné heslo", dialogMessage(login));
        assertFalse(prefs.isLoggedIn());
        // The form body encodes '@' as %40, and this login is the first request the server
        // recorded.
        assertTrue(answers.requests.get(0).startsWith("/user/login app-code=1&email=jan.novak%40example.com"));

        // With the accepted password the credentials are stored and MainActivity follows.
        password.setText("heslo123");
        button.performClick();
        Intent main = awaitNext();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("jan.novak@example.com", prefs.getLoggedInEmail());
        assertEquals("heslo123", prefs.getLoggedInPassword());
    }

    @Test
    public void settingsLanguageRowLeadsToTheChoiceWhichStartsThatLanguage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(ThemedActivity.EXTRA_THEME, new Theme(TestSupport.appData()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        Preference row = fragment.findPreference(settings.getString(R.string.preference_change_language_key));
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(settings);

        // With no multi-language list stored, clicking the row starts nothing.
        row.performClick();
        assertNull(TestSupport.nextStarted());

        // With two languages stored, the click opens ChooseLanguageActivity with one grid cell per
        // language.
        prefs.setMultiLanguage(new ArrayList<>(Arrays.asList(
                new AppLanguage(1, Language.CS), new AppLanguage(2, Language.EN))));
        row.performClick();
        ChooseLanguageActivity choose = (ChooseLanguageActivity) TestSupport.startNext();
        GridView grid = choose.findViewById(R.id.choose_language_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Each flag fits its grid cell whole
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup cell = (ViewGroup) grid.getChildAt(0);
        View flag = cell.findViewById(R.id.item_language_image);
        assertTrue(flag.getLeft() >= cell.getPaddingLeft() && flag.getRight() <= cell.getWidth() - cell.getPaddingRight());

        // getView(1) builds a fresh view for the second item, EN, and its flag is clicked; the
        // expected Intent restarts loading with that language's app code 2 and clears the task.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_language_image).performClick();
        Intent loading = TestSupport.nextStarted();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(2, loading.getIntExtra("app_code", -1));
        assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After the choice, the stored language reads EN.
        assertEquals(Language.EN, prefs.getAppLanguage("CS"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void languageChangeAfterAnAppOverTheIntentLimitShowsTheNewApp() throws Exception {
        JsonObject json = TestSupport.GSON.fromJson(TestSupport.appDataJson(), JsonObject.class);
        // Padding css with MAX_APP_DATA_SIZE characters pushes the app data past that limit, so
        // the main Intent is expected to carry no app_data extra.
        json.addProperty("css", "x".repeat(AppConst.MAX_APP_DATA_SIZE));
        answers.appDataJson = json.toString();
        startLoading(1);
        assertNull(awaitNext().getSerializableExtra("app_data"));

        // The other language's app is small enough for the Intent
        json.addProperty("css", "");
        json.addProperty("name", "Village Lhota");
        answers.appDataJson = json.toString();
        startLoading(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitNext()).setup().get();
        assertEquals("Village Lhota", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** LoadingActivity as BaseActivity starts it for a known install. */
    private static LoadingActivity startLoading(int appCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("app_code", appCode).putExtra("i_am_new", -1);
        // The activity is returned after setup, so tests can look up its dialog or files
        // directory.
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    private static Intent awaitNext() {
        // A one-element array lets the lambda store the Intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = TestSupport.nextStarted()) != null);
        return next[0];
    }

    /**
     * Returns null while no dialog with the tag "fragment_dialog" is shown, otherwise that
     * dialog's message argument.
     */
    private static String dialogMessage(FragmentActivity activity) {
        SyrerioDialogFragment dialog = (SyrerioDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_dialog");
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    /** Every image the sample data names. */
    private static List<String> imageNames() {
        List<String> names = new ArrayList<>();
        // Matches "images/" followed by word characters, dots or hyphens, e.g. "images/logo-2.png"
        // inside a longer URL; repeated names are kept.
        Matcher matcher = Pattern.compile("images/[\\w.-]+").matcher(TestSupport.appDataJson());
        while (matcher.find()) {
            names.add(matcher.group());
        }
        return names;
    }

    /** Room refuses queries on the main thread, which is the test's thread. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        // get blocks the test thread until the new thread finishes and rethrows a failure of the
        // query wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        return task.get();
    }
}
