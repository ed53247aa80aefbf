/*
 * Checks login input, sends it through LoginInteractor and turns the answer into view updates. The
 * callbacks record the outcome in mErrorResId, mError and mLoggingFinished, and updateView then
 * shows whichever of them is set. login resets all three before each attempt. Credentials are
 * saved to shared preferences only after a successful answer.
 */
package cz.syrerio.app.presenter;

import android.text.TextUtils;

import cz.syrerio.app.R;
import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;

import io.reactivex.observers.DisposableObserver;

public class LoginPresenter implements LoginInteractor.OnLoginListener {

    private final LoginInteractor mLoginInteractor;
    private DisposableObserver<ApiResponse<Info>> mDisposableObserver;
    private ILoginView mLoginView;
    private final SharedPreferencesManager mSharedPreferencesManager;

    /**
     * -1 means no error. Any other value is a string resource id for a general error.
     */
    private int mErrorResId = -1;
    private String mError = null;
    private boolean mLoggingFinished, mLogging;

    public LoginPresenter(ILoginView loginView, SharedPreferencesManager sharedPreferencesManager) {
        mLoginInteractor = new LoginInteractor();
        mLoginView = loginView;
        mSharedPreferencesManager = sharedPreferencesManager;
    }

    @Override
    public void onSuccess(String username, String password, ApiResponse<Info> loginResponse) {
        // An unsuccessful answer keeps the server's error text when there is one, otherwise a
        // generic message id. Success saves the username and password and marks the login as
        // finished.
        mLogging = false;
        if (!loginResponse.success) {
            if (loginResponse.error != null)
                mError = loginResponse.error;
            else
                mErrorResId = R.string.login_general_error;
        } else {
            mSharedPreferencesManager.setLoggedIn(username, password);
            mLoggingFinished = true;
        }
        updateView();
    }

    @Override
    public void onError(Throwable e) {
        // Transport failure. The message shown depends on whether the device is online.
        mLogging = false;
        if (getView().isOnline())
            mErrorResId = R.string.login_connection_error;
        else
            mErrorResId = R.string.login_network_error;
        updateView();
    }

    public void login(int appId, String username, String password) {

        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mLoggingFinished = false;

        if (!validate(username, password)) {
            return;
        }

        getView().showProgress(true);
        mDisposableObserver = mLoginInteractor.login(appId, username, password, this);
    }

    /**
     * Runs every check instead of stopping at the first, so all field errors show at once. An
     * empty username fails both username checks, so onEmailError is called with the missing-email
     * message and then with the invalid-email one.
     */
    private boolean validate(String username, String password) {
        boolean valid = true;

        if (TextUtils.isEmpty(password)) {
            getView().onPasswordError(R.string.login_missing_password);
            valid = false;
        }

        if (TextUtils.isEmpty(username)) {
            getView().onEmailError(R.string.login_missing_email);
            valid = false;
        }

        if (!isEmailValid(username)) {
            getView().onEmailError(R.string.login_invalid_email);
            valid = false;
        }

        return valid;
    }

    /**
     * Only requires an '@' somewhere in the text.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private void updateView() {

        // Does nothing once onDestroy has cleared the view.
        if (getView() == null) return;

        if (mErrorResId != -1) {
            getView().showProgress(mLogging);
            getView().onGeneralError(mErrorResId);
        }
        if (mError != null) {
            getView().showProgress(mLogging);
            getView().onLoginError(mError);
        }
        if (mLoggingFinished) {
            getView().onLoginSuccess();
        }
    }

    /**
     * Cancels a login still in flight and detaches the view.
     */
    public void onDestroy() {
        if (mDisposableObserver != null)
            mDisposableObserver.dispose();
        mLoginView = null;
    }

    private ILoginView getView() {
        return mLoginView;
    }
}
