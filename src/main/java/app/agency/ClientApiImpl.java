/*
 * Implements ClientApi over PayeshApi: the captcha-and-code login steps build small JSON bodies,
 * the other calls pass their arguments straight through, and every call goes through
 * ApiResponse.execute. Where a value is promised, data() pulls the "data" object out of the
 * envelope first. SessionPrefs supplies the ids for the update check and the bearer token for the
 * config call, and getClientConfig writes its result back into it.
 */
package app.agency;

import com.google.gson.JsonObject;

import co.brivedex.imis.net.PayeshApi;

import model.ClientConfig;
import model.Token;

import network.ApiResponse;
import network.ApiService;

/** ClientApi over the agency server's PayeshApi. */
public final class ClientApiImpl implements ClientApi {
    private final PayeshApi api;
    private final SessionPrefs prefs;

    public ClientApiImpl(ApiService apiService, SessionPrefs prefs) {
        this.api = apiService.getPayeshApi();
        this.prefs = prefs;
    }

    /**
     * Gives null when the envelope has no "data" member, so a later get on it throws.
     */
    private static JsonObject data(JsonObject body) {
        return body.getAsJsonObject("data");
    }

    @Override
    public ApiResponse<String> getFormId() {
        return ApiResponse.execute(api.getFormId()).map(body -> data(body).get("form_id").getAsString());
    }

    @Override
    public ApiResponse<JsonObject> requestCode(String username, String password, String captchaId) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("form_id", captchaId);
        return ApiResponse.execute(api.sendOtpSms(body));
    }

    @Override
    public ApiResponse<Token> login(String username, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("code", code);
        // Only the token string is kept; it is wrapped in Token for the caller.
        return ApiResponse.execute(api.loginWithOtp(body))
                .map(answer -> new Token(data(answer).get("token").getAsString()));
    }

    @Override
    public ApiResponse<JsonObject> checkToken(String pushToken) {
        return ApiResponse.execute(api.checkToken(pushToken));
    }

    @Override
    public ApiResponse<JsonObject> checkUpdate(String version) {
        return ApiResponse.execute(api.checkUpdate(version, prefs.getAgencyId(), prefs.getWebUserId()))
                .map(ClientApiImpl::data);
    }

    @Override
    public ApiResponse<ClientConfig> getClientConfig() {
        // The flags become booleans by != 0, so any non-zero value counts as on: use_filing 1 or 2
        // gives true and 0 gives false.
        ApiResponse<ClientConfig> response = ApiResponse.execute(api.getClientConfig("Bearer " + prefs.getToken()))
                .map(body -> new ClientConfig(data(body).get("use_filing").getAsInt() != 0,
                        data(body).get("allow_app_permissions").getAsInt() != 0));
        // Saving only on success means a failed call leaves the config saved earlier in place.
        if (response.isSuccess()) {
            prefs.saveConfig(response.getData());
        }
        return response;
    }

    @Override
    public ApiResponse<JsonObject> getValidToken() {
        // The mobile/token pair is unwrapped from data here, while setLoginToken and
        // setExpiredToken return the envelope as it came.
        return ApiResponse.execute(api.getValidToken()).map(ClientApiImpl::data);
    }

    @Override
    public ApiResponse<JsonObject> setLoginToken(String mobile, String token) {
        return ApiResponse.execute(api.setLoginToken(mobile, token));
    }

    @Override
    public ApiResponse<JsonObject> setExpiredToken(String mobile) {
        return ApiResponse.execute(api.setExpiredToken(mobile));
    }
}
