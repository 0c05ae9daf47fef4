package res;

import co.brivedex.imis.R;

/** The app's font resource ids that the code names, as aapt generates them in R. */
public final class AppFonts {

    public static final int appFont = R.font.app_font;

    private AppFonts() {
    }
}
