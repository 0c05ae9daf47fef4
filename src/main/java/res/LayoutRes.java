package res;

import co.brivedex.imis.R;

/** The app's layout resource ids that the code names, as aapt generates them in R. */
public final class LayoutRes {

    public static final int activity_main = R.layout.activity_main;
    public static final int activity_no_internet_connection = R.layout.activity_no_internet_connection;
    public static final int loginDivar = R.layout.login_divar;
    public static final int loginPayesh = R.layout.login_payesh;
    public static final int payesh = R.layout.payesh;

    private LayoutRes() {
    }
}
