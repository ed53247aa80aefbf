package cz.syrerio.app.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import timber.log.Timber;

public final class ColorUtils {

    public static int parseColor(String color) {
        return parseColorDefault(color, Color.BLACK);
    }

    /**
     * A missing leading "#" is added, so "FF0000" and "#FF0000" both parse; null or unparseable
     * input logs and returns def instead of throwing.
     */
    public static int parseColorDefault(String color, int def) {
        if (color == null) {
            return def;
        }

        try {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            return def;
        }
    }

    @ColorInt
    public static int getColorWithAlpha(String color, float ratio) {
        return getColorWithAlpha(parseColor(color), ratio);
    }

    @ColorInt
    public static int getColorWithAlpha(@ColorInt int primaryColor, float ratio) {
        // Only the alpha channel is scaled; RGB stay as they are. Example: alpha 200 with ratio
        // 0.5 gives alpha 100. A ratio above 1 can push alpha past 255.
        return Color.argb(Math.round(Color.alpha(primaryColor) * ratio), Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
    }

    /**
     * Determine if a color is dark or not (NOTE: this algorithm does not
     * account well for semi-transparent colors).
     *
     * @param color the color to check
     * @return true if the color is dark
     */
    public static boolean isColorDark(int color) {
        // Weighted luminance in 0..1 turned into darkness; pure white gives 0, pure black gives 1.
        // Alpha is ignored entirely.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5 ? false : true;
    }

    /**
     * Merge Two Colors Considering Their Alpha Channel.
     * This method takes a foreground and background color as input, applies
     * the alpha (A) channel values to each color, merges the results, and
     * then returns the merged color value.
     *
     * @param colorBackground The color that is used as the background.
     * @param colorForeground The color that is used as the foreground.
     * @return int The resulting color.
     */
    public static int mergeColors(int colorBackground, int colorForeground) {
        // Foreground alpha as a fraction; background alpha is reduced by what the foreground
        // already covers (source-over).
        double a2_d = ((double) (colorForeground >> 24 & 255)) / 255d;
        double a1_d = ((double) (colorBackground >> 24 & 255)) / 255d * (1 - a2_d);

        // alpha
        double a_d = a2_d + a1_d;
        // If both alphas are 0, a_d is 0 and these divisions give NaN, which casts to 0, so the
        // result is fully transparent black.
        a1_d /= a_d;
        a2_d /= a_d;

        // Masking with 255 keeps each channel in one byte before shifting into the packed ARGB
        // int.
        int a = ((int) (a_d * 255d)) & 255;

        double r = (double) (colorBackground >> 16 & 255) * a1_d + (double) (colorForeground >> 16 & 255) * a2_d;
        double g = (double) (colorBackground >> 8 & 255) * a1_d + (double) (colorForeground >> 8 & 255) * a2_d;
        double b = (double) (colorBackground & 255) * a1_d + (double) (colorForeground & 255) * a2_d;

        int iR = ((int) r) & 255;
        int iG = ((int) g) & 255;
        int iB = ((int) b) & 255;

        return a << 24 | iR << 16 | iG << 8 | iB << 0;
    }
}
