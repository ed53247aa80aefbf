/*
 * Drives the real MainActivity and VoucherActivity under Robolectric against a MockWebServer,
 * covering the voucher list, using a voucher and the contact form. setUp clears the singletons and
 * starts the server. It installs a dispatcher that answers image paths with 404 and everything
 * else from the queue, then builds MainActivity with the sample app data. Each test enqueues the
 * API answer it expects before the tap that triggers the request. The helpers read the shown
 * dialog fragment by its tag, answer it, pull recorded requests by path and search the view tree
 * by text. The last test checks that a form left while its request is pending becomes collectable.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.VoucherActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Vouchers (list without used ones, use with right and wrong code) and the form (required field, sent message). */
@RunWith(RobolectricTestRunner.class)
public class VouchersAndFormTest {

    /**
     * Created by startServer in setUp, which also sets the system property the app reads for its
     * hosts, so it must exist before MainActivity is built; shut down in tearDown.
     */
    private MockWebServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Singletons left from a previous test would carry its preferences, such as used voucher
        // ids, into this one, so they are cleared before the activity first reads them.
        TestSupport.resetSingletons();
        server = TestSupport.startServer();
        // Queued answers go to the API; the images the screens load get a 404
        QueueDispatcher dispatcher = new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Image requests bypass the queue so they never consume the API answers a test
                // enqueued; otherwise an image load could take the voucher or form answer.
                return request.getPath().startsWith("/images/") ? new MockResponse().setResponseCode(404) : super.dispatch(request);
            }
        };
        // With fail-fast, a request that finds the queue empty gets an immediate error response
        // instead of blocking until shutdown.
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        // The parsed sample data goes in as the app_data extra, so the activity starts without any
        // download.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("app_data", TestSupport.appData());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs main-looper work due within 500 ms of simulated time, enough for dialogs and fragment
     * transactions posted by a click; it does not wait for background threads, which
     * TestSupport.idleUntil does.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The shown dialog's "title|message". */
    private static String dialogText(FragmentManager fm) {
        SyrerioDialogFragment dialog = (SyrerioDialogFragment) fm.findFragmentByTag("fragment_dialog");
        // A fragment that is being removed counts as no dialog, so a wait for the next dialog is
        // not satisfied by the one just dismissed.
        return dialog == null || dialog.isRemoving() ? null
                : dialog.requireArguments().getString("title") + "|" + dialog.requireArguments().getString("message");
    }

    /** Types the text (if the dialog asks for one) and taps the dialog's button. */
    private static void answerDialog(FragmentManager fm, String input) {
        // requireDialog throws if the fragment has no dialog, so callers idle after the tap that
        // opens one.
        AlertDialog dialog = (AlertDialog) ((SyrerioDialogFragment) fm.findFragmentByTag("fragment_dialog")).requireDialog();
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.input)).setText(input);
        }
        // Only the positive button is tapped; with input null the result dialogs are simply
        // confirmed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecordedRequest request(MockWebServer server, String path) throws InterruptedException {
        RecordedRequest request;
        // takeRequest blocks until a request arrives; requests on other paths, such as images, are
        // read and dropped until one with the prefix comes, so this hangs if that request is never
        // made.
        do {
            request = server.takeRequest();
        } while (!request.getPath().startsWith(path));
        return request;
    }

    private static View find(View view, String text) {
        // contentEquals compares with the CharSequence the TextView holds, which need not be a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void vouchersListsUnusedOnesAndUsesOneWithItsCode() throws Exception {
        String vouchers = new String(Files.readAllBytes(Paths.get("stubs/server/data/vouchers/1.json")), StandardCharsets.UTF_8);
        server.enqueue(TestSupport.ok("{\"vouchers\":" + vouchers + "}"));
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(main);
        // With voucher 1 marked used, only voucher 2 of the stub list is expected to be shown.
        prefs.addUsedVoucherId(1);

        // The drawer's Vouchers entry
        RecyclerView drawer = main.findViewById(R.id.material_drawer_recycler_view);
        // The Vouchers entry sits low in the drawer; scrolling to the end makes the RecyclerView
        // bind it so find can reach it.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        idle();
        View entry = find(drawer, main.getString(R.string.vouchers));
        // find returns the TextView inside the row; climbing to the drawer's direct child reaches
        // the row view whose click the drawer handles.
        while (entry.getParent() != drawer) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        idle();
        ListView list = main.findViewById(R.id.vouchers_list);
        // The list is filled only after the voucher request answers off the main thread, so this
        // polls the adapter instead of relying on a fixed idle.
        TestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, ((Voucher) list.getAdapter().getItem(0)).getId());

        // The click only records the intent; the test starts VoucherActivity itself with that
        // intent.
        list.getChildAt(0).performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(VoucherActivity.class.getName(), intent.getComponent().getClassName());
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        View use = activity.findViewById(R.id.voucher_use);

        server.enqueue(TestSupport.refused("[wrong-confirm-code]"));
        use.performClick();
        idle();
        // The use button opens a dialog asking for the confirm code; confirming it sends the
        // request.
        answerDialog(fm, "KAVA");
        TestSupport.idleUntil(() -> (activity.getString(R.string.voucher_error_title) + "|"
                + activity.getString(R.string.voucher_error_wrong_confirm_code)).equals(dialogText(fm)));
        // The code is sent form-encoded together with voucher id 2, and after a refusal the id
        // must not be stored as used.
        assertEquals("id=2&confirm-code=KAVA", request(server, "/app/use-voucher").getBody().readUtf8());
        assertFalse(prefs.getUsedVoucherIds().contains("2"));
        // Dismissing the error dialog frees the tag for the next code dialog.
        answerDialog(fm, null);

        server.enqueue(TestSupport.ok("{\"used\":true}"));
        use.performClick();
        idle();
        answerDialog(fm, "SLEVA10");
        TestSupport.idleUntil(() -> (activity.getString(R.string.voucher_success_title) + "|"
                + activity.getString(R.string.voucher_success_message)).equals(dialogText(fm)));
        // Used ids are kept as strings, hence contains with "2".
        assertTrue(prefs.getUsedVoucherIds().contains("2"));
        answerDialog(fm, null);
        assertEquals(View.GONE, use.getVisibility());
    }

    @Test
    public void formNamesMissingRequiredFieldThenSendsTheMessageAndResets() throws Exception {
        // Opens the section with id 70, which the sent body shows is the form section.
        main.onSearch(70, -1, null);
        idle();
        // The form's dialogs live in the child fragment manager of the fragment in main_container,
        // not in the activity's own manager.
        FragmentManager fm = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager();
        LinearLayout form = main.findViewById(R.id.form_container);
        View send = main.findViewById(R.id.form_send);

        send.performClick();
        idle();
        // An empty form reports the missing required field Jméno, with an empty title.
        assertEquals("|" + main.getString(R.string.form_error_required, "Jméno"), dialogText(fm));
        answerDialog(fm, null);

        // Form children are addressed by index: 1 the name, 3 a choice field opening a list
        // dialog, 4 the message, 5 a group of checkboxes; the field left untouched is sent empty,
        // as Věk shows.
        EditText name = ((TextInputLayout) form.getChildAt(1)).getEditText();
        name.setText("Jan Novák");
        ((TextInputLayout) form.getChildAt(3)).getEditText().performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking list position 1 gives Podnět in the sent body.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ((TextInputLayout) form.getChildAt(4)).getEditText().setText("Dobrý den");
        CheckBox sms = (CheckBox) find(form.getChildAt(5), "SMS upozornění");
        sms.setChecked(true);

        server.enqueue(TestSupport.ok("{\"message\":\"ok\"}"));
        send.performClick();
        TestSupport.idleUntil(() -> (main.getString(R.string.form_success) + "|").equals(dialogText(fm)));
        // The body is URL-decoded before comparing; the message is HTML with one paragraph per
        // field, its label in strong, and checked boxes listed by their text.
        String body = URLDecoder.decode(request(server, "/app/send-form").getBody().readUtf8(), "UTF-8");
        assertEquals("section-id=70&message=<p><strong>Jméno:</strong> Jan Novák</p><p><strong>Věk:</strong> </p>"
                + "<p><strong>Téma:</strong> Podnět</p><p><strong>Zpráva:</strong> Dobrý den</p>"
                + "<p><strong>Chci odebírat:</strong> SMS upozornění</p>", body);
        // After success the form is reset: text cleared and boxes unchecked.
        assertEquals("", name.getText().toString());
        assertFalse(sms.isChecked());
    }

    /** Fills the form's required fields, taps send and opens the first section before the server answers. */
    private WeakReference<Fragment> sendFormAndLeave() throws InterruptedException {
        main.onSearch(70, -1, null);
        idle();
        LinearLayout form = main.findViewById(R.id.form_container);
        // Children 1, 3 and 4 are the required fields, so filling them lets the send go through
        // validation.
        for (int required : new int[]{1, 3, 4}) {
            ((TextInputLayout) form.getChildAt(required)).getEditText().setText("Jan");
        }
        // NO_RESPONSE keeps the connection open without answering, so the request stays pending
        // until the client times out.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        main.findViewById(R.id.form_send).performClick();
        // Waiting for the recorded request ensures the form is left only after the request is in
        // flight.
        request(server, "/app/send-form");
        Fragment sent = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Opening section 10 replaces the form fragment in main_container.
        main.onSearch(10, -1, null);
        idle();
        return new WeakReference<>(sent);
    }

    @Test
    public void formLeftWhileSendingIsReleasedBeforeTheRequestTimesOut() throws Exception {
        WeakReference<Fragment> sent = sendFormAndLeave();
        // The unanswered request would time out after 10 s; the form must be let go well before
        long deadline = System.currentTimeMillis() + 5_000;
        // Collection is retried with idling in between because the fragment may become unreachable
        // only after main-looper teardown work; 5 s stays under the 10 s request timeout.
        while (sent.get() != null && System.currentTimeMillis() < deadline) {
            System.gc();
            idle();
            Thread.sleep(20);
        }
        assertNull(sent.get());
    }
}
