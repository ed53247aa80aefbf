/*
 * Captures a photo or takes one from the gallery, pairs it with a device location and an address,
 * asks for a description, then saves a processed JPEG and hands it to an email chooser. A shutter
 * press or a gallery result leads into showDialogs. When an address is already known and the
 * device is online, showDialogs goes straight to the description dialog; otherwise it opens the
 * address dialog and starts LocationControl, which polls in the background until onLocationSet
 * sets mHasLocation. Confirming the description calls processBitmapAndSaveFile and then
 * createIntentForEmail. One Report, mReport, gathers the bitmap, location, address, description,
 * file and date across all these steps. The static flags sendEmailMessageIsSet and showGps carry
 * the return from the email chooser over to the next onCreate in the same process.
 */
package cz.syrerio.app.photoreporter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import cz.syrerio.app.R;
import cz.syrerio.app.photoreporter.camera.CameraPreview;
import cz.syrerio.app.photoreporter.location.MyLocationListener;
import cz.syrerio.app.photoreporter.model.Report;
import cz.syrerio.app.photoreporter.utils.BitmapProcessing;
import cz.syrerio.app.photoreporter.utils.FileUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class PhotoReporterActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate. The int tints pressed buttons and the found-address
     * check, and the string becomes the mailto recipient.
     */
    public static final String EXTRA_THEME_COLOR = "theme_color";
    public static final String EXTRA_EMAIL_RECIPIENT = "email_recipient";

    /**
     * Only this type makes getOutputMediaFile build a file; any other value makes it return null.
     */
    private final static int MEDIA_TYPE_IMAGE = 1;

    /**
     * Folder name created directly under the external storage root to hold saved reports.
     */
    private static final String PHOTO_PATH = "PhotoReporter";

    /**
     * Activity result codes handled in onActivityResult. They share values with the permission
     * request codes below, but those arrive in onRequestPermissionsResult, so the two sets never
     * collide.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int RESULT_SEND_EMAIL = 2;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    /**
     * Returned to onActivityResult after the location settings resolution dialog started in
     * requestLocationSettings.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0;
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 1;

    /**
     * SharedPreferences file that holds only the first-run flag read by showIntroductionDialog.
     */
    private static final String PREFERENCE_INTRODUCTION = "pref_intro";

    /**
     * JPEG quality on the 0 to 100 scale passed to Bitmap.compress when the processed report image
     * is written.
     */
    private static final int JPEG_COMPRESS = 80;

    private ImageButton btnOpenGallery, btnTakePicture;
    /**
     * Set only by onLocationSet and never cleared afterwards. The LocationControl loop reads it
     * from its background thread to stop waiting.
     */
    private boolean mHasLocation = false;

    /**
     * Static, so it outlives this instance. It is set when the email chooser returns and read then
     * cleared by the next onCreate, which then skips the GPS prompt once.
     */
    private static boolean sendEmailMessageIsSet = false;
    private String mEmailRecipient = "";

    /**
     * One-slot holder for the current LocationControl, so that a running task can be cancelled
     * before a new one replaces it.
     */
    private LocationControl[] locationControlTask;

    private LinearLayout mLinearLayout;
    private SurfaceView mSurfaceView;

    /**
     * Inflated once in onCreate and reused by every dialog shown. Each dialog builder therefore
     * detaches the view from its earlier parent first.
     */
    private View mAddressDialogView;
    private View mDescriptionDialogView;

    private TextView mTvAddressTitle;
    private TextView mTvAddressDescription;
    private TextView mTvReportDescription;

    private ProgressBar mAddressProgressbar;
    private EditText mEtAddress, mEtReportDescription;
    private LinearLayout mLlReportDescriptionTitle;
    private ImageView mImgCheck;
    private MyLocationListener mMyLocationListener;
    private android.location.LocationManager mLocationManager;

    private Camera mCamera;
    private CameraPreview mCameraPreview;
    private final MediaActionSound mShutterSound = new MediaActionSound();

    Report mReport;

    private int mThemeColor;

    /**
     * Runs after takePicture delivers JPEG bytes. The shutter tint is restored, and the preview is
     * restarted because the Camera API stops it after a capture. The bytes are decoded into the
     * report bitmap, and the same showDialogs flow used for gallery picks follows.
     */
    private Camera.PictureCallback mPicture = (data, camera) -> {
        btnTakePicture.setColorFilter(ContextCompat.getColor(PhotoReporterActivity.this, R.color.photo_reporter_camera_shutter), android.graphics.PorterDuff.Mode.SRC_ATOP);

        camera.startPreview();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        mReport.setBitmap(bitmap);
        showDialogs();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_reporter);

        // Placed after setContentView because it may call setCamera, which looks up the surface
        // view in the layout.
        requestPermissions();

        Bundle extras = getIntent().getExtras();
        // Without extras, mThemeColor stays 0 and the recipient stays an empty string.
        if (extras != null) {
            mThemeColor = extras.getInt(EXTRA_THEME_COLOR);
            mEmailRecipient = extras.getString(EXTRA_EMAIL_RECIPIENT);
        }

        mLinearLayout = findViewById(R.id.linearLayout);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; the AlertDialogs built later attach them.
        mAddressDialogView = inflater.inflate(R.layout.dialog_address, null);
        mDescriptionDialogView = inflater.inflate(R.layout.dialog_description, null);

        mAddressProgressbar = mAddressDialogView.findViewById(R.id.progressBar);
        mImgCheck = mAddressDialogView.findViewById(R.id.imgCheck);
        mEtAddress = mAddressDialogView.findViewById(R.id.et_address);
        mTvAddressTitle = mAddressDialogView.findViewById(R.id.tv_title);
        mTvAddressDescription = mAddressDialogView.findViewById(R.id.tv_description);

        // Starting state of the address dialog: spinner showing, check icon hidden until
        // LocationControl reports a result.
        mAddressProgressbar.setVisibility(View.VISIBLE);
        mImgCheck.setVisibility(View.INVISIBLE);

        mEtReportDescription = mDescriptionDialogView.findViewById(R.id.et_report_description);
        mTvReportDescription = mDescriptionDialogView.findViewById(R.id.tv_report_description);
        mLlReportDescriptionTitle = mDescriptionDialogView.findViewById(R.id.ll_report_description_title);

        // Holds one task at a time; executeCheckLocationAndWriteAddress swaps it out.
        locationControlTask = new LocationControl[1];

        btnTakePicture = findViewById(R.id.buttonTakePicture);

        // Asks for a fresh location fix, tolerating a SecurityException when location permission
        // is missing, then captures through mPicture and plays the shutter sound. The outer catch
        // logs any failure from the capture, for example while mCamera is still null.
        btnTakePicture.setOnClickListener(v -> {
            btnTakePicture.setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

            try {
                try {
                    mMyLocationListener.getLocation();
                } catch (SecurityException e) {
                    Timber.d(e);
                }
                mCamera.takePicture(null, null, mPicture);
                mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
            } catch (Exception e) {
                Timber.d(e);
            }
        });

        // On press, autofocus starts with no callback and the button takes the theme tint; on
        // release the shutter color comes back. Returning false leaves the event unconsumed, so
        // the click listener still fires.
        btnTakePicture.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCamera.autoFocus(null);
                btnTakePicture.setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btnTakePicture.setColorFilter(ContextCompat.getColor(PhotoReporterActivity.this, R.color.photo_reporter_camera_shutter), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }

            return false;
        });

        btnOpenGallery = findViewById(R.id.buttonOpenGallery);

        // Opens the system picker for external images; the choice comes back to onActivityResult
        // as RESULT_LOAD_IMAGE.
        btnOpenGallery.setOnClickListener(v -> {
            Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(choosePictureIntent, RESULT_LOAD_IMAGE);
        });

        btnOpenGallery.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btnOpenGallery.setColorFilter(mThemeColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                btnOpenGallery.setColorFilter(ContextCompat.getColor(PhotoReporterActivity.this, R.color.photo_reporter_gallery), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            return false;
        });

        // One report per activity instance; every later step reads or fills this same object.
        mReport = new Report();

        mLocationManager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mMyLocationListener = new MyLocationListener(PhotoReporterActivity.this, mLocationManager);

        // onLocationSet is the only callback that changes state. It stores location and address,
        // sets mHasLocation so the LocationControl loop ends, and stops further updates.
        mMyLocationListener.setOnMyLocationListener(new MyLocationListener.OnMyLocationListener() {
            @Override
            public void onLocationStart() {
                Timber.i("Location start");
            }

            @Override
            public void onLocationFind(Location location) {
                Timber.i("Location find");
                Timber.i("Location: " + location.getLatitude() + ", " + location.getLongitude() + ", Accuracy: " + location.getAccuracy());
            }

            @Override
            public void onLocationSet(Location location, String address) {
                Timber.i("Location set");
                Timber.i("Location: " + location.getLatitude() + ", " + location.getLongitude());
                Timber.i("Address: %s", address);

                mReport.setLocation(location);
                mReport.setAddress(address);
                mHasLocation = true;
                mMyLocationListener.removeUpdates();
            }
        });

        // mSurfaceView is still null here unless requestPermissions already ran setCamera.
        if (mSurfaceView != null) {
            mSurfaceView.setAlpha(1);
        }

        // The GPS settings prompt is shown only on a fresh start. It is suppressed when returning
        // from the email chooser.
        showGps = !sendEmailMessageIsSet;
        // Cleared at once, so only the first onCreate after an email return skips the GPS prompt.
        sendEmailMessageIsSet = false;

        // From Android M on, location permission is asked at runtime. A grant later arrives in
        // onRequestPermissionsResult, which runs the same introduction and getLocation pair.
        // Earlier versions grant it at install, so both run directly.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                getLocation();
                showIntroductionDialog();
            }
        } else {
            getLocation();
            showIntroductionDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A settings resolution that succeeds starts location. A cancelled one calls
        // requestLocationSettings again, so the prompt comes back each time the user dismisses it.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        requestLocationSettings();
                        break;
                }
                break;

            case RESULT_LOAD_IMAGE:
                // A successful pick is applied at once; a cancelled one changes nothing. The preview is
                // hidden by alpha 0 so the chosen image flow takes over; setAlpha(1) in the cancel
                // listeners brings it back.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        setBitmapFromIntentData(data);
                        mSurfaceView.setAlpha(0);
                    } catch (Exception e) {
                        Timber.d(e);
                    }
                }
                break;

            // The chooser returns here whether or not a mail was sent. The flag suppresses the GPS
            // prompt on the next onCreate, and the preview is made visible again.
            case RESULT_SEND_EMAIL:
                sendEmailMessageIsSet = true;
                mSurfaceView.setAlpha(1);
                break;
        }
    }

    /**
     * The settings prompt appears only when the GPS provider is off and showGps allows it. The
     * location request itself always goes ahead and may use other providers.
     */
    private void getLocation() {
        if (!mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            if (showGps) {
                showGpsDialog();
            }
        }
        mMyLocationListener.getLocation();
    }

    /**
     * Waits off the UI thread for onLocationSet, polling mHasLocation once per second, then
     * updates the address dialog on the UI thread. A cancelled task does not get onPostExecute
     * under the AsyncTask contract, so only the newest task touches the dialog.
     */
    private class LocationControl extends AsyncTask<Context, Void, Boolean> {
        int second = 0;

        @Override
        protected void onPreExecute() {
            second = 0;
            mAddressProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // Timeout trace: second becomes 1 through 9, with a one-second sleep after each, and
            // at 10 the method returns false. That gives about nine seconds of waiting. A location
            // arriving earlier ends the loop at the next check with true.
            while (!mHasLocation) {
                if (isCancelled()) {
                    break;
                }
                try {
                    second++;
                    if (second < 10) {
                        Thread.sleep(1000);
                    } else {
                        return false;
                    }
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the sleep and lands here; the next isCancelled check
                    // then breaks the loop.
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean locationFind) {
            second = 0;
            if (locationFind) {
                if (!mReport.getAddress().equals("")) {
                    mAddressProgressbar.setVisibility(View.INVISIBLE);
                    mTvAddressTitle.setText(R.string.position_found);
                    mTvAddressDescription.setText(R.string.confirm_address);
                    setImgCheck(R.drawable.baseline_check_white_36, R.color.location_found_check);
                    mEtAddress.setText(mReport.getAddress());

                } else {
                    mAddressProgressbar.setVisibility(View.INVISIBLE);
                    mTvAddressTitle.setText(R.string.position_found);
                    mTvAddressDescription.setText(R.string.write_address);
                    setImgCheck(R.drawable.baseline_check_white_36, R.color.location_found_check);
                }
            } else {
                mAddressProgressbar.setVisibility(View.INVISIBLE);
                // If the user has already tapped the field, the title reads writing_address, and
                // the timeout leaves that title and icon alone.
                if (!mTvAddressTitle.getText().toString().equals(getString(R.string.writing_address))) {
                    mTvAddressTitle.setText(R.string.gps_position_not_found);
                    setImgCheck(R.drawable.baseline_clear_white_36, R.color.location_not_found_cross);
                }
                mTvAddressDescription.setText(R.string.write_address);
            }
        }
    }

    /**
     * Shows the status icon with the given drawable, tinted with the given color resource.
     */
    private void setImgCheck(int res, int color) {
        mImgCheck.setVisibility(View.VISIBLE);
        mImgCheck.setImageDrawable(ContextCompat.getDrawable(this, res));
        mImgCheck.setColorFilter(ContextCompat.getColor(this, color), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    private void setCamera() {
        // getCameraInstance returns the camera that is already open, so repeated onResume calls do
        // not open it twice.
        mCamera = getCameraInstance();
        mSurfaceView = findViewById(R.id.surfaceView);
        // onCreate and each onResume come here: the new preview replaces the old one, so a single
        // preview holds the camera and releaseCamera can take it off the surface.
        if (mCameraPreview != null) {
            mSurfaceView.getHolder().removeCallback(mCameraPreview);
        }
        mCameraPreview = new CameraPreview(this, mCamera, mSurfaceView);

        // A null camera means opening failed, and the activity closes since nothing can be
        // captured.
        if (mCamera != null) {
            try {
                Camera.Parameters cameraParams = mCamera.getParameters();

                Camera.Size bestSize = null;
                List<Camera.Size> sizeList = cameraParams.getSupportedPictureSizes();
                // Keeps the largest supported size whose area is at most 2073600. Example: from
                // 4000x3000 (12000000, skipped), 1920x1080 (2073600) and 1280x720 (921600), the
                // result is 1920x1080.
                for (Camera.Size currentSize : sizeList) {
                    if ((currentSize.width * currentSize.height) <= 2073600) { // 1920x1080 = 2073600 px
                        if (bestSize == null) {
                            bestSize = currentSize;
                        } else {
                            int bestSizeArea = bestSize.width * bestSize.height;
                            int newSizeArea = currentSize.width * currentSize.height;
                            if (newSizeArea > bestSizeArea) {
                                bestSize = currentSize;
                            }
                        }
                    }
                }
                cameraParams.setPictureSize(bestSize.width, bestSize.height);

                List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
                // Continuous focus is set only where supported; otherwise the default mode stays,
                // and the autofocus on touch down still runs.
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // All parameter changes go in one setParameters call before the preview starts.
                mCamera.setParameters(cameraParams);

                mCamera.startPreview();
            } catch (Exception e) {
                Timber.d(e);
            }
        } else {
            finish();
        }
    }

    /**
     * The gallery path decodes the whole file into memory, closes the stream, then joins the
     * camera path at showDialogs.
     */
    private void setBitmapFromIntentData(Intent data) {
        // FileUtils.getPath turns the content URI into a file path. A null path, or a file that
        // cannot be opened, means the storage cannot be read this way.
        String filePath = FileUtils.getPath(this, data.getData());
        if (filePath != null) {
            File file = new File(filePath);
            FileInputStream fileInputStream = null;

            try {
                // A file that exists as a path but cannot be opened gets the same toast as a null
                // path, and the flow stops.
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Timber.d(e);
                Toasty.info(this, R.string.unsupported_storage).show();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Timber.d(e);
            }
            mReport.setBitmap(bitmap);
            showDialogs();
        } else {
            Toasty.info(this, R.string.unsupported_storage).show();
        }
    }

    /**
     * Routing: no fix yet, or a fix while offline, or a fix with an empty address all open the
     * address dialog. Only a fix, an online device and a non-empty address together skip straight
     * to the description.
     */
    private void showDialogs() {
        if (mReport.getLocation() == null) {
            executeCheckLocationAndWriteAddress();
        } else if (mReport.getLocation() != null && !isOnline()) {
            executeCheckLocationAndWriteAddress();
        } else if (!mReport.getAddress().equals("")) {
            // The address is already known, so further updates are stopped.
            mMyLocationListener.removeUpdates();
            // The title row shows only on this direct path; executeCheckLocationAndWriteAddress
            // hides it when the address dialog comes first.
            mLlReportDescriptionTitle.setVisibility(View.VISIBLE);
            showWriteReportDescription();
        } else {
            executeCheckLocationAndWriteAddress();
        }
    }

    /**
     * Order matters. execute runs onPreExecute at once on the UI thread, which shows the spinner.
     * showWriteAddressDialog then sets the texts and may hide the spinner again when location is
     * off.
     */
    private void executeCheckLocationAndWriteAddress() {
        // Only a running task is cancelled; its replacement then owns the dialog updates.
        if (locationControlTask[0] != null && locationControlTask[0].getStatus() == AsyncTask.Status.RUNNING) {
            locationControlTask[0].cancel(true);
        }
        locationControlTask[0] = new LocationControl();
        locationControlTask[0].execute(this);
        mMyLocationListener.getLocation();

        mLlReportDescriptionTitle.setVisibility(View.GONE);
        showWriteAddressDialog();

    }

    /**
     * Returns false when there is no connectivity service or no active network. Otherwise it
     * reports whether that network is connected or connecting.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * The file is created and set on the report before BitmapProcessing.process receives the
     * report. The processed bitmap is written as JPEG and then recycled in finally. After this,
     * mReport holds a recycled bitmap that must not be drawn or compressed again.
     */
    private void processBitmapAndSaveFile() {
        FileOutputStream out = null;

        File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (pictureFile == null) {
            return;
        }
        mReport.setFile(pictureFile);

        Bitmap bitmap = BitmapProcessing.process(this, mReport);
        mReport.setBitmap(bitmap);

        try {
            out = new FileOutputStream(mReport.getFile());
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESS, out);
        } catch (FileNotFoundException e) {
            Timber.d(e);
        } finally {
            bitmap.recycle();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Timber.d(e);
            }
        }
    }

    /**
     * mkdir creates only the last folder level. File names have one-second resolution, so two
     * saves within the same second map to the same path.
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() +
                "/" + PHOTO_PATH);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        // Create a media file name
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + "/IMG_" + getTimeStamp() + ".jpg");
        }

        return mediaFile;
    }

    /**
     * Also stamps the report date as a side effect. The date and the name come from two separate
     * Date objects, so they can differ at a second boundary.
     */
    private String getTimeStamp() {
        mReport.setDate(new Date());
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Builds a mailto SENDTO intent with the subject and body from the report, plus the saved JPEG
     * as a file URI stream. The file must already be written by processBitmapAndSaveFile, and the
     * chooser result returns as RESULT_SEND_EMAIL.
     */
    private void createIntentForEmail() {
        mReport.setEmailRecipient(mEmailRecipient);
        mReport.setEmailSubject(getResources().getString(R.string.email_subject));
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mReport.getEmailRecipient(), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, mReport.getEmailSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mReport.getReport(this));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mReport.getFile().toString()));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.send_email_title)), RESULT_SEND_EMAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example landscape gives width 0 with MATCH_PARENT height.
            setViewOrientation(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewOrientation(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        // The camera opens here only when permission is already granted; otherwise the runtime
        // request is made and setCamera waits for a later resume.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            } else {
                setCamera();
            }
        } else {
            setCamera();
        }

        // A missing location permission throws SecurityException here; it is logged so the rest of
        // the resume still runs.
        try {
            mMyLocationListener.getLocation();
        } catch (SecurityException e) {
            Timber.d(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the activity is not in front; onResume asks for them again.
        mMyLocationListener.removeUpdates();
    }

    /**
     * onResume keeps the open camera and its preview, so the camera is given up only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // Frees the player held by MediaActionSound; it must not play after this.
        mShutterSound.release();
    }

    /**
     * The system calls this only for configuration changes the activity handles itself. It applies
     * the same layout rules as onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setViewOrientation(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewOrientation(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
    }

    /**
     * The first orientation goes to R.id.linear and the second to mLinearLayout; width and height
     * go to both the surface and mLinearLayout. A failure partway, such as mSurfaceView still null
     * before setCamera, is logged, and the changes made before it stay in place.
     */
    private void setViewOrientation(int linearOrientation, int linearLayoutOrientation, int width, int height) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout linear = findViewById(R.id.linear);
            linear.setOrientation(linearOrientation);
            linear.setLayoutParams(params);

            ViewGroup.LayoutParams layoutParamsSurfaceView = mSurfaceView.getLayoutParams();
            layoutParamsSurfaceView.width = width;
            layoutParamsSurfaceView.height = height;
            mSurfaceView.setLayoutParams(layoutParamsSurfaceView);

            ViewGroup.LayoutParams layoutParamsLinearLayout = mLinearLayout.getLayoutParams();
            layoutParamsLinearLayout.width = width;
            layoutParamsLinearLayout.height = height;
            mLinearLayout.setOrientation(linearLayoutOrientation);
            mLinearLayout.setLayoutParams(layoutParamsLinearLayout);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Camera.open picks the first back-facing camera. The result is cached in mCamera and stays
     * null when opening throws, for example if the camera is busy or permission is missing.
     */
    public Camera getCameraInstance() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                Timber.d(e);
            }
        }
        return mCamera;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // A surface destroyed later must not reach the released camera through its preview.
            mSurfaceView.getHolder().removeCallback(mCameraPreview);
            // Preview stops and the preview callback is cleared before release. Setting mCamera to
            // null lets getCameraInstance open it fresh later and makes a second release call do
            // nothing.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Static, like sendEmailMessageIsSet. Onlyonly getLocation reads it, to decide whether the GPS
     * settings prompt may appear.
     */
    private static boolean showGps = true;

    private void showGpsDialog() {
        requestLocationSettings();
    }

    private void showIntroductionDialog() {
        try {
            // The flag is written false before the dialog shows. The introduction therefore
            // appears at most once until app data is cleared, and a second call in the same
            // onCreate does nothing.
            boolean firstRun = getSharedPreferences(PREFERENCE_INTRODUCTION, MODE_PRIVATE).getBoolean("firstrun", true);
            getSharedPreferences(PREFERENCE_INTRODUCTION, MODE_PRIVATE).edit().putBoolean("firstrun", false).apply();
            if (firstRun) {
                String title = getResources().getString(R.string.photo_reporter);
                String message = getResources().getString(R.string.introduction);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancellable, so only the button closes it; the empty handler just lets the
                // default dismiss happen.
                builder.setCancelable(false)
                        .setPositiveButton(getString(R.string.understand), (dialog, id) -> {
                        });

                TextView tv = new TextView(this);
                tv.setText(title);
                tv.setPadding(0, dpToPx(15), 0, 0);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(18);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                builder.setCustomTitle(tv);
                builder.setMessage(message);
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Uses system display metrics and truncates. For example, 15 dp at density 2.0 gives 30, and
     * at density 1.5 gives 22 (22.5 cut down).
     */
    public static int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void showWriteAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A view can have only one parent, so the reused view is taken off the previous dialog
        // before setView attaches it again.
        ViewGroup parent = (ViewGroup) mAddressDialogView.getParent();
        if (parent != null) {
            parent.removeView(mAddressDialogView);
        }
        builder.setView(mAddressDialogView);

        boolean hasPermit = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasPermit = false;
            }
        }

        mImgCheck.setVisibility(View.INVISIBLE);
        // Searching text shows only when the GPS or network provider is on and permission is held.
        // Otherwise the spinner and icon are removed and the user is asked to type.
        if ((mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) && hasPermit) {
            mTvAddressTitle.setText(R.string.still_searching);
            mTvAddressDescription.setText(R.string.wait_or_write);
        } else {
            mTvAddressTitle.setText(R.string.locations_off);
            mAddressProgressbar.setVisibility(View.GONE);
            mImgCheck.setVisibility(View.GONE);
            mTvAddressDescription.setText(R.string.write_address);
        }

        // Cleared for each dialog; a LocationControl that finishes later may fill it with the
        // found address.
        mEtAddress.setText("");

        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setOnCancelListener(dialog -> mSurfaceView.setAlpha(1));
        // Replaced after show so a click with blank input leaves the dialog open; the default
        // handler would dismiss it. The untrimmed text is stored.
        alert.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!mEtAddress.getText().toString().trim().isEmpty()) {
                mReport.setAddress(mEtAddress.getText().toString());
                mMyLocationListener.removeUpdates();
                showWriteReportDescription();
                alert.dismiss();
            }
        });

        // Tapping the field marks the address as written by hand and stops updates. It also sets
        // the writing_address title that LocationControl checks on timeout.
        mEtAddress.setOnClickListener(v -> {
            mReport.setWrittenAddress(true);
            mMyLocationListener.removeUpdates();
            mTvAddressTitle.setText(R.string.writing_address);
            mAddressProgressbar.setVisibility(View.INVISIBLE);
            mImgCheck.setVisibility(View.INVISIBLE);
            mTvAddressDescription.setText(R.string.write_address);
        });
    }

    /**
     * Same reuse rule as the address dialog. OK is accepted only for non-blank text, then the file
     * is saved and the email chooser opens, in that order, since the intent attaches the saved
     * file.
     */
    public void showWriteReportDescription() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup parent = (ViewGroup) mDescriptionDialogView.getParent();
        if (parent != null) {
            parent.removeView(mDescriptionDialogView);
        }
        builder.setView(mDescriptionDialogView);

        mEtReportDescription.setText("");

        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setOnCancelListener(dialog -> mSurfaceView.setAlpha(1));
        alert.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!mEtReportDescription.getText().toString().trim().isEmpty()) {
                mReport.setDescription(mEtReportDescription.getText().toString());
                processBitmapAndSaveFile();
                createIntentForEmail();
                alert.dismiss();
            }
        });

        showKeyboard(PhotoReporterActivity.this, mEtReportDescription);
    }

    /**
     * Focus is taken first, and showSoftInput is posted so that it runs after the current UI work,
     * once the newly shown dialog's field is in a window.
     */
    public void showKeyboard(Context activityContext, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        editText.post(() -> {
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Collects storage and camera permissions not yet granted and requests them together. When
     * none are missing, or before Android M, the camera opens and the introduction shows at once.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }


            if (!listPermissionsNeeded.isEmpty()) {
                // Sized array so toArray fills it rather than allocating another.
                String[] permissions = new String[listPermissionsNeeded.size()];

                requestPermissions(listPermissionsNeeded.toArray(permissions),
                        MULTIPLE_PERMISSIONS_REQUEST_CODE);
            } else {
                setCamera();
                showIntroductionDialog();
            }
        } else {
            setCamera();
            showIntroductionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUEST_CODE: {

                // Both default to granted, and real results are laid over them. A permission left
                // out of the request because it was already held therefore counts as granted.
                // Example: only CAMERA requested and granted means both pass. Empty result arrays
                // also leave both at the default.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // The activity is restarted so onCreate runs again with permissions in place.
                    // This instance gives up any camera it holds, so the new one can open it.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    // releaseCamera runs again from onDestroy; the null check makes that second
                    // call do nothing.
                    releaseCamera();
                } else {
                    Toasty.info(this, R.string.no_multiple_permission).show();
                    // Any denial ends the activity after a toast, since capture and saving need
                    // both permissions.
                    finish();
                }
            }
            break;
            case LOCATION_PERMISSION_REQUEST_CODE: {

                // A grant starts the introduction and location. A denial does nothing more, and
                // the address can still be typed by hand.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showIntroductionDialog();
                    getLocation();
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void requestLocationSettings() {
        // A client is built and connected for each call and disconnected in the result callback.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: 30 s normally, never faster than 5 s.
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        pendingResult.setResultCallback(result -> {
            googleApiClient.disconnect();
            final Status status = result.getStatus();
            // Only RESOLUTION_REQUIRED acts: the system dialog opens and its answer returns to
            // onActivityResult as REQUEST_CHECK_SETTINGS. Other status codes and a failed send end
            // quietly.
            switch (status.getStatusCode()) {

                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(PhotoReporterActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException ignored) {
                    }
                    break;
            }
        });
    }

}
