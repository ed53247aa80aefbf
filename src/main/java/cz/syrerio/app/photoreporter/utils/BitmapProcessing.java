package cz.syrerio.app.photoreporter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import cz.syrerio.app.photoreporter.model.Report;

/**
 * Draws the image that is written to a report's file.
 */
public final class BitmapProcessing {

    private static final int MAX_SIDE = 1920;

    /**
     * Returns a new bitmap for the report file: the report's photo scaled down so its longer side
     * is at most 1920 px, with the report's date and address in white on a dark band at the
     * bottom. The report's own bitmap is left untouched, so the caller may recycle the result.
     */
    public static Bitmap process(Context context, Report report) {
        // The report must already hold a photo; nothing here handles its absence.
        Bitmap photo = report.getBitmap();
        // Only scales down. A 4000×3000 photo gets scale 0.48 and becomes 1920×1440, while a
        // 1280×720 photo keeps scale 1.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(photo.getWidth(), photo.getHeight()));
        int width = Math.round(photo.getWidth() * scale);
        int height = Math.round(photo.getHeight() * scale);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // A null source rect draws the whole photo. The filter flag smooths the down-scaling.
        canvas.drawBitmap(photo, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // 36 px on a 1080 px wide photo.
        textPaint.setTextSize(Math.min(width, height) / 30f);
        // Half the text size, e.g. 24 px when the text is 48 px on a 1920×1440 result.
        float padding = textPaint.getTextSize() / 2;
        float lineHeight = textPaint.getFontSpacing();

        String[] lines = {report.getFormattedDate(),
                TextUtils.ellipsize(report.getAddress(), textPaint, width - 2 * padding, TextUtils.TruncateAt.END).toString()};
        // The band is one line height per line plus padding above and below.
        float bandTop = height - lines.length * lineHeight - 2 * padding;

        Paint bandPaint = new Paint();
        bandPaint.setColor(Color.argb(160, 0, 0, 0));
        canvas.drawRect(0, bandTop, width, height, bandPaint);

        // ascent() is negative, so subtracting it puts the top of the first line padding below
        // bandTop.
        float baseline = bandTop + padding - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, padding, baseline, textPaint);
            baseline += lineHeight;
        }
        return result;
    }
}
