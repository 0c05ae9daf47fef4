/*
 * Holds one mutable static resource id used as the default error title.
 */
package app.availability;

public abstract class AvailabilityDefaults {

  // resource id
  public static int defaultErrorTitleRes = 2131755060;
}
