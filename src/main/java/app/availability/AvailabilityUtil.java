/*
 * Turns a Play services error code into an Intent that lets the user resolve the error, and can
 * wrap that Intent in a PendingIntent. Availability, error-text and recoverability queries are
 * forwarded to ServicesPackage. Codes 1 and 2 get either a device fallback intent or a
 * referrer-tagged intent for the services package. Code 3 gets an intent for that package. Any
 * other code gets null, and the PendingIntent methods then return null too.
 */
package app.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import common.ResolutionIntents;
import device.DeviceTraits;
import flags.PendingIntentFlags;
import wrapper.PackageWrappers;

public class AvailabilityUtil {
  public final static int clientVersion = ServicesPackage.clientVersion;
  private final static AvailabilityUtil INSTANCE = new AvailabilityUtil();

  AvailabilityUtil() {
  }

  public Intent getResolutionIntent(final Context context, final int errorCode, final String message) {
    if (errorCode == 1 || errorCode == 2) {
      // The fallback is checked only when there is a context; with a null context the referrer
      // path is always taken.
      if (context != null && DeviceTraits.usesFallbackIntent(context)) {
        return ResolutionIntents.fallbackIntent();
      }
      // The referrer has the form "gcore_<clientVersion>-<message>-<package>-<versionCode>". Missing
      // parts leave empty segments; with no context and no message it is
      // "gcore_<clientVersion>---".
      StringBuilder sb = new StringBuilder();
      sb.append("gcore_");
      sb.append(clientVersion);
      sb.append("-");
      // For example, message "retry", package "a.b" and versionCode 7 give
      // "gcore_<clientVersion>-retry-a.b-7".
      if (!TextUtils.isEmpty(message)) {
        sb.append(message);
      }
      sb.append("-");
      if (context != null) {
        sb.append(context.getPackageName());
      }
      sb.append("-");
      if (context != null) {
        // A NameNotFoundException is ignored, so the version segment stays empty and the string
        // still ends in "-".
        try {
          sb.append(PackageWrappers.of(context).getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException unused) {
        }
      }
      return ResolutionIntents.withReferrer("com.google.android.gms", sb.toString());
    } else if (errorCode != 3) {
      return null;
    } else {
      return ResolutionIntents.forPackage("com.google.android.gms");
    }
  }

  public PendingIntent getErrorResolutionPendingIntent(final Context context, final int errorCode, final int requestCode) {
    // A null message is passed, so the message segment of the referrer is empty.
    return getErrorResolutionPendingIntentWithMessage(context, errorCode, requestCode, null);
  }

  public PendingIntent getErrorResolutionPendingIntentWithMessage(final Context context, final int errorCode, final int requestCode, final String message) {
    Intent resolutionIntent = getResolutionIntent(context, errorCode, message);
    if (resolutionIntent == null) {
      return null;
    }
    // Returns null when the code has no resolution. Distinct request codes
    // give separate pending intents.
    return PendingIntent.getActivity(context, requestCode, resolutionIntent, PendingIntentFlags.baseFlags | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public String getErrorString(final int errorCode) {
    return ServicesPackage.getErrorString(errorCode);
  }

  public int isGooglePlayServicesAvailable(final Context context) {
    // The check uses this class's clientVersion, so the result may be 18 when an update is in
    // progress.
    return getCheckedErrorCode(context, clientVersion);
  }
  /**
   * The clientVersion parameter shadows the static field, so callers can check against another
   * version.
   */
  public int getCheckedErrorCode(final Context context,final int clientVersion) {
    int checkedErrorCode = ServicesPackage.getAvailabilityStatus(context, clientVersion);
    // When ServicesPackage.isUpdating reports true, 18 is returned in place of the raw status.
    if (ServicesPackage.isUpdating(context, checkedErrorCode)) {
      return 18;
    }
    return checkedErrorCode;
  }
  public boolean isGooglePlayServicesPackage(final Context context,final String packageName) {
    return ServicesPackage.isGooglePlayServicesPackage(context, packageName);
  }

  public boolean isUserRecoverableError(final int errorCode) {
    return ServicesPackage.isUserRecoverableError(errorCode);
  }

}
