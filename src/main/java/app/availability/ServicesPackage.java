package app.availability;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Reads the services package from the PackageManager (presence, signature, version, enabled
 * state) and gives the status codes the availability classes hand out: 0 success, 1 missing,
 * 2 too old, 3 disabled, 9 not signed with a known certificate, 18 being updated.
 */
public abstract class ServicesPackage {
  public static final int clientVersion = 12451000;
  static final String SERVICES_PACKAGE = "com.google.android.gms";

  /** The services package's own resources, or null when it is not installed. */
  public static Resources getRemoteResources(Context context) {
    try {
      return context.getPackageManager().getResourcesForApplication(SERVICES_PACKAGE);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public static String getErrorString(int code) {
    switch (code) {
      case 0:
        return "SUCCESS";
      case 1:
        return "SERVICE_MISSING";
      case 2:
        return "SERVICE_VERSION_UPDATE_REQUIRED";
      case 3:
        return "SERVICE_DISABLED";
      case 9:
        return "SERVICE_INVALID";
      case 18:
        return "SERVICE_UPDATING";
      default:
        return "UNKNOWN_ERROR_CODE(" + code + ")";
    }
  }

  /** Missing, then signature, then version below minVersion, then disabled. */
  public static int getAvailabilityStatus(Context context, int minVersion) {
    PackageInfo info;
    try {
      info = context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      return 1;
    }
    SignatureVerifier.getInstance(context);
    if (!SignatureVerifier.isSignatureValid(info, true)) {
      return 9;
    }
    if (info.versionCode < minVersion) {
      return 2;
    }
    if (info.applicationInfo != null && !info.applicationInfo.enabled) {
      return 3;
    }
    return 0;
  }

  /** True for status 18, and for a missing package that an install session is installing. */
  public static boolean isUpdating(Context context, int status) {
    if (status == 18) {
      return true;
    }
    if (status != 1) {
      return false;
    }
    for (PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
      if (SERVICES_PACKAGE.equals(session.getAppPackageName())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isGooglePlayServicesPackage(Context context, String packageName) {
    return SERVICES_PACKAGE.equals(packageName);
  }

  /** The codes the user can fix through AvailabilityUtil's resolution intents. */
  public static boolean isUserRecoverableError(int code) {
    return code == 1 || code == 2 || code == 3;
  }
}
