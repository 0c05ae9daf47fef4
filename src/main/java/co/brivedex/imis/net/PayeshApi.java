/*
 * Retrofit declarations for a second backend covering form ids, property claims, push-token
 * checks, client config, update checks, SMS one-time-password login and the status of a stored
 * login token. Each method returns an unexecuted Call of a raw JsonObject. Form-encoded calls send
 * named fields, and the rest send a JSON body or nothing.
 */
package co.brivedex.imis.net;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PayeshApi {


    @GET("get-form-id")
    Call<JsonObject> getFormId();

    /**
     * Form-encoded, so the three values go as PropertyId, LocationId and Mobile fields, and
     * Retrofit skips any field whose value is null.
     */
    @FormUrlEncoded
    @POST("properties/add/to/mine")
    Call<JsonObject> addToMine(@Field("PropertyId")   String propertyId,
                                 @Field("LocationId")   String locationId,
                                 @Field("Mobile")       String mobile);

    @FormUrlEncoded
    @POST("check/token")
    Call<JsonObject> checkToken(@Field("push_token") String pushToken);

    @GET("clients/get/config")
    Call<JsonObject> getClientConfig(@Header("Authorization") String authorization);

    /**
     * Both flags are sent as integer fields, and the caller supplies the Authorization header
     * value on each call.
     */
    @FormUrlEncoded
    @POST("clients/set/config")
    Call<JsonObject> setClientConfig(@Header("Authorization") String authorization, @Field("use_filing") int useFiling, @Field("allow_app_permissions") int allowAppPermissions);

    /**
     * The version string fills the {version} path segment and is URL-encoded there.
     */
    @GET("update/agencies/native/android/{version}")
    Call<JsonObject> checkUpdate(@Path("version") String version,
                                @Query("agency_id") String agencyId,
                                @Query("user_id") String userId);

    @POST("authenticate/send/otp/to/mobile/via/sms")
    Call<JsonObject> sendOtpSms(@Body JsonObject body);

    @POST("authenticate/login/with/otp")
    Call<JsonObject> loginWithOtp(@Body JsonObject body);

    @POST("divar/agency-has-token")
    Call<JsonObject> agencyHasToken();

    @GET("divar/get-valid-token")
    Call<JsonObject> getValidToken();

    @FormUrlEncoded
    @POST("divar/set-login-token")
    Call<JsonObject> setLoginToken(@Field("Mobile") String mobile, @Field("Token") String token);

    @FormUrlEncoded
    @POST("divar/set-expired-token")
    Call<JsonObject> setExpiredToken(@Field("Mobile") String mobile);

}
