package co.brivedex.imis.net;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Request bodies and responses are raw JsonObject values. Callers build and read the fields themselves.
 */
public interface DivarApi {

    // ── OTP authentication ────────────────────────────

    @POST("v5/auth/authenticate")
    Call<JsonObject> sendOtp(@Body JsonObject body);

    @POST("v5/auth/confirm")
    Call<JsonObject> confirm(@Body JsonObject body);

    // ── Post retrieval ────────────────────────────────

    @POST("v8/postlist/w/search")
    Call<JsonObject> searchPosts(@Body JsonObject body);

    @GET("v8/posts-v2/web/{token}")
    Call<JsonObject> postDetails(@Path("token") String token);

    /**
     * This is the only call here that sends an Authorization header. The path takes the same kind
     * of post token as postDetails.
     */
    @POST("v8/postcontact/web/contact_info_v2/{token}")
    Call<JsonObject> contactInfo(@Path("token") String token, @Header("Authorization") String authorization);

}
