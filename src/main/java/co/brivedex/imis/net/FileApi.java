/*
 * Retrofit declarations for a backend's api/ paths: one GET of search data for an agency and user,
 * and four POSTs that send JSON bodies.
 */
package co.brivedex.imis.net;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every call exchanges raw JsonObject values. agencyId and userId are sent as query parameters.
 */
public interface FileApi {

    /**
     * Both ids are query parameters, and Retrofit leaves out a query parameter whose value is
     * null.
     */
    @GET("api/search-data")
    Call<JsonObject> getSearchData(@Query("agency_id")  String agencyId, @Query("user_id") String userId);

    @POST("api/urls")
    Call<JsonObject> getUrls(@Body JsonObject body);

    @POST("api/save_posts")
    Call<JsonObject> savePosts(@Body JsonObject body);

    @POST("api/set-post-as-deleted")
    Call<JsonObject> setPostAsDeleted(@Body JsonObject body);

    @POST("api/save_details")
    Call<JsonObject>  saveDetails(@Body JsonObject body);

}
