/*
 * Stores login, web-session, agency and scheduling settings in the private preferences file
 * "Login", with defaults for keys never written. Some getters combine keys: the web user id and
 * agency id fall back to fields that AgencyIdentity.parse gives for the stored token, and the web
 * access token falls back to that token when it came from the web. saveWebCredentials sets the
 * "Token-From-Web" flag, and after that setTokenIfNotWeb refuses to overwrite the token. Every
 * write uses apply(), so getters see a new value at once while the disk write happens
 * asynchronously.
 */
package app.agency;

import android.content.Context;
import android.content.SharedPreferences;

import model.ClientConfig;
import model.LoginToken;

public final class SessionPrefs {
    private final SharedPreferences prefs;

    public SessionPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs.getString("Token", "");
    }

    public boolean isTokenFromWeb() {
        return prefs.getBoolean("Token-From-Web", false);
    }

    public String getWebUserId() {
        String value = prefs.getString("Web-User-Id", "");
        // An empty stored web user id, which is also the default, falls back to the userId that
        // AgencyIdentity.parse yields for the current token.
        return value.isEmpty() ? AgencyIdentity.parse(getToken()).userId : value;
    }

    public String getWebAccessToken() {
        String value = prefs.getString("Web-Access-Token", "");
        // The token is used only when no separate access token is stored and the token came from
        // the web. With an empty access token and the flag true this returns getToken(); with the
        // flag false it returns an empty string.
        return value.isEmpty() && isTokenFromWeb() ? getToken() : value;
    }

    public String getWebAgencyId() {
        return prefs.getString("Web-Agency-Id", "");
    }

    public String getWebFileToken() {
        return prefs.getString("Web-File-Token", "");
    }

    public String getWebPropertyId() {
        return prefs.getString("Web-Property-Id", "");
    }

    public String getWebLocationId() {
        return prefs.getString("Web-Location-Id", "");
    }

    /**
     * Unlike getWebUserId, this returns the stored value as is, with no fallback to the token.
     */
    public String getStoredWebUserId() {
        return prefs.getString("Web-User-Id", "");
    }

    public String getAgencyId() {
        // Precedence is the override, then the stored web agency id, then the agencyId parsed from
        // the token. setAgencyOverride trims its input, so a blank override is stored empty and
        // skipped here.
        String override = prefs.getString("Agency-Override", "");
        if (!override.isEmpty()) {
            return override;
        }
        String webAgencyId = prefs.getString("Web-Agency-Id", "");
        return webAgencyId.isEmpty() ? AgencyIdentity.parse(getToken()).agencyId : webAgencyId;
    }

    public boolean isUseOwnDivarToken() {
        return prefs.getBoolean("Use-Own-Divar-Token", false);
    }

    public boolean isConfigKnown() {
        return prefs.getBoolean("Config-Known", false);
    }

    public boolean isConfigUseFiling() {
        // Until saveConfig has run, Config-Known is false and filing counts as allowed whatever is
        // stored. After that the saved ClientConfig value decides, and an absent value counts as
        // true.
        return !isConfigKnown() || prefs.getBoolean("Config-Use-Filing", true);
    }

    public boolean isFilingEnabled() {
        return prefs.getBoolean("Filing-Enabled", true);
    }

    public boolean isRepeatEnabled() { return prefs.getBoolean("Repeat-Enabled", true); }

    public int getRepeatMinutesOrDefault() {
        int minutes = prefs.getInt("Repeat-Minutes", 15);
        // An absent key or any stored value below 1 reads as 15; for example 0 or -5 gives 15.
        // This matches the clamp in setRepeatMinutes.
        return minutes < 1 ? 15 : minutes;
    }

    public boolean isPermissionsRequested() {
        return prefs.getBoolean("Permissions-Requested", false);
    }

    public String getTokenDivar() {
        return prefs.getString("Token-Divar", "");
    }

    public String getDivarMobile() {
        return prefs.getString("Divar-Mobile", "");
    }

    public String getDivarLoginResponse() {
        return prefs.getString("Divar-Login-Response", "");
    }

    public boolean isAutostartAcknowledged() {
        return prefs.getBoolean("Autostart-Acknowledged", false);
    }

    public String getAgencyOverride() {
        return prefs.getString("Agency-Override", "");
    }

    public boolean isForceUpdateEnabled() {
        return prefs.getBoolean("Force-Update-Enabled", true);
    }

    public int incrementServiceCycle() {
        // The count starts from 0 when unset, so the first call returns 1. The new count is
        // returned without waiting for apply() to reach disk.
        int cycle = prefs.getInt("Service-Cycle", 0) + 1;
        prefs.edit().putInt("Service-Cycle", cycle).apply();
        return cycle;
    }

    public long getNextCycleAt() {
        return prefs.getLong("Next-Cycle-At", 0L);
    }

    public void setToken(String token) {
        prefs.edit().putString("Token", token).apply();
    }

    public boolean setTokenIfNotWeb(String token) {
        // Once saveWebCredentials has marked the token as web-sourced, this returns false and
        // leaves the token unchanged.
        if (isTokenFromWeb()) {
            return false;
        }
        setToken(token);
        return true;
    }

    public void saveWebCredentials(String token, String agencyId, String userId) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        // Null or empty arguments are skipped, so their stored values stay. A non-empty token also
        // sets the web flag and the web access token. All changes go through one editor and are
        // applied together.
        if (token != null && !token.isEmpty()) {
            editor.putString("Token", token)
                    .putBoolean("Token-From-Web", true)
                    .putString("Web-Access-Token", token);
        }
        if (agencyId != null && !agencyId.isEmpty()) {
            editor.putString("Web-Agency-Id", agencyId);
        }
        if (userId != null && !userId.isEmpty()) {
            editor.putString("Web-User-Id", userId);
        }
        editor.apply();
    }

    public void saveWebIds(String propertyId, String locationId, String fileToken) {
        // Unlike saveWebCredentials, all three keys are always written and null is stored as an
        // empty string, so passing null clears an earlier id.
        prefs.edit()
                .putString("Web-Property-Id", propertyId == null ? "" : propertyId)
                .putString("Web-Location-Id", locationId == null ? "" : locationId)
                .putString("Web-File-Token", fileToken == null ? "" : fileToken)
                .apply();
    }

    public void setUseOwnDivarToken(boolean value) {
        prefs.edit().putBoolean("Use-Own-Divar-Token", value).apply();
    }

    public void saveConfig(ClientConfig config) {
        // config must be non-null. Setting Config-Known here is what makes isConfigUseFiling start
        // using the stored filing flag.
        prefs.edit()
                .putBoolean("Config-Use-Filing", config.useFiling)
                .putBoolean("Config-Allow-App-Permissions", config.allowAppPermissions)
                .putBoolean("Config-Known", true)
                .apply();
    }

    public void setFilingEnabled(boolean value) {
        prefs.edit().putBoolean("Filing-Enabled", value).apply();
    }

    public void setRepeatEnabled(boolean value) {
        prefs.edit().putBoolean("Repeat-Enabled", value).apply();
    }

    public void setRepeatMinutes(int value) {
        prefs.edit().putInt("Repeat-Minutes", value < 1 ? 15 : value).apply();
    }

    public void setPermissionsRequested(boolean value) {
        prefs.edit().putBoolean("Permissions-Requested", value).apply();
    }

    public void setPermissionsDontShow(boolean value) {
        prefs.edit().putBoolean("Permissions-Dont-Show", value).apply();
    }

    public void saveDivarLogin(String mobile, LoginToken token) {
        // token must be non-null because its fields are read directly. The mobile number and the
        // four token strings are written in one apply.
        prefs.edit()
                .putString("Divar-Mobile", mobile)
                .putString("Token-Divar", token.tokenDivar)
                .putString("Token-Divar-Access", token.tokenDivarAccess)
                .putString("Token-Divar-Refresh", token.tokenDivarRefresh)
                .putString("Divar-Login-Response", token.divarLoginResponse)
                .apply();
    }

    public void setAutostartAcknowledged(boolean value) {
        prefs.edit().putBoolean("Autostart-Acknowledged", value).apply();
    }

    public void setAgencyOverride(String value) {
        // null is stored as an empty string and other values are trimmed, so null or whitespace
        // clears the override and getAgencyId falls back.
        prefs.edit().putString("Agency-Override", value == null ? "" : value.trim()).apply();
    }

    public void setForceUpdateEnabled(boolean value) {
        prefs.edit().putBoolean("Force-Update-Enabled", value).apply();
    }

    public void setNextCycleAt(long utcMillis) {
        prefs.edit().putLong("Next-Cycle-At", utcMillis).apply();
    }

}
