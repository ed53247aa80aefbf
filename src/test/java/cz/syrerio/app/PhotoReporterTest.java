package cz.syrerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import cz.syrerio.app.photoreporter.activity.PhotoReporterActivity;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;

/**
 * The photo reporter job: camera shot (Robolectric's ShadowCamera), a fresh GPS fix (ShadowLocationManager),
 * address and description dialogs, the JPEG written to external storage and the e-mail chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoReporterTest {

    @Test
    public void photoWithLocationAddressAndDescriptionGoesToTheEmailChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.5);
        fix.setLongitude(15.25);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Started as MainActivity's photo reporter menu item starts it.
        AppData appData = TestSupport.appData();
        Intent start = new Intent(app, PhotoReporterActivity.class)
                .putExtra(PhotoReporterActivity.EXTRA_THEME_COLOR, ColorUtils.parseColor(appData.getHeaderColor()))
                .putExtra(PhotoReporterActivity.EXTRA_EMAIL_RECIPIENT, appData.getPhotoReporterEmail());
        PhotoReporterActivity activity = Robolectric.buildActivity(PhotoReporterActivity.class, start).setup().get();
        assertFalse(activity.isFinishing());

        // The one-time introduction, then the shutter.
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.introduction), shadowOf(intro).getMessage().toString());
        intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.buttonTakePicture).performClick();

        // The fix is known but the geocoder finds no address: the user is asked to write it.
        AlertDialog addressDialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = addressDialog.findViewById(R.id.tv_title);
        TestSupport.idleUntil(() -> title.getText().toString().equals(activity.getString(R.string.position_found)));
        assertEquals(activity.getString(R.string.write_address),
                ((TextView) addressDialog.findViewById(R.id.tv_description)).getText().toString());
        EditText address = addressDialog.findViewById(R.id.et_address);
        address.performClick();
        address.setText("Náves 1, Lhota");
        addressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(addressDialog.isShowing());

        // A blank description keeps the dialog open and sends nothing.
        AlertDialog descriptionDialog = ShadowAlertDialog.getLatestAlertDialog();
        descriptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(descriptionDialog.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ((EditText) descriptionDialog.findViewById(R.id.et_report_description)).setText("Broken bench");
        descriptionDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(appData.getPhotoReporterEmail(), email.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));

        Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        File photo = new File(stream.getPath());
        assertEquals("file", stream.getScheme());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoReporter"), photo.getParentFile());
        assertTrue(photo.getName(), photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("Description: Broken bench\n"
                + "Address \\(written by hand\\): Náves 1, Lhota\n"
                + "Position \\(lat, lon\\): 49\\.500000, 15\\.250000\n"
                + "Date: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
    }
}
