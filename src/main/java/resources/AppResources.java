package resources;

import co.brivedex.imis.R;

/** The app's drawable resource ids that the code names, as aapt generates them in R. */
public final class AppResources {

    public static final int defaultIcon = R.drawable.default_icon;

    private AppResources() {
    }
}
