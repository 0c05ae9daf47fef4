package app.agency;

import com.google.gson.JsonObject;

import network.ApiResponse;

/** Divar's web API (DivarApi). Each response's data is Divar's JSON answer as it came. */
public interface WebApi {

    /** Sends {"phone": mobile}; Divar texts a one-time code. */
    ApiResponse<JsonObject> sendOtp(String mobile);

    /**
     * Sends {"phone", "code"}; the answer is {"token", "access_token", "refresh_token"}. "token"
     * is the one contactInfo takes.
     */
    ApiResponse<JsonObject> confirm(String mobile, String code);

    /**
     * One page (from 1) of a search. query holds the search fields (the agency's search data:
     * {"city_ids": [...], "category": "...", "query": "..."}, empty or missing ones match all);
     * the body sent is query plus "page". Answer: {"posts": [{"token", "title", "city",
     * "category"}], "page": n, "has_next": bool}.
     */
    ApiResponse<JsonObject> searchPosts(JsonObject query, int page);

    /**
     * A post: {"token", "title", "city", "category", "details": {...}}. Status 404 once Divar no
     * longer has the post.
     */
    ApiResponse<JsonObject> postDetails(String postToken);

    /**
     * A post's contact, {"phone": "..."}, asked with a Divar login token (sent as
     * "Authorization: Basic token"). Status 401 when that token is unknown or has expired.
     */
    ApiResponse<JsonObject> contactInfo(String postToken, String divarToken);
}
