/*
 * Gates entry to the main screen behind a four-character PIN. onCreate greys the submit button and
 * re-enables it only while the field holds exactly four characters. It then loads AppData, which
 * supplies the image, the button color and the stored PIN hash. On submit, the typed PIN is hashed
 * with SecurityUtils and compared with that hash. A match saves the hash in
 * SharedPreferencesManager and opens the main activity; a mismatch clears the field and shows an
 * error dialog.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;

import timber.log.Timber;

public class PinCodeActivity extends BaseActivity {
    private ImageView mPinCodeImage;
    private TextInputEditText mPinCode;
    private Button mPinCodeButton;
    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        mPinCodeImage = findViewById(R.id.pin_code_image);
        mPinCode = findViewById(R.id.pin_code);
        mPinCodeButton = findViewById(R.id.pin_code_btn);

        // Only the tint is set here, so the button's enabled state before any typing comes from
        // the layout.
        mPinCodeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        mPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the length is checked, not whether the characters are digits; typing a
                // fifth character greys and disables the button again.
                if (charSequence.length() == 4) {
                    mPinCodeButton.setEnabled(true);
                    // Removing the multiply filter lets the login tint applied in setPinCodeColor
                    // show through.
                    mPinCodeButton.getBackground().setColorFilter(null);
                } else {
                    mPinCodeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    mPinCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Retrieve data from Intent -----------------------------------------------------------------------------------
        Bundle data = getIntent().getExtras();
        if (data != null) {
            ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
            // The shared ExtendedDataHolder takes precedence; the serializable intent extra under
            // the same key is only the fallback.
            if (extras.hasExtra("app_data")) {
                mAppData = (AppData) extras.getExtra("app_data");
            } else {
                mAppData = (AppData) data.getSerializable("app_data");
            }

            setPinCodeImage(mAppData.getLoadingImage());
            setPinCodeColor(mAppData.getLoginColor());

            // The hash is read from mAppData when the button is clicked and passed to enterApp as
            // the value to match.
            mPinCodeButton.setOnClickListener(view -> enterApp(mAppData.getPinCode()));
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    private void setPinCodeImage(String loadingImage) {
        // The image name is resolved against the app's internal files directory; for example
        // "img.png" becomes filesDir/img.png, and a missing file falls back to the bundled logo.
        File image = new File(getFilesDir() + "/" + loadingImage);
        if (image.exists()) {
            String imagePath = "file://" + image.getPath();
            Picasso.get().load(imagePath).into(mPinCodeImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mPinCodeImage);
        }
    }

    private void setPinCodeColor(String loginColor) {
        // setBackgroundTintList needs Lollipop, so older versions keep the plain grey-filtered
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPinCodeButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(loginColor)));
        }
    }

    private void enterApp(String pinCodeHash) {
        // Only hashes are compared. The typed PIN is hashed the same way the stored value was
        // produced, so equal PINs give equal strings.
        if (SecurityUtils.getPinCodeHash(mPinCode.getText().toString()).equals(pinCodeHash)) {
            SharedPreferencesManager.getInstance(this).setPinCodeHash(pinCodeHash);
            startMainActivity();
        } else {
            // Clearing the text fires onTextChanged with length 0, which disables and greys the
            // button again.
            mPinCode.getText().clear();
            showAlertDialog(R.string.login_error_title, R.string.pin_code_wrong);
        }
    }
}
