/*
 * Static factories for the views on the debug screens, sharing sizes, colors and the app font,
 * plus small helpers for text and the clipboard. Every size goes through dpToPx. The text
 * factories go through loadAppFont, so if the font cannot load they fall back to the default
 * typeface instead of failing.
 */
package app.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import res.ColorRes;
import res.AppFonts;
import res.StringRes;

public abstract class ViewUtils {
    /**
     * Base button with wrap-content width, 40dp height and 4dp side margins, set as LinearLayout
     * params. createSecondaryButton changes only the color; createSmallButton replaces the size
     * and params.
     */
    public static Button createButton(Context context, String text, View.OnClickListener onClickListener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTypeface(loadAppFont(context));
        button.setTextSize(13.0f);
        button.setAllCaps(false);
        button.setTextColor(ContextCompat.getColor(context, ColorRes.textPrimary));
        button.setBackgroundColor(ContextCompat.getColor(context, ColorRes.divider));
        button.setMinimumWidth(dpToPx(context, 84));
        button.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(context, 40));
        layoutParams.setMargins(dpToPx(context, 4), 0, dpToPx(context, 4), 0);
        button.setLayoutParams(layoutParams);
        return button;
    }

    public static LinearLayout createActionRow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.START);
        linearLayout.setPadding(dpToPx(context, 12), dpToPx(context, 4), dpToPx(context, 12), dpToPx(context, 10));
        return linearLayout;
    }

    public static Button createSecondaryButton(Context context, String text, View.OnClickListener onClickListener) {
        Button button = createButton(context, text, onClickListener);
        button.setBackgroundColor(ContextCompat.getColor(context, ColorRes.secondaryButton));
        return button;
    }

    /**
     * Returns without a toast when no clipboard service is available. Otherwise it sets the text
     * as a plain-text clip and confirms with a short toast.
     */
    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(context, StringRes.copied, Toast.LENGTH_SHORT).show();
    }

    public static View createDivider(Context context) {
        View view = new View(context);
        view.setBackgroundColor(ContextCompat.getColor(context, ColorRes.divider));
        // Half a dp, but never less than one pixel. At density 3, dpToPx gives 3 and 3/2 = 1 px.
        // At density 1, 1/2 = 0, which is raised to 1.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(context, 1) / 2)));
        return view;
    }

    public static int dpToPx(Context context, int dp) {
        // The cast cuts off the fraction. For example, 20dp at density 2.625 is 52.5, which
        // becomes 52 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows only the largest whole unit, followed by a unit word. Zero or negative input returns
     * the expired string.
     */
    public static String formatRemainingTime(Context context, long seconds) {
        if (seconds <= 0) {
            return context.getString(StringRes.expired);
        }
        // 90000 s gives 1 day. 7200 s gives 0 days and 2 hours. 30 s gives 0 whole minutes, which
        // is raised to 1.
        long days = seconds / 86400;
        if (days > 0) {
            return days + " روز";
        }
        long hours = seconds / 3600;
        if (hours > 0) {
            return hours + " ساعت";
        }
        return Math.max(1L, seconds / 60) + " دقیقه";
    }

    /**
     * Null parts are treated as empty. A slash is added only when neither side has one at the
     * join: ("api","v1") and ("api/","v1") both give "api/v1".
     */
    public static String joinPath(String base, String path) {
        if (base == null) {
            base = "";
        }
        if (path == null) {
            path = "";
        }
        if (base.endsWith("/") || path.startsWith("/")) {
            return base + path;
        }
        return base + "/" + path;
    }

    /**
     * The key column is fixed at 72dp. The monospace value fills the rest with left-to-right
     * layout, so values keep their reading order inside right-to-left screens.
     */
    public static LinearLayout createKeyValueRow(Context context, String key, String value) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(dpToPx(context, 16), dpToPx(context, 3), dpToPx(context, 16), dpToPx(context, 3));
        TextView keyView = new TextView(context);
        keyView.setText(key);
        keyView.setTypeface(loadAppFont(context));
        keyView.setTextSize(12.0f);
        keyView.setTextColor(ContextCompat.getColor(context, ColorRes.textSecondary));
        keyView.setWidth(dpToPx(context, 72));
        linearLayout.addView(keyView);
        TextView valueView = new TextView(context);
        valueView.setText(value);
        valueView.setTypeface(Typeface.MONOSPACE);
        valueView.setTextSize(12.0f);
        valueView.setTextColor(ContextCompat.getColor(context, ColorRes.textPrimary));
        valueView.setTextDirection(View.TEXT_DIRECTION_LTR);
        valueView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        linearLayout.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return linearLayout;
    }

    public static TextView createLabel(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTypeface(loadAppFont(context));
        textView.setTextSize(12.0f);
        textView.setTextColor(ContextCompat.getColor(context, ColorRes.labelText));
        textView.setPadding(dpToPx(context, 8), dpToPx(context, 6), dpToPx(context, 8), dpToPx(context, 6));
        return textView;
    }

    /**
     * A full-width, selectable monospace block with 16dp side margins, for raw text such as bodies
     * that the user may want to copy.
     */
    public static TextView createMonospaceBlock(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setTextSize(11.0f);
        textView.setTextColor(ContextCompat.getColor(context, ColorRes.textPrimary));
        textView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.codeBackground));
        textView.setPadding(dpToPx(context, 10), dpToPx(context, 8), dpToPx(context, 10), dpToPx(context, 8));
        textView.setTextDirection(View.TEXT_DIRECTION_LTR);
        textView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        textView.setTextIsSelectable(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dpToPx(context, 16), dpToPx(context, 4), dpToPx(context, 16), dpToPx(context, 4));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public static TextView createBodyText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTypeface(loadAppFont(context));
        textView.setTextSize(13.0f);
        textView.setTextColor(ContextCompat.getColor(context, ColorRes.textSecondary));
        textView.setPadding(dpToPx(context, 16), dpToPx(context, 4), dpToPx(context, 16), dpToPx(context, 8));
        return textView;
    }

    /**
     * Any exception while loading the font resource returns Typeface.DEFAULT, so callers always
     * get a typeface.
     */
    static Typeface loadAppFont(Context context) {
        try {
            return ResourcesCompat.getFont(context, AppFonts.appFont);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * The title takes the free width through weight 1. The badge is added only when badgeText is
     * not null. badgeColor is passed directly to setTextColor, so it must be a color value, not a
     * resource id.
     */
    public static LinearLayout createHeaderRow(Context context, String title, String badgeText, int badgeColor) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(dpToPx(context, 16), dpToPx(context, 18), dpToPx(context, 16), dpToPx(context, 10));
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTypeface(loadAppFont(context), Typeface.BOLD);
        textView.setTextSize(16.0f);
        textView.setTextColor(ContextCompat.getColor(context, ColorRes.textPrimary));
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        if (badgeText != null) {
            TextView badgeView = new TextView(context);
            badgeView.setText(badgeText);
            badgeView.setTypeface(loadAppFont(context));
            badgeView.setTextSize(13.0f);
            badgeView.setTextColor(badgeColor);
            linearLayout.addView(badgeView);
        }
        return linearLayout;
    }

    /**
     * Keeps head characters, an ellipsis and tail characters only when that is shorter than the
     * text. For example, 20 characters with head 5 and tail 4 gives 5 + 1 + 4 = 10 characters,
     * while a 10-character text is returned as it is.
     */
    public static String ellipsize(String text, int head, int tail) {
        if (text == null) return "";
        if (text.length() <= head + tail + 1) return text;
        return text.substring(0, head) + "\u2026" + text.substring(text.length() - tail);
    }

    /**
     * Starts from createButton but replaces its layout params completely, giving 36dp height, a
     * 60dp minimum width and smaller text.
     */
    public static Button createSmallButton(Context context, String text, View.OnClickListener onClickListener) {
        Button button = createButton(context, text, onClickListener);
        button.setMinimumWidth(dpToPx(context, 60));
        button.setTextSize(11.0f);
        button.setPadding(dpToPx(context, 10), 0, dpToPx(context, 10), 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(context, 36));
        layoutParams.setMargins(dpToPx(context, 4), 0, dpToPx(context, 4), 0);
        button.setLayoutParams(layoutParams);
        return button;
    }
}
