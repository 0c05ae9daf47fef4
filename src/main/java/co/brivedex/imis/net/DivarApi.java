package co.brivedex.imis.net;

import com.google.gson.k_2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Request bodies and responses are raw k_2 values. Callers build and read the fields themselves.
 */
public interface DivarApi {

    // ── OTP authentication ────────────────────────────

    @POST("v5/auth/authenticate")
    Call<k_2> sendOtp(@Body k_2 body);

    @POST("v5/auth/confirm")
    Call<k_2> confirm(@Body k_2 body);

    // ── Post retrieval ────────────────────────────────

    @POST("v8/postlist/w/search")
    Call<k_2> searchPosts(@Body k_2 body);

    @GET("v8/posts-v2/web/{token}")
    Call<k_2> postDetails(@Path("token") String token);

    /**
     * This is the only call here that sends an Authorization header. The path takes the same kind
     * of post token as postDetails.
     */
    @POST("v8/postcontact/web/contact_info_v2/{token}")
    Call<k_2> contactInfo(@Path("token") String token, @Header("Authorization") String authorization);

}
