/*
 * Exposes files from the app's assets as read-only content, with the URI path taken as the asset
 * path. openAssetFile returns a file descriptor, query answers the display name and size in one
 * row, and getType guesses a MIME type from the file extension. All three share getRelativePath to
 * turn a URI into an asset path. Insert, update and delete change nothing.
 */
package cz.syrerio.app.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AssetsProvider extends ContentProvider {

    private static final String COLUMN_DISPLAY_NAME = OpenableColumns.DISPLAY_NAME;
    private static final String COLUMN_SIZE = OpenableColumns.SIZE;

    private static final String[] COLUMNS = {COLUMN_DISPLAY_NAME, COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (getContext() != null) {
            AssetManager am = getContext().getAssets();
            String path = getRelativePath(uri);
            if (path == null) {
                throw new FileNotFoundException();
            } else {
                try {
                    return am.openFd(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String stringColumns[];
        Object objectValues[];
        int i;

        // Without a projection both supported columns are returned.
        if (projection == null) {
            projection = COLUMNS;
        }

        // Stays 0 when the asset cannot be opened, so an unreadable asset still answers with size
        // 0.
        long size = 0;
        if (getContext() != null) {
            AssetManager am = getContext().getAssets();
            String path = getRelativePath(uri);
            if (path != null) {
                try {
                    AssetFileDescriptor fd = am.openFd(path);
                    size = fd.getLength();
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        stringColumns = new String[projection.length];
        objectValues = new Object[projection.length];
        i = 0;
        // Only the display name and size columns are filled; for a path ending in "guide.pdf" and
        // a 2048-byte asset the single row is ("guide.pdf", 2048).
        for (String col : projection) {
            if (COLUMN_DISPLAY_NAME.equals(col)) {
                stringColumns[i] = COLUMN_DISPLAY_NAME;
                objectValues[i++] = uri.getLastPathSegment();
            } else if (COLUMN_SIZE.equals(col)) {
                stringColumns[i] = COLUMN_SIZE;
                objectValues[i++] = size;
            }
        }

        MatrixCursor cursor = new MatrixCursor(stringColumns, 1);
        cursor.addRow(objectValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Uses the text after the last dot: "map.tar.gz" gives "gz", "menu.pdf" gives
        // "application/pdf". A name without a dot or an unknown extension gives
        // "application/octet-stream".
        String path = uri.getLastPathSegment();
        if (path != null) {
            int theDotIndex = path.lastIndexOf('.');
            if (theDotIndex >= 0) {
                String extension = path.substring(theDotIndex + 1);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime != null) {
                    return mime;
                }
            }
        }
        return "application/octet-stream";
    }

    private String getRelativePath(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        // Removes one leading slash because AssetManager paths are relative.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
