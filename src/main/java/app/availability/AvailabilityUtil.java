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
  public final static int clientVersion = StepGroup.clientVersion;
  private final static AvailabilityUtil INSTANCE = new AvailabilityUtil();

  AvailabilityUtil() {
  }

  /**
   * Codes 1 and 2 build a referrer-tagged intent for the services package, and 3 builds a plain
   * intent for it. Any other code returns null.
   */
  public Intent getResolutionIntent(final Context context, final int i2, final String str) {
    if (i2 == 1 || i2 == 2) {
      if (context != null && DeviceTraits.usesFallbackIntent(context)) {
        return ResolutionIntents.fallbackIntent();
      }
      // The referrer has the form "gcore_<clientVersion>-<str>-<package>-<versionCode>". Missing
      // parts leave empty segments; with no context and no message it is
      // "gcore_<clientVersion>---".
      StringBuilder sb = new StringBuilder();
      sb.append("gcore_");
      sb.append(clientVersion);
      sb.append("-");
      if (!TextUtils.isEmpty(str)) {
        sb.append(str);
      }
      sb.append("-");
      if (context != null) {
        sb.append(context.getPackageName());
      }
      sb.append("-");
      if (context != null) {
        // A missing package info only drops the version-code segment; the intent is still built.
        try {
          sb.append(PackageWrappers.of(context).getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException unused) {
        }
      }
      return ResolutionIntents.withReferrer("com.google.android.gms", sb.toString());
    } else if (i2 != 3) {
      return null;
    } else {
      return ResolutionIntents.forPackage("com.google.android.gms");
    }
  }

  public PendingIntent getErrorResolutionPendingIntent(final Context context, final int i2, final int i3) {
    return getErrorResolutionPendingIntentWithMessage(context, i2, i3, null);
  }

  public PendingIntent getErrorResolutionPendingIntentWithMessage(final Context context, final int i2, final int i3, final String str) {
    Intent resolutionIntent = getResolutionIntent(context, i2, str);
    if (resolutionIntent == null) {
      return null;
    }
    // Returns null when the code has no resolution. i3 is the request code, so distinct values
    // give separate pending intents.
    return PendingIntent.getActivity(context, i3, resolutionIntent, PendingIntentFlags.baseFlags | 0x8000000);
  }

  public String getErrorString(final int i2) {
    return StepGroup.getErrorString(i2);
  }

  public int isGooglePlayServicesAvailable(final Context context) {
    return getCheckedErrorCode(context, clientVersion);
  }
  public int getCheckedErrorCode(final Context context,final int clientVersion) {
    int checkedErrorCode = StepGroup.getAvailabilityStatus(context, clientVersion);
    // When StepGroup.isUpdating reports true, 18 is returned in place of the raw status.
    if (StepGroup.isUpdating(context, checkedErrorCode)) {
      return 18;
    }
    return checkedErrorCode;
  }
  public boolean isGooglePlayServicesPackage(final Context context,final String str) {
    return StepGroup.isGooglePlayServicesPackage(context, str);
  }

  public boolean isUserRecoverableError(final int i2) {
    return StepGroup.isUserRecoverableError(i2);
  }

}
