package app.agency;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * The agency and user ids carried in the claims ("agency_id", "user_id") of the agency server's
 * login token, a JWT. Both are empty for an empty or unreadable token.
 */
public final class AgencyIdentity {
    public final String agencyId;
    public final String userId;

    private AgencyIdentity(String agencyId, String userId) {
        this.agencyId = agencyId;
        this.userId = userId;
    }

    public static AgencyIdentity parse(String token) {
        try {
            String[] parts = token.split("\\.");
            byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JsonObject claims = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            return new AgencyIdentity(claim(claims, "agency_id"), claim(claims, "user_id"));
        } catch (RuntimeException e) {
            return new AgencyIdentity("", "");
        }
    }

    private static String claim(JsonObject claims, String name) {
        JsonElement value = claims.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
