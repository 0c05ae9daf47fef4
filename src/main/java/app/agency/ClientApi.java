package app.agency;

import com.google.gson.JsonObject;

import model.ClientConfig;
import model.Token;

import network.ApiResponse;

/**
 * The user's account on the agency's server (PayeshApi). Every answer of that server is
 * {"success": true, "message": "...", "data": {...}}; a failure has a non-2xx status and
 * {"success": false, "message": "..."}, whose message is the response's getMessage(). Calls made
 * after login carry the user's token in the Authorization header.
 */
public interface ClientApi {

    /** A new captcha (form) id, read from data.form_id. */
    ApiResponse<String> getFormId();

    /** Sends {"username", "password", "form_id"}; on success the server texts a one-time code. */
    ApiResponse<JsonObject> requestCode(String username, String password, String captchaId);

    /** Sends {"username", "code"}; the login token (a JWT) is data.token. */
    ApiResponse<Token> login(String username, String code);

    /** Hands the device's push token to the server (form field push_token). */
    ApiResponse<JsonObject> checkToken(String pushToken);

    /**
     * The update check for this app version, with the agency and user ids. data:
     * {"force_update": bool, "update_available": bool, "latest_version": "x.y.z",
     * "filing_enabled": bool}.
     */
    ApiResponse<JsonObject> checkUpdate(String version);

    /**
     * The server's settings for this client, data {"use_filing": 0|1, "allow_app_permissions":
     * 0|1}; saved with SessionPrefs.saveConfig on success.
     */
    ApiResponse<ClientConfig> getClientConfig();

    /** The agency's valid Divar login, data {"mobile": "...", "token": "..."}. */
    ApiResponse<JsonObject> getValidToken();

    /** Hands a Divar login (its mobile and token) to the agency's server. */
    ApiResponse<JsonObject> setLoginToken(String mobile, String token);

    /** Reports that the Divar login of this mobile has expired. */
    ApiResponse<JsonObject> setExpiredToken(String mobile);
}
