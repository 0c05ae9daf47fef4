/*
 * Implements WebApi over DivarApi, turning arguments into Divar's request bodies and handing back
 * Divar's answers unchanged through ApiResponse.execute. Its only state is the DivarApi taken from
 * ApiService at construction.
 */
package app.agency;

import com.google.gson.JsonObject;

import co.brivedex.imis.net.DivarApi;

import network.ApiResponse;
import network.ApiService;

/** WebApi over DivarApi. */
public final class WebApiClient implements WebApi {
    private final DivarApi api;

    public WebApiClient(ApiService apiService) {
        this.api = apiService.getDivarApi();
    }

    @Override
    public ApiResponse<JsonObject> sendOtp(String mobile) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", mobile);
        return ApiResponse.execute(api.sendOtp(body));
    }

    @Override
    public ApiResponse<JsonObject> confirm(String mobile, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", mobile);
        body.addProperty("code", code);
        return ApiResponse.execute(api.confirm(body));
    }

    @Override
    public ApiResponse<JsonObject> searchPosts(JsonObject query, int page) {
        // The copy keeps the caller's query unchanged, so the same query can be passed again for
        // each page: page 2 sends query plus "page": 2 while query itself never gains a page
        // field.
        JsonObject body = query.deepCopy();
        body.addProperty("page", page);
        return ApiResponse.execute(api.searchPosts(body));
    }

    @Override
    public ApiResponse<JsonObject> postDetails(String postToken) {
        return ApiResponse.execute(api.postDetails(postToken));
    }

    @Override
    public ApiResponse<JsonObject> contactInfo(String postToken, String divarToken) {
        // The Divar token is sent after the "Basic " prefix as it is, with no encoding.
        return ApiResponse.execute(api.contactInfo(postToken, "Basic " + divarToken));
    }
}
