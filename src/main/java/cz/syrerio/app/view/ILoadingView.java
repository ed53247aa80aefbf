package cz.syrerio.app.view;

import cz.syrerio.app.service.model.appdata.AppData;

/**
 * Callbacks from the loading flow that downloads AppData and decides which screen comes next.
 */
public interface ILoadingView {

    /**
     * Lets the presenter choose between a download and cached data.
     */
    boolean isOnline();

    /**
     * Set maximum number of loading progress
     *
     * @param maxLoadingProgress max progress
     */
    void setMaxLoadingProgress(int maxLoadingProgress);

    /**
     * Add to set progress {@link #setLoadingProgress(int)}
     *
     * @param value progress
     */
    void addToLoadingProgress(int value);

    /**
     * Set progress in loading progress bar {@link #setMaxLoadingProgress(int)}
     *
     * @param value progress
     */
    void setLoadingProgress(int value);

    /**
     * Set loading progress bar color
     *
     * @param themeColor set Theme color
     */
    void setLoadingProgressColor(int themeColor);

    /**
     * Show default loading logo instead of customized loading image
     *
     * @param visibility set visibility for loading logo
     */
    void setLoadingLogoVisibility(int visibility);

    /**
     * Show customized loading image instead of default loading logo.
     *
     * @param loadingImage set image
     */
    void setLoadingImage(String loadingImage);

    /**
     * Set visibility to customized loading image
     *
     * @param visibility set image visibility
     */
    void setLoadingImageVisibility(int visibility);

    /**
     * Show text above progress bar
     *
     * @param textRes string resource of the step
     * @param percent percent done
     */
    void setLoadingText(int textRes, int percent);

    /**
     * The app does not contain any {@link AppData} downloaded from server
     */
    void onFirstDownloadAppDataError();

    /**
     * Show login activity
     *
     * @param appData downloaded appData from server
     */
    void startLoginActivity(AppData appData);

    /**
     * Start {@link cz.syrerio.app.view.activity.MainActivity}
     *
     * @param appData downloaded appData from server
     */
    void startMainActivity(AppData appData);

    /**
     * On any error occurs during login
     *
     * @param appData downloaded appData from server
     */
    void onLoginError(AppData appData);

    /**
     * Show intro screens
     *
     * @param appData downloaded appData from server
     */
    void startIntroActivity(AppData appData);

    /**
     * Show login pin code screen
     *
     * @param appData downloaded appData from server
     */
    void startPinCodeActivity(AppData appData);
}
