/*
 * Runs a login request through the remote repository on an IO thread and hands the outcome to a
 * caller-supplied listener on the Android main thread. login builds the request with
 * getLoginResponse and subscribes an observer to it. That observer passes each response, together
 * with the original email and password, to onSuccess, and passes any error to onError. Completion
 * does nothing.
 */
package cz.syrerio.app.service.login;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class LoginInteractor {

    /**
     * The returned observer is the subscription itself, so disposing it stops any later onSuccess
     * or onError call to listener.
     */
    public DisposableObserver<ApiResponse<Info>> login(int appId,
                                                       final String email,
                                                       final String password,
                                                       final OnLoginListener listener) {

        return getLoginResponse(appId, email, password).subscribeWith(new DisposableObserver<ApiResponse<Info>>() {

            @Override
            public void onNext(ApiResponse<Info> loginResponse) {
                // The credentials are echoed back to the listener because the response alone does
                // not carry them.
                listener.onSuccess(email, password, loginResponse);
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private Observable<ApiResponse<Info>> getLoginResponse(int appId,
                                                           String email,
                                                           String password) {

        // A new AppManagerRemoteRepo is built on each call. subscribeOn moves the network work
        // onto the IO scheduler, and observeOn makes both listener callbacks run on the main
        // thread.
        return new AppManagerRemoteRepo()
                .login(appId, email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public interface OnLoginListener {

        void onSuccess(String email, String password, ApiResponse<Info> loginResponse);
        void onError(Throwable throwable);
    }
}
