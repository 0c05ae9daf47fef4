/*
 * Gives each color resource a camel-case Java name beside its snake-case R.color id. Each field is
 * an int id, not a color value, so a Resources or Context lookup is still needed to get the color.
 * A missing resource stops compilation here rather than at each caller.
 */
package res;

import co.brivedex.imis.R;

/** The app's color resource ids that the code names, as aapt generates them in R. */
public final class ColorRes {

    public static final int accent = R.color.accent;
    public static final int codeBackground = R.color.code_background;
    public static final int dialogBackground = R.color.dialog_background;
    public static final int divider = R.color.divider;
    public static final int error = R.color.error;
    public static final int labelText = R.color.label_text;
    public static final int secondaryButton = R.color.secondary_button;
    public static final int success = R.color.success;
    public static final int tabSelected = R.color.tab_selected;
    public static final int textPrimary = R.color.text_primary;
    public static final int textSecondary = R.color.text_secondary;

    private ColorRes() {
    }
}
