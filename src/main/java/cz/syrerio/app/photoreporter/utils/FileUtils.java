package cz.syrerio.app.photoreporter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves picked image URIs to file paths.
 */
public final class FileUtils {

    /**
     * The file path behind a picked image: a file URI's own path, or the media store's DATA
     * column for a content URI. Null when the storage gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        // Schemes are compared ignoring case.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // try-with-resources skips closing a null cursor and closes a real one on every return
            // path.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the provider has no DATA column; that case
                    // falls through to null.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            }
        }
        return null;
    }
}
