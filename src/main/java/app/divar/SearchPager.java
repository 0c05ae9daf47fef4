/*
 * Fetches the agency's search data once, then asks Divar for pages 1, 2, … with it, sending each
 * non-empty page's posts to the agency and adding up the new-post counts it returns. A failed page
 * or save stops the run early, keeping the count so far.
 */
package app.divar;

import app.agency.AgencyApi;
import app.agency.WebApi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import network.ApiResponse;

/**
 * Runs the agency's Divar search page by page, one page a pass, and saves the posts found to the
 * agency.
 */
public final class SearchPager {
    private final AgencyApi agencyApi;
    private final WebApi webApi;
    private final RunLogger logger;

    public SearchPager(AgencyApi agencyApi, WebApi webApi, RunLogger logger) {
        this.agencyApi = agencyApi;
        this.webApi = webApi;
        this.logger = logger;
    }

    /** Searches pages 1..passes (fewer when the results end); gives how many posts were new. */
    public int runPasses(int passes) {
        ApiResponse<JsonObject> search = agencyApi.getSearchData();
        if (!search.isSuccess()) {
            logger.error("search data failed: " + search.getCode() + " " + search.getMessage());
            return 0;
        }
        int saved = 0;
        // Zero or negative passes searches no page and returns 0.
        for (int page = 1; page <= passes; page++) {
            ApiResponse<JsonObject> found = webApi.searchPosts(search.getData(), page);
            if (!found.isSuccess()) {
                logger.error("search page " + page + " failed: " + found.getCode() + " " + found.getMessage());
                break;
            }
            // An empty page skips the save but still reaches the has_next check.
            JsonArray posts = found.getData().getAsJsonArray("posts");
            if (posts.size() > 0) {
                ApiResponse<Integer> stored = agencyApi.savePosts(posts);
                if (!stored.isSuccess()) {
                    logger.error("save posts failed: " + stored.getCode() + " " + stored.getMessage());
                    break;
                }
                // Counts only what the agency reports as new, so a page of 20 posts with 5 new
                // adds 5.
                saved += stored.getData();
                logger.info("page " + page + ": " + posts.size() + " found, " + stored.getData() + " new");
            }
            // Checked after the save, so the last page's posts are still stored.
            if (!found.getData().get("has_next").getAsBoolean()) break;
        }
        return saved;
    }
}
