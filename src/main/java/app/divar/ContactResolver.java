package app.divar;

import app.agency.ClientApi;
import app.agency.SessionPrefs;
import app.agency.WebApi;

import co.brivedex.imis.cors.App;

import com.google.gson.JsonObject;

import network.ApiResponse;

/**
 * A post's contact number from Divar's contact info. Asks with the user's own Divar login when
 * SessionPrefs.isUseOwnDivarToken, else with the agency's valid one; a login Divar refuses as
 * expired is reported to the agency server (set-expired-token).
 */
public final class ContactResolver {
    private final ClientApi clientApi;
    private final WebApi webApi;
    private final RunLogger logger;
    private final SessionPrefs prefs = new SessionPrefs(App.getInstance());
    /** The login in use: null until asked for, "" when none is usable in this run. */
    private String token;
    private String mobile;

    public ContactResolver(ClientApi clientApi, WebApi webApi, RunLogger logger) {
        this.clientApi = clientApi;
        this.webApi = webApi;
        this.logger = logger;
    }

    /** The post's phone, or "" when it can't be had. */
    public String resolve(String postToken) {
        if (token == null) loadToken();
        if (token.isEmpty()) return "";
        ApiResponse<JsonObject> contact = webApi.contactInfo(postToken, token);
        if (contact.getCode() == 401) {
            logger.error("Divar login of " + mobile + " expired");
            ApiResponse<JsonObject> reported = clientApi.setExpiredToken(mobile);
            if (!reported.isSuccess()) {
                logger.error("set-expired-token failed: " + reported.getCode() + " " + reported.getMessage());
            }
            // The agency server may have another valid login; the user's own one is done for.
            token = prefs.isUseOwnDivarToken() ? "" : null;
            return "";
        }
        if (!contact.isSuccess()) {
            logger.error("contact of " + postToken + " failed: " + contact.getCode() + " " + contact.getMessage());
            return "";
        }
        return contact.getData().get("phone").getAsString();
    }

    private void loadToken() {
        if (prefs.isUseOwnDivarToken()) {
            mobile = prefs.getDivarMobile();
            token = prefs.getTokenDivar();
            if (token.isEmpty()) logger.error("no own Divar login");
            return;
        }
        ApiResponse<JsonObject> valid = clientApi.getValidToken();
        if (!valid.isSuccess()) {
            logger.error("no valid Divar token: " + valid.getCode() + " " + valid.getMessage());
            token = "";
            return;
        }
        mobile = valid.getData().get("mobile").getAsString();
        token = valid.getData().get("token").getAsString();
    }
}
