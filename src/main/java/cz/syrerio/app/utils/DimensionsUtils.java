/*
 * Converts dp to pixels by the screen density, rounded to the nearest pixel.
 */
package cz.syrerio.app.utils;

import android.content.Context;

public final class DimensionsUtils {

    public static int pxFromDp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
