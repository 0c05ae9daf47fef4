package co.brivedex.imis.net;

import com.google.gson.k_2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every call exchanges raw k_2 values. agencyId and userId are sent as query parameters.
 */
public interface FileApi {

    @GET("api/search-data")
    Call<k_2> getSearchData(@Query("agency_id")  String agencyId, @Query("user_id") String userId);

    @POST("api/urls")
    Call<k_2> getUrls(@Body k_2 body);

    @POST("api/save_posts")
    Call<k_2> savePosts(@Body k_2 body);

    @POST("api/set-post-as-deleted")
    Call<k_2> setPostAsDeleted(@Body k_2 body);

    @POST("api/save_details")
    Call<k_2>  saveDetails(@Body k_2 body);

}
