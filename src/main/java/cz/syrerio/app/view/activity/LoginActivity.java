package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.LoginPresenter;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;

import timber.log.Timber;

/**
 * Login form shown when the app data asks for a login; a successful login opens the main screen.
 */
public class LoginActivity extends BaseActivity implements ILoginView {
    private TextInputLayout mEmailLayout;
    private TextInputLayout mPasswordLayout;
    private TextInputEditText mEmail;
    private TextInputEditText mPassword;
    private Button mLoginButton;
    private ProgressBar mLoginProgress;

    private AppData mAppData;
    private LoginPresenter mLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ImageView loginImage = findViewById(R.id.login_image);
        TextView loginText = findViewById(R.id.login_text);
        mEmailLayout = findViewById(R.id.login_email_layout);
        mPasswordLayout = findViewById(R.id.login_password_layout);
        mEmail = findViewById(R.id.login_email);
        mPassword = findViewById(R.id.login_password);
        mLoginButton = findViewById(R.id.login_button);
        mLoginProgress = findViewById(R.id.login_progress);

        // The app data comes as PinCodeActivity reads it: the holder first, then the Intent.
        ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
        if (extras.hasExtra("app_data")) {
            mAppData = (AppData) extras.getExtra("app_data");
        } else {
            mAppData = (AppData) getIntent().getSerializableExtra("app_data");
        }

        if (mAppData == null) {
            Timber.e("Null data in Intent");
            finish();
            return;
        }

        // The downloaded loading image, else the bundled logo.
        File image = new File(getFilesDir() + "/" + mAppData.getLoadingImage());
        if (image.isFile()) {
            Picasso.get().load("file://" + image.getPath()).into(loginImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(loginImage);
        }
        loginText.setText(mAppData.getLoginText());
        mLoginButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(mAppData.getLoginColor())));

        mLoginPresenter = new LoginPresenter(this, SharedPreferencesManager.getInstance(this));
        mLoginButton.setOnClickListener(view -> mLoginPresenter.login(mAppData.getId(),
                String.valueOf(mEmail.getText()), String.valueOf(mPassword.getText())));
    }

    @Override
    protected void onDestroy() {
        if (mLoginPresenter != null)
            mLoginPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void clearErrors() {
        mEmailLayout.setError(null);
        mPasswordLayout.setError(null);
    }

    @Override
    public void showProgress(boolean value) {
        mLoginProgress.setVisibility(value ? View.VISIBLE : View.GONE);
        mLoginButton.setEnabled(!value);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    @Override
    public void onEmailError(int messageId) {
        mEmailLayout.setError(getString(messageId));
    }

    @Override
    public void onPasswordError(int messageId) {
        mPasswordLayout.setError(getString(messageId));
    }

    @Override
    public void onGeneralError(int messageId) {
        showAlertDialog(R.string.login_error_title, messageId);
    }

    @Override
    public void onLoginError(String statusMessage) {
        showAlertDialog(getString(R.string.login_error_title), statusMessage);
    }

    @Override
    public void onLoginSuccess() {
        // This screen's extras, app data included, go along to the main screen.
        startMainActivity();
    }
}
