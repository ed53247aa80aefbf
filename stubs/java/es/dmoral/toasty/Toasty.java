// Stand-in for the Toasty library (com.github.GrenderG:Toasty, not served by the registry).
// Here info(...) builds a plain Android Toast with the message; the caller shows it.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public final class Toasty {

    private Toasty() {
    }

    public static Toast info(Context context, @StringRes int message) {
        return info(context, context.getString(message), Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
