/*
 * View factories for the permission guide (InfoDialog): text views in the app font, rounded
 * backgrounds, the per-key title and summary, the status badge and the card buttons.
 */
package app.debug;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import autostart.AutostartManager;
import res.ColorRes;
import res.StringRes;

public abstract class PermissionDialogs {

    public static TextView createTextView(Context context, String text, float sizeSp, int color, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setTypeface(ViewUtils.loadAppFont(context), bold ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }

    /** A solid color with corners rounded by radiusDp. */
    public static GradientDrawable createRoundedBackground(int color, int radiusDp, Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(ViewUtils.dpToPx(context, radiusDp));
        return drawable;
    }

    public static LinearLayout.LayoutParams createFullWidthParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /** The card title for a VendorGuide.permissionKeys key; any other key is shown as it is. */
    public static String getItemTitle(Context context, String key) {
        switch (key) {
            case "battery": return context.getString(StringRes.permBatteryTitle);
            case "autostart": return context.getString(StringRes.permAutostartTitle);
            case "notifications": return context.getString(StringRes.permNotificationsTitle);
            case "exact_alarm": return context.getString(StringRes.permExactAlarmTitle);
            default: return key;
        }
    }

    /** Why the app needs the key's setting; empty for any other key. */
    public static String getItemSummary(Context context, String key) {
        switch (key) {
            case "battery": return context.getString(StringRes.permBatterySummary);
            case "autostart": return context.getString(StringRes.permAutostartSummary);
            case "notifications": return context.getString(StringRes.permNotificationsSummary);
            case "exact_alarm": return context.getString(StringRes.permExactAlarmSummary);
            default: return "";
        }
    }

    /** A small rounded label: green when the device grants the setting, red when it is missing. */
    public static TextView createStatusBadge(Context context, AutostartManager.AutostartEntry entry) {
        boolean granted = entry.status == AutostartManager.AutostartEntry.Status.GRANTED;
        TextView badge = createTextView(context, context.getString(granted ? StringRes.statusGranted : StringRes.statusMissing), 11.0f, 0xFFFFFFFF, true);
        badge.setBackground(createRoundedBackground(ContextCompat.getColor(context, granted ? ColorRes.success : ColorRes.error), 10, context));
        badge.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 2), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 2));
        return badge;
    }

    /** An accent-colored button that shares the row's width with the other buttons. */
    public static Button createActionButton(Context context, String text, View.OnClickListener listener) {
        Button button = ViewUtils.createButton(context, text, listener);
        button.setTextColor(0xFFFFFFFF);
        button.setBackground(createRoundedBackground(ContextCompat.getColor(context, ColorRes.accent), 10, context));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 40), 1.0f);
        params.setMargins(ViewUtils.dpToPx(context, 4), 0, ViewUtils.dpToPx(context, 4), 0);
        button.setLayoutParams(params);
        return button;
    }
}
