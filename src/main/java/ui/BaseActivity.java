package ui;

import android.app.Activity;

/** The app's base activity: every screen of the app extends it. */
public class BaseActivity extends Activity {
}
