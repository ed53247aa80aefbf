package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.presenter.LoadingPresenter;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

import timber.log.Timber;

/**
 * Loads the app data through {@link LoadingPresenter} and opens the first screen it chooses.
 */
public class LoadingActivity extends BaseActivity implements ILoadingView {
    private ImageView mLoadingLogo;
    private ImageView mLoadingImage;
    private TextView mLoadingText;
    private ProgressBar mLoadingProgress;

    private SharedPreferencesManager mSharedPreferencesManager;
    private LoadingPresenter mLoadingPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        mLoadingLogo = findViewById(R.id.loading_logo);
        mLoadingImage = findViewById(R.id.loading_image);
        mLoadingText = findViewById(R.id.loading_text);
        mLoadingProgress = findViewById(R.id.loading_progress);

        int appCode = getIntent().getIntExtra("app_code", -1);
        // BaseActivity sends -1 for a known install and 0 for a new one; the presenter reports an
        // install for any non-null value.
        int iAmNew = getIntent().getIntExtra("i_am_new", -1);

        mSharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        mSharedPreferencesManager.setAppCode(appCode);

        mLoadingPresenter = new LoadingPresenter(this, mSharedPreferencesManager,
                SyrerioApp.getInstance().getLocalDB(), getFilesDir());
        mLoadingPresenter.run(appCode, iAmNew == -1 ? null : iAmNew);
    }

    @Override
    protected void onDestroy() {
        mLoadingPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    @Override
    public void setMaxLoadingProgress(int maxLoadingProgress) {
        mLoadingProgress.setMax(maxLoadingProgress);
    }

    @Override
    public void addToLoadingProgress(int value) {
        mLoadingProgress.incrementProgressBy(value);
    }

    @Override
    public void setLoadingProgress(int value) {
        mLoadingProgress.setProgress(value);
    }

    @Override
    public void setLoadingProgressColor(int themeColor) {
        mLoadingProgress.setProgressTintList(ColorStateList.valueOf(themeColor));
    }

    @Override
    public void setLoadingLogoVisibility(int visibility) {
        mLoadingLogo.setVisibility(visibility);
    }

    @Override
    public void setLoadingImage(String loadingImage) {
        // The image downloaded into the files dir, else the bundled logo; either way it replaces
        // the default logo.
        File image = new File(getFilesDir() + "/" + loadingImage);
        if (image.isFile()) {
            Picasso.get().load("file://" + image.getPath()).into(mLoadingImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mLoadingImage);
        }
        setLoadingLogoVisibility(View.GONE);
    }

    @Override
    public void setLoadingImageVisibility(int visibility) {
        mLoadingImage.setVisibility(visibility);
    }

    @Override
    public void setLoadingText(int textRes, int percent) {
        mLoadingText.setText(getString(R.string.loading_progress_text, getString(textRes), percent));
    }

    @Override
    public void onFirstDownloadAppDataError() {
        // Without any data the app cannot run, so the only way on is to close it.
        SyrerioDialogFragment dialog = showAlertDialog(R.string.loading_error_title, R.string.loading_no_data_error);
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(input -> finish());
    }

    @Override
    public void startLoginActivity(AppData appData) {
        // Stored credentials log in again here; a refusal opens the login screen (onLoginError).
        if (mSharedPreferencesManager.isLoggedIn()) {
            mLoadingPresenter.login(mSharedPreferencesManager.getLoggedInEmail(),
                    mSharedPreferencesManager.getLoggedInPassword(), appData);
        } else {
            startActivityWithAppData(LoginActivity.class, appData);
        }
    }

    @Override
    public void startMainActivity(AppData appData) {
        startActivityWithAppData(MainActivity.class, appData);
    }

    @Override
    public void onLoginError(AppData appData) {
        startActivityWithAppData(LoginActivity.class, appData);
    }

    @Override
    public void startIntroActivity(AppData appData) {
        Class<?> introClass = (Class<?>) getIntent().getSerializableExtra("intro_class");
        startActivityWithAppData(introClass != null ? introClass : MainActivity.class, appData);
    }

    @Override
    public void startPinCodeActivity(AppData appData) {
        startActivityWithAppData(PinCodeActivity.class, appData);
    }

    /**
     * Opens the screen with the app data under "app_data", together with this screen's extras. Data
     * too big for an Intent goes through {@link ExtendedDataHolder}, where the screens look first;
     * once the holder holds app data, every later load goes there too, so it is never stale.
     */
    private void startActivityWithAppData(Class<?> activityClass, AppData appData) {
        ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
        if (getSerializedSize(appData) > AppConst.MAX_APP_DATA_SIZE) {
            holder.putExtra("app_data", appData);
        } else {
            if (holder.hasExtra("app_data")) {
                holder.putExtra("app_data", appData);
            }
            getIntent().putExtra("app_data", appData);
        }
        startCustomActivity(activityClass);
    }

    private int getSerializedSize(AppData appData) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(appData);
        } catch (IOException e) {
            // What cannot be serialized cannot travel in an Intent either.
            Timber.e(e);
            return Integer.MAX_VALUE;
        }
        return bytes.size();
    }
}
