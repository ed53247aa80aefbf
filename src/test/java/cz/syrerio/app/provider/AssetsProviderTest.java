package cz.syrerio.app.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import cz.syrerio.app.SyrerioApp;

/** AssetsProvider as the app shares an asset: content://<applicationId>/<asset path>, through the manifest's provider. */
@RunWith(RobolectricTestRunner.class)
public class AssetsProviderTest {

    private static Uri asset(String path) {
        return Uri.parse("content://" + SyrerioApp.getInstance().getApplicationId() + "/" + path);
    }

    @Test
    public void servesAnAssetsNameSizeTypeAndBytesByItsPath() throws Exception {
        byte[] expected = Files.readAllBytes(Paths.get("src/main/assets/icons/ic_voucher.png"));
        ContentResolver resolver = SyrerioApp.getInstance().getContentResolver();
        Uri uri = asset("icons/ic_voucher.png");

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("ic_voucher.png", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            assertArrayEquals(new String[]{OpenableColumns.SIZE}, cursor.getColumnNames());
        }

        assertEquals("image/png", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(expected, readAll(in));
        }
    }

    @Test
    public void missingAssetOrUnknownTypeDoesNotFail() throws Exception {
        ContentResolver resolver = SyrerioApp.getInstance().getContentResolver();
        Uri missing = asset("icons/missing.png");

        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.png", cursor.getString(0));
            assertEquals(0, cursor.getLong(1));
        }
        assertNull(resolver.openInputStream(missing));
        assertEquals("application/octet-stream", resolver.getType(asset("icons/readme")));
        assertEquals("application/octet-stream", resolver.getType(asset("icons/data.unknownext")));
    }

        private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
