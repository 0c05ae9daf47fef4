package app.availability;

import android.content.Context;
import android.content.res.Resources;

public abstract class AvailabilityResources extends StepGroup {

  public static final int clientVersion = StepGroup.clientVersion;

  /**
   * These are the resources from StepGroup.getRemoteResources, not the caller's own.
   */
  public static Resources getResources(Context context) {
    return StepGroup.getRemoteResources(context);
  }

}
