package app.divar;

import app.agency.AgencyApi;
import app.agency.WebApi;

import com.google.gson.JsonObject;

import java.util.List;

import network.ApiResponse;

/**
 * For the agency's saved posts still waiting for details: reads each post from Divar and saves its
 * details and contact number to the agency; a post Divar no longer has is set as deleted.
 */
public final class PostSyncer {
    private final AgencyApi agencyApi;
    private final WebApi webApi;
    private final ContactResolver contactResolver;
    private final RunLogger logger;
    /** Put before each log line; empty for none. */
    private final String tag;

    public PostSyncer(AgencyApi agencyApi, WebApi webApi, ContactResolver contactResolver,
                      RunLogger logger, String tag) {
        this.agencyApi = agencyApi;
        this.webApi = webApi;
        this.contactResolver = contactResolver;
        this.logger = logger;
        this.tag = tag;
    }

    /**
     * Each pass takes the waiting posts anew (a post that failed is tried again), until none is
     * left; gives how many posts had their details saved.
     */
    public int runPasses(int passes) {
        int saved = 0;
        for (int pass = 1; pass <= passes; pass++) {
            ApiResponse<List<String>> urls = agencyApi.getUrls();
            if (!urls.isSuccess()) {
                logger.error(tag + "urls failed: " + urls.getCode() + " " + urls.getMessage());
                break;
            }
            if (urls.getData().isEmpty()) break;
            for (String token : urls.getData()) {
                if (sync(token)) saved++;
            }
        }
        return saved;
    }

    private boolean sync(String token) {
        ApiResponse<JsonObject> details = webApi.postDetails(token);
        if (details.getCode() == 404) {
            ApiResponse<JsonObject> marked = agencyApi.setPostAsDeleted(token);
            if (marked.isSuccess()) {
                logger.info(tag + token + " is gone from Divar: set as deleted");
            } else {
                logger.error(tag + "set " + token + " as deleted failed: " + marked.getCode() + " " + marked.getMessage());
            }
            return false;
        }
        if (!details.isSuccess()) {
            logger.error(tag + "details of " + token + " failed: " + details.getCode() + " " + details.getMessage());
            return false;
        }
        String phone = contactResolver.resolve(token);
        ApiResponse<JsonObject> stored = agencyApi.saveDetails(token, details.getData(), phone);
        if (!stored.isSuccess()) {
            logger.error(tag + "save details of " + token + " failed: " + stored.getCode() + " " + stored.getMessage());
            return false;
        }
        logger.info(tag + token + " saved" + (phone.isEmpty() ? " without contact" : ""));
        return true;
    }
}
