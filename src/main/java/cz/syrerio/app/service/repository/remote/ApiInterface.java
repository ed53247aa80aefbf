/*
 * Retrofit declarations of the server endpoints. Each returns an RxJava Observable, and paths
 * resolve against the base URL given when the service is created. Most payloads arrive wrapped in
 * ApiResponse; the RSS feed is parsed straight into RSSFeed from a URL the caller supplies.
 */
package cz.syrerio.app.service.repository.remote;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.applist.AppList;
import cz.syrerio.app.service.model.custom.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.SeniorPasInfo;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.model.vouchers.Vouchers;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("user/login")
    Observable<ApiResponse<Info>> login(@Field("app-code") int app_id, @Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/app-list")
    Observable<ApiResponse<AppList>> getAppList(@Field("email") String email, @Field("password") String password);

    @GET("app/app-data")
    Observable<ApiResponse<AppData>> getAppData(@Query("id") int app_id, @Query("loggedIn") String loggedIn);

    @FormUrlEncoded
    @POST("api/verify")
    Observable<ApiResponse<JsonElement>> verify(@Field("app-code") int app_id, @Field("key") String key);

    @FormUrlEncoded
    @POST("statistics/new-app-install")
    Observable<ApiResponse<Info>> addNewAppInstall(@Field("app-code") int app_id);

    @FormUrlEncoded
    @POST("app/send-form")
    Observable<ApiResponse<Info>> sendAppForm(@Field("section-id") int sectionId, @Field("message") String message);

    @GET
    Observable<RSSFeed> getRSSFeed(@Url String path);

    @GET("app/vouchers")
    Observable<ApiResponse<Vouchers>> getVouchers(@Query("appId") int appId);

    @FormUrlEncoded
    @POST("app/use-voucher")
    Observable<ApiResponse<VoucherUse>> useVoucher(@Field("id") int voucherId, @Field("confirm-code") String confirmCode);

    @GET("api/senior-pas-info")
    Observable<ApiResponse<SeniorPasInfo>> getSeniorPasInfo();

    /**
     * categoryId is sent as text, while regionId is sent as a number; a null categoryId drops that
     * parameter from the request.
     */
    @GET("api/senior-pas-branches")
    Observable<ApiResponse<SeniorPasBranches>> getSeniorPasBranches(@Query("regionId") int regionId, @Query("categoryId") String categoryId);

}
