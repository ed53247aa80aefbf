/*
 * Contract for the app's server calls, letting callers depend on it rather than on Retrofit
 * directly. Each method returns an Observable of the server's reply, and most replies are wrapped
 * in ApiResponse. The signatures follow the ApiInterface methods of the same name, keeping the
 * parameter order.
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

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

/**
 * No RSS method appears here, so the feed fetch is not reachable through this contract.
 */
public interface IAppManagerRemoteRepo {
    @NotNull
    Observable<ApiResponse<AppList>> getAppList(@NotNull String email, @NotNull String password);
    @NotNull
    Observable<ApiResponse<AppData>> getAppData(int id, String loggedIn);
    @NotNull
    Observable<ApiResponse<Info>> login(int app_id, @NotNull String email, @NotNull String password);
    @NotNull
    Observable<ApiResponse<JsonElement>> verify(int app_id, @NotNull String key);
    @NotNull
    Observable<ApiResponse<Info>> addNewAppInstall(int app_id);
    @NotNull
    Observable<ApiResponse<Info>> sendAppForm(int sectionId, @NotNull String message);
    @NotNull
    Observable<ApiResponse<Vouchers>> getVouchers(int appId);
    @NotNull
    Observable<ApiResponse<VoucherUse>> useVoucher(int voucherId, @NotNull String confirmCode);
    @NotNull
    Observable<ApiResponse<SeniorPasInfo>> getSeniorPasInfo();
    /**
     * regionId is the same id that the local repository uses as its row key when this response is
     * cached.
     */
    @NotNull
    Observable<ApiResponse<SeniorPasBranches>> getSeniorPasBranches(int regionId, @NotNull String categoryId);
}
