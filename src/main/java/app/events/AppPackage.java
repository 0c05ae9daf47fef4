package app.events;

import android.content.Context;

/**
 * Names the running app for the event store.
 */
final class AppPackage {

  private AppPackage() {
  }

  static String packageName(Context context) {
    return context.getPackageName();
  }
}
