/*
 * Implements the remote repository by forwarding each call to the matching ApiInterface method. It
 * obtains the service from create, inherited from ApiClient, passing the same base URL string
 * every time, and returns the Observable unchanged. Results, ApiResponse wrappers and network
 * errors all reach callers through the stream untouched, because nothing here maps, caches or
 * catches them.
 */
package cz.syrerio.app.service.repository.remote.appmanager;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.applist.AppList;
import cz.syrerio.app.service.model.custom.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.SeniorPasInfo;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.model.vouchers.Vouchers;
import cz.syrerio.app.service.repository.remote.ApiClient;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * The class keeps no fields of its own. Whatever state exists lives in ApiClient.
 */
public class AppManagerRemoteRepo extends ApiClient implements IAppManagerRemoteRepo {

    @Override
    @NotNull
    public Observable<ApiResponse<AppList>> getAppList(@NotNull String email, @NotNull String password) {
        // The email and password go into the form body as given, with no checks or changes made
        // here.
        return create("https://api.example/").getAppList(email, password);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<AppData>> getAppData(int id, String loggedIn) {
        // id and loggedIn become URL query parameters. Because loggedIn is a String, the caller
        // decides its exact text.
        return create("https://api.example/").getAppData(id, loggedIn);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<Info>> login(int app_id, @NotNull String email, @NotNull String password) {
        // Works like getAppList, with app_id sent as the "app-code" form field.
        return create("https://api.example/").login(app_id, email, password);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<JsonElement>> verify(int app_id, @NotNull String key) {
        return create("https://api.example/").verify(app_id, key);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<Info>> addNewAppInstall(int app_id) {
        return create("https://api.example/").addNewAppInstall(app_id);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<Info>> sendAppForm(int sectionId, @NotNull String message) {
        // sectionId and message go out as the "section-id" and "message" fields of one form POST.
        return create("https://api.example/").sendAppForm(sectionId, message);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<Vouchers>> getVouchers(int appId) {
        return create("https://api.example/").getVouchers(appId);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<VoucherUse>> useVoucher(int voucherId, @NotNull String confirmCode) {
        // voucherId is sent under the form key "id", with the confirmation code beside it.
        return create("https://api.example/").useVoucher(voucherId, confirmCode);
    }

    @NotNull
    @Override
    public Observable<ApiResponse<SeniorPasInfo>> getSeniorPasInfo() {
        return create("https://api.example/").getSeniorPasInfo();
    }

    @NotNull
    @Override
    public Observable<ApiResponse<SeniorPasBranches>> getSeniorPasBranches(int regionId, @NotNull String categoryId) {
        // Any change to the base URL must be repeated in each method here, because the string is
        // written out in every call rather than kept in a single field.
        return create("https://api.example/").getSeniorPasBranches(regionId, categoryId);
    }
}
