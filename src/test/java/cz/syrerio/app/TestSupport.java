package cz.syrerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.ad.AdChecker;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Shared test helpers: the sample app data, the mock server setting and the host's part of starting activities. */
public final class TestSupport {

    /**
     * Parses dates with the app's own ApiClient format, so stub JSON and the app's client read
     * dates the same way.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat(ApiClient.DATE_FORMAT).create();

    private TestSupport() {
    }

    /** The singletons outlive a test: fresh preferences, closed ads and extras for each. */
    public static void resetSingletons() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[]{SharedPreferencesManager.class, AdChecker.class, ExtendedDataHolder.class}) {
            // Each listed class must keep a static field named exactly "instance", or this throws
            // NoSuchFieldException.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the static field makes the next getInstance build a new object, so no test
            // sees another test's state.
            instance.set(null, null);
        }
    }

    /** The sample app's data (stubs/server/data/app/1.json) as JSON. */
    public static String appDataJson() {
        try {
            // The path is relative to the working directory the tests run in.
            return new String(Files.readAllBytes(Paths.get("stubs/server/data/app/1.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AppData appData() {
        return GSON.fromJson(appDataJson(), AppData.class);
    }

    /** A server answer in the ApiResponse shape. */
    public static MockResponse ok(String dataJson) {
        // dataJson is inserted unquoted, so it must itself be valid JSON; "null" gives an answer
        // without data.
        return new MockResponse().setBody("{\"success\":true,\"data\":" + dataJson + ",\"error\":null}");
    }

    public static MockResponse refused(String error) {
        // The error text is not escaped, so a quote or backslash in it breaks the JSON body.
        return new MockResponse().setBody("{\"success\":false,\"data\":null,\"error\":\"" + error + "\"}");
    }

    /** Starts a mock server and points the app's hosts at it (the syrerio.server setting). */
    public static MockWebServer startServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        // Set only after start, because the port is known only then.
        System.setProperty("syrerio.server", server.url("/").toString());
        return server;
    }

    /** Idles the main looper until the condition holds, letting background threads work in between. */
    public static void idleUntil(BooleanSupplier condition) {
        // A 20 s limit. The condition is checked after each idle, so one that already holds costs
        // a single idle.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause lets network and background threads run between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked for, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to ask for an activity, then starts it as the host would. */
    @SuppressWarnings("unchecked")
    public static Activity startNext() throws ClassNotFoundException {
        // An array, because the lambda can only capture effectively final locals.
        // getNextStartedActivity hands each intent out once, so the first non-null one must be
        // kept.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }
}
