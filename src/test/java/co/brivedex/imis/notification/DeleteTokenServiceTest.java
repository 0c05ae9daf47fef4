/*
 * Checks, under Robolectric, that starting DeleteTokenService leaves an empty string as
 * registration_id in the default shared preferences. The test stores a value first, starts the
 * service with a blank intent, then polls for the change before asserting.
 */
package co.brivedex.imis.notification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeleteTokenServiceTest {

    @Test
    public void deletingTheTokenLeavesRegistrationIdEmpty() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the stored value is in place before the service is
        // started.
        prefs.edit().putString("registration_id", "push-1").commit();
        Robolectric.buildService(DeleteTokenService.class, new Intent()).create().startCommand(0, 1);
        // IntentService works on its own thread
        for (int i = 0; i < 100 && !"".equals(prefs.getString("registration_id", null)); i++) Thread.sleep(20);
        // If the poll of 100 tries of 20 ms, about two seconds, ran out, this assertion reports
        // the last value seen.
        assertEquals("", prefs.getString("registration_id", null));
    }
}
