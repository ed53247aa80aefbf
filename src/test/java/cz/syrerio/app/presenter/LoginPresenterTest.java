/*
 * Drives the real LoginPresenter with a FakeView that records each view call as a string, against
 * a MockWebServer for outcomes that reach the network. Each login builds a fresh view and
 * presenter, logs in for app 1 and polls until the view holds at least the expected number of
 * calls, so the asserted list is the ordered trace. The last test calls AppManagerRemoteRepo
 * directly to check how the app list request is encoded.
 */
package cz.syrerio.app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.syrerio.app.R;
import cz.syrerio.app.TestSupport;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** LoginPresenter's validation (order of checks, error ids) and how it reports the server's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private MockWebServer server;
    private SharedPreferencesManager prefs;

    /** Records the presenter's calls in order. */
    private static class FakeView implements ILoginView {
        final List<String> calls = new ArrayList<>();
        boolean online = true;

        @Override public void clearErrors() { calls.add("clear"); }
        /**
         * progress true and false bracket a request, so their presence shows the server was
         * contacted.
         */
        @Override public void showProgress(boolean value) { calls.add("progress " + value); }
        @Override public boolean isOnline() { return online; }
        @Override public void onEmailError(int id) { calls.add("email " + id); }
        @Override public void onPasswordError(int id) { calls.add("password " + id); }
        @Override public void onGeneralError(int id) { calls.add("general " + id); }
        @Override public void onLoginError(String message) { calls.add("error " + message); }
        @Override public void onLoginSuccess() { calls.add("success"); }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startServer();
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void validationChecksPasswordThenEmailThenTheAtSign() {
        // With both fields empty all three errors come, password first, the empty email counting
        // as invalid too.
        assertEquals(Arrays.asList("clear", "password " + R.string.login_missing_password,
                "email " + R.string.login_missing_email, "email " + R.string.login_invalid_email), login("", ""));
        // An email without an @ fails only the invalid-email check.
        assertEquals(Arrays.asList("clear", "email " + R.string.login_invalid_email), login("jan.novak", "heslo"));
        assertEquals(Arrays.asList("clear", "password " + R.string.login_missing_password), login("jan@novak", ""));
        // No validation failure reaches the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverOutcomesBecomeMessages() throws Exception {
        // success false with a null error yields the general message; a named error is passed on
        // as text.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"data\":null,\"error\":null}"));
        // Four calls: clear, progress on, progress off and the outcome.
        assertEquals(Arrays.asList("clear", "progress true", "progress false", "general " + R.string.login_general_error),
                login("jan@novak", "heslo", 4));

        server.enqueue(TestSupport.refused("Nesprávné heslo"));
        assertEquals(Arrays.asList("clear", "progress true", "progress false", "error Nesprávné heslo"),
                login("jan@novak", "heslo", 4));

        // With the server down the request cannot connect and gives the connection error; a view
        // reporting offline gives the network error instead. Only the fourth call is compared.
        server.shutdown();
        assertEquals("general " + R.string.login_connection_error, login("jan@novak", "heslo", 4).get(3));
        FakeView offline = new FakeView();
        offline.online = false;
        assertEquals("general " + R.string.login_network_error, login(offline, "jan@novak", "heslo", 4).get(3));
        // None of these failures leaves the user logged in.
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void appListSendsThePasswordInTheBodyNotTheUrl() throws Exception {
        server.enqueue(TestSupport.ok("{\"admin\":false,\"apps\":[]}"));
        new AppManagerRemoteRepo().getAppList("jan@novak", "heslo").blockingFirst();
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /user/app-list", request.getMethod() + " " + request.getPath());
        // Form encoding turns the @ into %40.
        assertEquals("email=jan%40novak&password=heslo", request.getBody().readUtf8());
    }

    private List<String> login(String email, String password) {
        // With 0 calls the wait ends after a single main-looper idle, which works only for
        // outcomes that need no server answer.
        return login(new FakeView(), email, password, 0);
    }

    private List<String> login(String email, String password, int calls) {
        return login(new FakeView(), email, password, calls);
    }

    /** Logs in through a new presenter and waits for the given number of calls. */
    private List<String> login(FakeView view, String email, String password, int calls) {
        new LoginPresenter(view, prefs).login(1, email, password);
        TestSupport.idleUntil(() -> view.calls.size() >= calls);
        return view.calls;
    }
}
