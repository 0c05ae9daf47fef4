/*
 * Gives each view id the code looks up a Java name. Most names are camel case, but btn_retry keeps
 * its resource spelling. Each value is an id for findViewById-style lookups on the inflated
 * layouts.
 */
package res;

import co.brivedex.imis.R;

/** The app's id resource ids that the code names, as aapt generates them in R. */
public final class IdRes {

    public static final int btn_retry = R.id.btn_retry;
    public static final int captcha = R.id.captcha;
    public static final int captchaRefresh = R.id.captchaRefresh;
    public static final int code = R.id.code;
    public static final int codeLayout = R.id.codeLayout;
    public static final int divarButton = R.id.divarButton;
    public static final int finishButton = R.id.finishButton;
    public static final int password = R.id.password;
    public static final int payeshButton = R.id.payeshButton;
    public static final int progress = R.id.progress;
    public static final int submit = R.id.submit;
    /**
     * Only these two fields rename snake-case ids (swipe_refresh, web_view); the other fields
     * match their id spelling exactly.
     */
    public static final int swipeRefresh = R.id.swipe_refresh;
    public static final int tutorial = R.id.tutorial;
    public static final int username = R.id.username;
    public static final int webView = R.id.web_view;

    /**
     * The private constructor leaves the class as a holder of constants only.
     */
    private IdRes() {
    }
}
