/*
 * Implements AgencyApi by building JSON bodies for FileApi calls, running each through
 * ApiResponse.execute and, where the interface promises a value, mapping the agency server's
 * envelope down to it. Every body starts from body(), which stamps in the agency and user ids from
 * SessionPrefs. getSearchData sends the same two ids as separate arguments instead of a body.
 */
package app.agency;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.brivedex.imis.net.FileApi;

import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;
import network.ApiService;

/** AgencyApi over FileApi. */
public final class AgencyApiClient implements AgencyApi {
    private final FileApi api;
    private final SessionPrefs prefs;

    public AgencyApiClient(ApiService apiService, SessionPrefs prefs) {
        this.api = apiService.getFileApi();
        this.prefs = prefs;
    }

    /** A request body naming this agency and user. */
    private JsonObject body() {
        // The ids are read from prefs on each call rather than stored in a field, so every request
        // carries whatever SessionPrefs holds at that moment.
        JsonObject body = new JsonObject();
        body.addProperty("agency_id", prefs.getAgencyId());
        body.addProperty("user_id", prefs.getWebUserId());
        return body;
    }

    @Override
    public ApiResponse<JsonObject> getSearchData() {
        return ApiResponse.execute(api.getSearchData(prefs.getAgencyId(), prefs.getWebUserId()))
                .map(answer -> answer.getAsJsonObject("data"));
    }

    @Override
    public ApiResponse<List<String>> getUrls() {
        // Copies each element of data.tokens as a string in the server's order, e.g. ["a","b"]
        // gives [a, b]. A missing data or tokens member gives null from Gson and the loop throws a
        // NullPointerException.
        return ApiResponse.execute(api.getUrls(body())).map(answer -> {
            List<String> tokens = new ArrayList<>();
            for (JsonElement token : answer.getAsJsonObject("data").getAsJsonArray("tokens")) {
                tokens.add(token.getAsString());
            }
            return tokens;
        });
    }

    @Override
    public ApiResponse<Integer> savePosts(JsonArray posts) {
        JsonObject body = body();
        // The posts go into the same body as the ids, so the server gets {"agency_id", "user_id",
        // "posts": [...]}.
        body.add("posts", posts);
        return ApiResponse.execute(api.savePosts(body))
                .map(answer -> answer.getAsJsonObject("data").get("saved").getAsInt());
    }

    @Override
    public ApiResponse<JsonObject> setPostAsDeleted(String postToken) {
        JsonObject body = body();
        body.addProperty("token", postToken);
        // Unlike getSearchData, this and saveDetails hand back the whole envelope unmapped.
        return ApiResponse.execute(api.setPostAsDeleted(body));
    }

    @Override
    public ApiResponse<JsonObject> saveDetails(String postToken, JsonObject details, String phone) {
        JsonObject body = body();
        body.addProperty("token", postToken);
        body.add("details", details);
        // An unknown phone is still sent, as an empty string, not left out.
        body.addProperty("phone", phone);
        return ApiResponse.execute(api.saveDetails(body));
    }
}
