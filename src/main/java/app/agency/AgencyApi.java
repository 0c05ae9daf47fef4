package app.agency;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import network.ApiResponse;

/**
 * The agency's file API (FileApi), always for this agency and user (SessionPrefs getAgencyId and
 * getWebUserId, sent as agency_id and user_id). Answers have the agency server's envelope (see
 * ClientApi).
 */
public interface AgencyApi {

    /**
     * The agency's Divar search, data {"city_ids": [...], "category": "...", "query": "..."}: the
     * query that WebApi.searchPosts takes.
     */
    ApiResponse<JsonObject> getSearchData();

    /** The tokens of the saved posts still waiting for details (data.tokens). */
    ApiResponse<List<String>> getUrls();

    /**
     * Saves found posts, each {"token", "title", "city", "category"} as Divar's search gave it;
     * gives how many were new to the agency (data.saved).
     */
    ApiResponse<Integer> savePosts(JsonArray posts);

    /** Marks a saved post as gone from Divar. */
    ApiResponse<JsonObject> setPostAsDeleted(String postToken);

    /** Saves a post's details (Divar's postDetails answer) and its contact phone ("" if unknown). */
    ApiResponse<JsonObject> saveDetails(String postToken, JsonObject details, String phone);
}
