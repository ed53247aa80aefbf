/*
 * Contract for a login screen: connectivity check, progress display, field and general errors by
 * resource id, server error text and success.
 */
package cz.syrerio.app.view;

public interface ILoginView {

    void clearErrors();

    void showProgress(boolean value);

    boolean isOnline();

    void onEmailError(int messageId);

    void onPasswordError(int messageId);

    void onGeneralError(int messageId);

    void onLoginError(String statusMessage);

    void onLoginSuccess();
}
