/*
 * An IntentService that, on its worker thread, reads registration_id from the default shared
 * preferences, logs only whether it was present, overwrites it with an empty string and logs the
 * value read back.
 */
package co.brivedex.imis.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Small {@link IntentService} whose only job is to wipe the cached
 * registration token from {@link SharedPreferences}.
 */
public class DeleteTokenService extends IntentService {

    public static final String TAG = "DeleteTokenService";

    public DeleteTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = getRegistrationId();
        Log.d(TAG, "Token before deletion: " + (token != null && !token.isEmpty() ? "present" : "absent"));
        // The key is overwritten rather than removed, so later reads get "" instead of the null
        // default.
        this.setRegistrationId("");
        token = getRegistrationId();

        Log.d(TAG, "Token deleted. Proof: " + token);
    }


    private String getRegistrationId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("registration_id", null);
    }


    private void setRegistrationId(String token) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("registration_id", token);
        // apply writes to disk later but updates the in-memory values at once, so the read that
        // follows already sees "".
        editor.apply();
    }

}
