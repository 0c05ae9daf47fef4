/*
 * Runs a Play services availability check when it receives message 1, and shows an error
 * notification when the result is user-recoverable. Any other message code is logged and ignored.
 * The handler uses the creating thread's looper, or the main looper when that thread has none.
 */
package app.availability;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import handler.BaseHandler;

final class AvailabilityHandler extends BaseHandler {
  final SettingsLauncher availability;
  private final Context appContext;

  public AvailabilityHandler(SettingsLauncher settingsLauncher, Context context) {
    super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    this.availability = settingsLauncher;
    this.appContext = context.getApplicationContext();
  }

  @Override
  public final void handleMessage(Message message) {
    if (message.what != 1) {
      Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + message.what);
      return;
    }
    int status = this.availability.isGooglePlayServicesAvailable(this.appContext);
    if (this.availability.isUserRecoverableError(status)) {
      this.availability.showErrorNotification(this.appContext, status);
    }
  }
}
