package res;

import co.brivedex.imis.R;

/** The app's drawable resource ids that the code names, as aapt generates them in R. */
public final class DrawableRes {

    public static final int ic_notification = R.drawable.ic_notification;

    private DrawableRes() {
    }
}
