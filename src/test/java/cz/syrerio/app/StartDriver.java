package cz.syrerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.syrerio.app.view.activity.LauncherActivity;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.PinCodeActivity;

/**
 * The host's part of the start command (README): launches the launcher under Robolectric, starts each
 * activity the app asks for until the main, PIN or login screen is up, and prints what is on it.
 * Not part of the default test run; run it with -Dtest=StartDriver and -Dsyrerio.server=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Every activity that is not the main, PIN or login screen, such as loading or the
        // language choice, is only a step on the way, so the next requested activity is started
        // until one of those three is up.
        while (!(activity instanceof MainActivity || activity instanceof PinCodeActivity
                || activity instanceof LoginActivity)) {
            activity = TestSupport.startNext();
            System.out.println("started: " + activity.getClass().getSimpleName());
        }
        // Runs the work posted to the main thread before the screen is read, so the printed title
        // and drawer are what the user would see.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        TextView title = activity.findViewById(R.id.toolbar_title);
        System.out.println("toolbar title: " + (title == null ? "-" : title.getText()));
        View drawer = activity.findViewById(R.id.material_drawer_recycler_view);
        if (drawer != null) {
            StringBuilder items = new StringBuilder();
            collectTexts(drawer, items);
            System.out.println("drawer items:" + items);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Only visible, non-empty TextViews are listed, but visibility is not checked on groups,
        // so text inside a hidden group is still walked and printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
