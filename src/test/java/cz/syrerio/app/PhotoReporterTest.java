/*
 * Robolectric tests for PhotoReporterActivity: a camera shot or a gallery pick becomes an e-mail
 * report, and a permission grant restarts the screen. Every test runs with NoAddressGeocoder,
 * whose lookup returns null. That forces the dialog path where the user types the address, and it
 * records which thread the lookup ran on. The helpers run in a fixed order that mirrors the
 * screen. startReporter grants the permissions, plants a GPS fix and dismisses the intro.
 * writeAddress waits for the position dialog and fills it. describe fills in the description and
 * unwraps the e-mail from the chooser. Each helper picks up ShadowAlertDialog's latest dialog, so
 * it must run only after the previous step has shown that dialog.
 */
package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;

/**
 * The photo reporter: camera shot (Robolectric's ShadowCamera), a fresh GPS fix (ShadowLocationManager),
 * or a gallery pick, address and description dialogs, the JPEG written to external storage and the e-mail chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoReporterTest.NoAddressGeocoder.class)
public class PhotoReporterTest {

    /** A geocoder with no backend: no list at all. It notes a lookup made on the main thread. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        /**
         * volatile because the lookup may run on a worker thread while the test thread reads these
         * flags.
         */
        static volatile boolean lookedUp;
        static volatile boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            lookedUp = true;
            // |= keeps the flag true once any lookup has run on the main looper, even if later
            // ones do not.
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // A null list, not an empty one, is what the activity must cope with here.
            return null;
        }
    }

    @Test
    public void photoWithLocationAddressAndDescriptionGoesToTheEmailChooser() throws Exception {
        AppData appData = TestSupport.appData();
        PhotoReporterActivity activity = startReporter(appData);
        activity.findViewById(R.id.buttonTakePicture).performClick();

        writeAddress(activity);

        // A blank description keeps the dialog open and sends nothing.
        AlertDialog descriptionDialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the description left blank, the positive button neither closes the dialog nor
        // starts an activity.
        descriptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(descriptionDialog.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        Intent email = describe(activity);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // The recipient is the mailto URI's scheme-specific part, and it must equal the address
        // passed in at start.
        assertEquals(appData.getPhotoReporterEmail(), email.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The class-typed getParcelableExtra overload is the Android 13 form of this call.
        Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        File photo = new File(stream.getPath());
        assertEquals("file", stream.getScheme());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoReporter"), photo.getParentFile());
        // The file name is IMG_, then 8 digits, an underscore, 6 digits and ".jpg".
        assertTrue(photo.getName(), photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // FF D8 is the JPEG start-of-image marker, so the saved file really is a JPEG.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The planted fix of 49.5 and 15.25 prints with six decimals, as 49.500000 and 15.250000.
        // The address line marks that the address was written by hand because the geocoder found
        // none. The date is checked only for the shape dd.dd.dddd dd:dd.
        assertTrue(text, text.matches("Description: Broken bench\n"
                + "Address \\(written by hand\\): Náves 1, Lhota\n"
                + "Position \\(lat, lon\\): 49\\.500000, 15\\.250000\n"
                + "Date: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        // The address was looked up, off the main thread.
        assertTrue(NoAddressGeocoder.lookedUp);
        // False here shows the lookup never ran on the main looper.
        assertFalse(NoAddressGeocoder.onMainThread);
    }

    @Test
    public void grantedPermissionsRestartTheScreenAndEachInstanceReleasesItsCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Only location is granted before the first start, so storage and camera are still missing
        // when onCreate asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PhotoReporterActivity first = Robolectric.buildActivity(PhotoReporterActivity.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Granted before the callback so that the restarted instance finds both permissions
        // already held.
        shadowOf(app).grantPermissions(asked);
        // 1 is the request for both permissions that onCreate makes.
        first.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(first.isFinishing());
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(PhotoReporterActivity.class.getName(), restart.getComponent().getClassName());
        // The finishing instance holds no camera that the new one would need.
        assertNull(ReflectionHelpers.getField(first, "mCamera"));

        ActivityController<PhotoReporterActivity> second = Robolectric.buildActivity(PhotoReporterActivity.class, restart).setup();
        assertFalse(second.get().isFinishing());
        // The camera taken here is the one whose release is checked once the lifecycle has run to
        // destroy.
        Camera camera = second.get().getCameraInstance();
        SurfaceView preview = second.get().findViewById(R.id.surfaceView);
        // Runs the second instance through pause, stop and destroy, in the order the system would
        // use.
        second.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        // Its preview is off the surface, so a late surface callback cannot touch the released camera.
        assertTrue(shadowOf(preview).getFakeSurfaceHolder().getCallbacks().isEmpty());
    }

    @Test
    public void galleryPickLeadsStraightToTheDialogsAndIsAttachedWhileACancelledPickChangesNothing() throws Exception {
        PhotoReporterActivity activity = startReporter(TestSupport.appData());
        activity.findViewById(R.id.buttonOpenGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The latest dialog before the pick result arrives. A cancelled pick must not replace it
        // with a new one.
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertSame(intro, ShadowAlertDialog.getLatestAlertDialog());

        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×30 image written to the cache directory stands as the picked photo; its file
            // Uri is delivered as the pick result.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        writeAddress(activity);
        Uri stream = describe(activity).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions. Getting 40 and 30 back shows the attached
        // file holds the picked image at its original size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stream.getPath(), bounds);
        assertEquals(40, bounds.outWidth);
        assertEquals(30, bounds.outHeight);
    }

    /** Started as MainActivity's photo reporter menu item starts it, with a GPS fix known; the intro is passed. */
    private static PhotoReporterActivity startReporter(AppData appData) {
        Application app = RuntimeEnvironment.getApplication();
        // All three permissions are granted up front so onCreate has nothing to request and does
        // not restart.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.5);
        fix.setLongitude(15.25);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // A last-known GPS fix stamped with the current time, so the screen has a position without
        // waiting for updates. Its coordinates reappear in the e-mail text.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The theme colour is the header colour parsed to an int, and the recipient is the
        // configured photo-reporter address.
        Intent start = new Intent(app, PhotoReporterActivity.class)
                .putExtra(PhotoReporterActivity.EXTRA_THEME_COLOR, ColorUtils.parseColor(appData.getHeaderColor()))
                .putExtra(PhotoReporterActivity.EXTRA_EMAIL_RECIPIENT, appData.getPhotoReporterEmail());
        PhotoReporterActivity activity = Robolectric.buildActivity(PhotoReporterActivity.class, start).setup().get();
        // Not finishing means the screen did not take the permission-restart path.
        assertFalse(activity.isFinishing());

        // The one-time introduction.
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.introduction), shadowOf(intro).getMessage().toString());
        intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    /** The fix is known but the geocoder finds no address: the user is asked to write it. */
    private static void writeAddress(PhotoReporterActivity activity) {
        AlertDialog addressDialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = addressDialog.findViewById(R.id.tv_title);
        // The lookup finishes off the main thread, so the looper is run until the title switches
        // to position_found.
        TestSupport.idleUntil(() -> title.getText().toString().equals(activity.getString(R.string.position_found)));
        assertEquals(activity.getString(R.string.write_address),
                ((TextView) addressDialog.findViewById(R.id.tv_description)).getText().toString());
        EditText address = addressDialog.findViewById(R.id.et_address);
        address.performClick();
        address.setText("Náves 1, Lhota");
        addressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A non-empty address closes the dialog and lets the description dialog follow.
        assertFalse(addressDialog.isShowing());
    }

    /** Describes the report and returns the e-mail the chooser offers. */
    private static Intent describe(PhotoReporterActivity activity) {
        AlertDialog descriptionDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) descriptionDialog.findViewById(R.id.et_report_description)).setText("Broken bench");
        descriptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The report is started as a chooser, and the e-mail itself is inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
