package co.brivedex.imis.notification;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.agency.SessionPrefs;
import app.agency.ClientApiImpl;

import network.ApiService;

import notification.NotificationDispatcher;

/**
 * FCM receiver that handles incoming push messages and token refreshes.
 *
 * <p>Does NOT create notifications directly — it delegates to a
 * {@link NotificationDispatcher}.</p>
 *
 * <h3>Token lifecycle</h3>
 * <ul>
 *   <li>{@link #onNewToken} — Firebase issued a new token. Uploads it to
 *       the backend.</li>
 *   <li>{@link #uploadToken} — Guards against empty tokens and missing auth
 *       token before calling {@link ClientApiImpl#checkToken}.</li>
 * </ul>
 */
@SuppressLint("Registered")
public class NotificationReceiver extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("onMessageReceived", ": " + remoteMessage.getData());
        // Creates a new dispatcher for each message, bound to the application context rather than
        // this service.
        NotificationDispatcher dispatcher = new NotificationDispatcher(getApplicationContext(), remoteMessage);
        dispatcher.dispatch();
    }


    /**
     * Called when Firebase issues a new registration token.
     * Uploads the token to the backend for this device.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("", "Refreshed token received");
        uploadToken(token);
    }

    /**
     * Uploads the push token to the backend on a background thread.
     * No-op if the token is empty or no auth token is stored.
     */
    private void uploadToken(String token) {
        // A null or empty token is dropped before any thread starts.
        if (token == null || token.isEmpty()) return;
        // Reading prefs and making the network call happen off the main thread. The thread is not
        // joined, so a failure is not reported back to Firebase.
        new Thread(new Runnable() {

            public void run() {
                SessionPrefs       prefs = new SessionPrefs(getApplicationContext());
                // No upload happens until a user auth token is stored. Nothing here retries this
                // token later.
                if (prefs.getToken().isEmpty()) { return; }
                ApiService apiService = new ApiService(prefs, null);
                ClientApiImpl clientApi = new ClientApiImpl(apiService, prefs);

                clientApi.checkToken(token);

            }
        }).start();
    }

}
