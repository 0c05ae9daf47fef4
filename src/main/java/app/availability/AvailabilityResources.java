package app.availability;

import android.content.Context;
import android.content.res.Resources;

public abstract class AvailabilityResources extends ServicesPackage {

  public static final int clientVersion = ServicesPackage.clientVersion;

  /**
   * These are the resources from ServicesPackage.getRemoteResources, not the caller's own.
   */
  public static Resources getResources(Context context) {
    return ServicesPackage.getRemoteResources(context);
  }

}
