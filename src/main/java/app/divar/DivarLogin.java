package app.divar;

import app.agency.ClientApi;
import app.agency.WebApi;

import com.google.gson.JsonObject;

import model.LoginToken;

import network.ApiResponse;

/**
 * Logs the user in to Divar with a one-time code and hands the new token to the agency's server.
 */
public final class DivarLogin {
    private final WebApi webApi;
    private final ClientApi clientApi;
    private final RunLogger logger;

    public DivarLogin(WebApi webApi, ClientApi clientApi, RunLogger logger) {
        this.webApi = webApi;
        this.clientApi = clientApi;
        this.logger = logger;
    }

    /** Asks Divar to text a code to the mobile. */
    public ApiResponse<?> requestCode(String mobile) {
        ApiResponse<JsonObject> response = webApi.sendOtp(mobile);
        if (!response.isSuccess()) {
            logger.error("Divar code request failed: " + response.getCode() + " " + response.getMessage());
        }
        return response;
    }

    /**
     * Confirms the code. The login stands even when the agency's server refuses the token (e.g.
     * before the agency login); that refusal is only logged.
     */
    public ApiResponse<LoginToken> login(String mobile, String code) {
        ApiResponse<LoginToken> response = webApi.confirm(mobile, code).map(answer -> new LoginToken(
                answer.get("token").getAsString(),
                answer.get("access_token").getAsString(),
                answer.get("refresh_token").getAsString(),
                answer.toString()));
        if (!response.isSuccess()) {
            logger.error("Divar login failed: " + response.getCode() + " " + response.getMessage());
            return response;
        }
        ApiResponse<JsonObject> handed = clientApi.setLoginToken(mobile, response.getData().tokenDivar);
        if (handed.isSuccess()) {
            logger.info("Divar token handed to the agency server");
        } else {
            logger.error("set-login-token failed: " + handed.getCode() + " " + handed.getMessage());
        }
        return response;
    }
}
