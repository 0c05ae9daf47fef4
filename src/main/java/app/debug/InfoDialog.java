/*
 * Builds and shows a full-screen dialog that guides the user through the permission settings in
 * VendorGuide.permissionKeys, with one collapsible card per key. showInfoDialog puts together a
 * header and a scrolling list, and rebuildItems fills that list from scratch using the current
 * statuses from AutostartManager. Which cards are expanded is kept only in a shared Set of keys,
 * not in the views. Every toggle, and every time the window regains focus, throws away all cards
 * and rebuilds them from that set. An expanded card shows steps for the detected manufacturer,
 * generic steps, a search hint, two settings shortcuts and a collapsible section for other
 * manufacturers.
 */
package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.agency.VendorGuide;
import autostart.AutostartManager;
import res.ColorRes;
import res.StringRes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class InfoDialog {
    /**
     * Chooses the card to expand when the caller passes no key. It uses the first key that
     * AutostartManager reports as missing, or "battery" when nothing is missing.
     */
    private static String defaultKey(Context context) {
        List<String> keys = AutostartManager.missingKeys(context);
        return keys.isEmpty() ? "battery" : keys.get(0);
    }

    /**
     * Builds the white top bar. It holds a title row whose ✕ closes the given dialog, a
     * description, and a bold line naming the detected vendor, the device's manufacturer and
     * model, and its Android release.
     */
    private static LinearLayout createHeader(final Context context, final Dialog dialog) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 18), ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 18));

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = PermissionDialogs.createTextView(context, context.getString(StringRes.guideTitle), 18.0f, -14734035, true);
        // Zero width with weight 1 makes the title take all the space the close mark leaves, which
        // pushes ✕ to the end of the row.
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView closeView = PermissionDialogs.createTextView(context, "✕", 18.0f, -9733510, false);
        closeView.setPadding(ViewUtils.dpToPx(context, 12), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4));
        closeView.setContentDescription(context.getString(StringRes.close));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        titleRow.addView(closeView);
        header.addView(titleRow);

        TextView descriptionView = PermissionDialogs.createTextView(context, context.getString(StringRes.guideDescription), 13.0f, -9733510, false);
        descriptionView.setPadding(0, ViewUtils.dpToPx(context, 8), 0, 0);
        descriptionView.setLineSpacing(ViewUtils.dpToPx(context, 3), 1.0f);
        header.addView(descriptionView);

        // The format arguments go in this order: vendor display name, then manufacturer and model
        // joined by a space, then the OS release string.
        String deviceInfo = context.getString(StringRes.guideDeviceInfo, VendorGuide.displayName(currentVendor()), Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);
        TextView deviceView = PermissionDialogs.createTextView(context, deviceInfo, 12.0f, -14734035, true);
        deviceView.setPadding(0, ViewUtils.dpToPx(context, 8), 0, 0);
        header.addView(deviceView);

        return header;
    }

    /**
     * Removes every card and creates one per entry of VendorGuide.permissionKeys, in that order.
     * This keeps expansion and badges in line with set and the latest listing. Statuses are
     * fetched once per rebuild and shared by all cards.
     */
    private static void rebuildItems(final Context context, final LinearLayout layout, final Set<String> set) {
        layout.removeAllViews();
        List<AutostartManager.AutostartEntry> entries = AutostartManager.listEntries(context);
        for (String key : VendorGuide.permissionKeys) {
            layout.addView(createItemCard(context, layout, set, key, findStatus(entries, key)));
        }
    }

    /**
     * Scans in order and returns the first entry whose key matches. It returns null when the key
     * has no entry, and the card then shows no status badge.
     */
    private static AutostartManager.AutostartEntry findStatus(List<AutostartManager.AutostartEntry> entries, String key) {
        for (AutostartManager.AutostartEntry entry : entries) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Detected again on every call from Build.MANUFACTURER and Build.BRAND; the result is never
     * cached.
     */
    private static VendorGuide.Manufacturer currentVendor() {
        return VendorGuide.detectManufacturer(Build.MANUFACTURER, Build.BRAND);
    }

    /**
     * Builds one card. A collapsed card is only a header row with title, optional badge and arrow.
     * An expanded card also gets the summary, step lists, hint, buttons and other-vendor section.
     * layout is the shared list container, and the header's click handler needs it so it can
     * rebuild all cards.
     */
    private static LinearLayout createItemCard(final Context context, final LinearLayout layout, final Set<String> set, final String key, AutostartManager.AutostartEntry autostartEntry) {
        boolean expanded = set.contains(key);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(PermissionDialogs.createRoundedBackground(Color.WHITE, 14, context));
        card.setPadding(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 14), ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 14));
        LinearLayout.LayoutParams cardParams = PermissionDialogs.createFullWidthParams();
        cardParams.setMargins(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 6), ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 6));
        card.setLayoutParams(cardParams);

        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = PermissionDialogs.createTextView(context, PermissionDialogs.getItemTitle(context, key), 14.5f, -14734035, true);
        headerRow.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // A key with no matching AutostartEntry gets no badge, so the arrow sits directly after
        // the title.
        if (autostartEntry != null) {
            headerRow.addView(PermissionDialogs.createStatusBadge(context, autostartEntry));
        }
        TextView arrowView = PermissionDialogs.createTextView(context, expanded ? "▴" : "▾", 16.0f, -9733510, false);
        arrowView.setPadding(ViewUtils.dpToPx(context, 10), 0, 0, 0);
        headerRow.addView(arrowView);
        // Tapping the header flips the key's membership in set. remove returns false when the key
        // was absent, so the key is added instead. The whole list is then rebuilt rather than this
        // card changed in place.
        headerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!set.remove(key)) {
                    set.add(key);
                }
                InfoDialog.rebuildItems(context, layout, set);
            }
        });
        card.addView(headerRow);

        // Collapsed cards stop here, so none of the step lookups below run for them.
        if (!expanded) {
            return card;
        }

        TextView summaryView = PermissionDialogs.createTextView(context, PermissionDialogs.getItemSummary(context, key), 12.5f, -9733510, false);
        summaryView.setPadding(0, ViewUtils.dpToPx(context, 8), 0, 0);
        summaryView.setLineSpacing(ViewUtils.dpToPx(context, 3), 1.0f);
        card.addView(summaryView);

        String appName = context.getString(StringRes.appName);
        VendorGuide.Manufacturer vendor = currentVendor();
        List<VendorGuide.GuideStep> vendorSteps = VendorGuide.stepsFor(key, vendor, appName);
        // Vendor-specific steps are listed first, under a title naming the vendor, only when
        // VendorGuide has some for this key and manufacturer.
        if (!vendorSteps.isEmpty()) {
            card.addView(createNoteView(context, context.getString(StringRes.vendorStepsTitle, VendorGuide.displayName(vendor))));
            addItemRows(context, card, vendorSteps);
        }

        // The generic block's title depends on what came before it. With vendor steps it gets the
        // fallback title; with none it gets the general title. For example, a key with no steps
        // for the detected vendor shows only this block, titled as general steps.
        card.addView(createNoteView(context, context.getString(vendorSteps.isEmpty() ? StringRes.generalStepsTitle : StringRes.fallbackStepsTitle)));
        addItemRows(context, card, VendorGuide.genericGuideFor(key, appName));

        // Puts the key's search keywords into a hint, so the user can find the setting by
        // searching if the listed paths don't match the device.
        TextView hintView = PermissionDialogs.createTextView(context, context.getString(StringRes.searchKeywordsHint, VendorGuide.permissionKeywords(key)), 12.0f, -4753121, false);
        hintView.setBackground(PermissionDialogs.createRoundedBackground(-134175, 10, context));
        hintView.setPadding(ViewUtils.dpToPx(context, 12), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 12), ViewUtils.dpToPx(context, 8));
        LinearLayout.LayoutParams hintParams = PermissionDialogs.createFullWidthParams();
        hintParams.topMargin = ViewUtils.dpToPx(context, 12);
        card.addView(hintView, hintParams);

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(0, ViewUtils.dpToPx(context, 12), 0, 0);

        Button appSettingsButton = PermissionDialogs.createActionButton(context, context.getString(StringRes.openAppSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own details page; the package: URI picks the app by its package
                // name.
                InfoDialog.launchSettings(context, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName())));
            }
        });
        buttonRow.addView(appSettingsButton);

        Button settingsButton = PermissionDialogs.createActionButton(context, context.getString(StringRes.openSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the top-level system settings screen when the app page doesn't contain the
                // needed option.
                InfoDialog.launchSettings(context, new Intent("android.settings.SETTINGS"));
            }
        });
        buttonRow.addView(settingsButton);
        card.addView(buttonRow);

        // Added last, so steps for other manufacturers always come after the detected vendor's
        // content.
        card.addView(createOtherVendors(context, key, vendor, appName));
        return card;
    }

    /**
     * Returns a container with a toggle line and a hidden block of step lists for every supported
     * manufacturer except the detected one.
     */
    private static LinearLayout createOtherVendors(final Context context, String key, VendorGuide.Manufacturer manufacturer, String appName) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, ViewUtils.dpToPx(context, 12), 0, 0);

        LinearLayout otherSteps = new LinearLayout(context);
        otherSteps.setOrientation(LinearLayout.VERTICAL);
        otherSteps.setVisibility(View.GONE);

        for (VendorGuide.Manufacturer other : VendorGuide.supportedManufacturers()) {
            // Skips the detected manufacturer because its steps are already shown above in the
            // card.
            if (other != manufacturer) {
                List<VendorGuide.GuideStep> vendorSteps = VendorGuide.stepsFor(key, other, appName);
                if (!vendorSteps.isEmpty()) {
                    otherSteps.addView(createNoteView(context, VendorGuide.displayName(other)));
                    addItemRows(context, otherSteps, vendorSteps);
                }
            }
        }

        // When no other manufacturer has steps for this key, it returns the padded container with
        // no toggle at all.
        if (otherSteps.getChildCount() == 0) {
            return container;
        }

        TextView toggleView = PermissionDialogs.createTextView(context, context.getString(StringRes.otherVendorsGuide) + " ▾", 12.5f, ContextCompat.getColor(context, ColorRes.accent), true);
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the block's current visibility. This open or closed
                // state lives only in these views, so any rebuildItems call creates them again
                // with the block hidden.
                boolean show = otherSteps.getVisibility() != View.VISIBLE;
                otherSteps.setVisibility(show ? View.VISIBLE : View.GONE);
                toggleView.setText(context.getString(StringRes.otherVendorsGuide) + (show ? " ▴" : " ▾"));
            }
        });

        container.addView(toggleView);
        container.addView(otherSteps);
        return container;
    }

    /**
     * Adds, for each GuideStep in order, a bold title followed by its steps numbered from 1 in
     * Persian digits. An empty list adds nothing.
     */
    private static void addItemRows(Context context, LinearLayout linearLayout, List<VendorGuide.GuideStep> list) {
        for (VendorGuide.GuideStep guideStep : list) {
            TextView titleView = PermissionDialogs.createTextView(context, guideStep.title, 13.0f, -14734035, true);
            titleView.setPadding(0, ViewUtils.dpToPx(context, 8), 0, ViewUtils.dpToPx(context, 2));
            linearLayout.addView(titleView);
            for (int i = 0; i < guideStep.steps.size(); i++) {
                // The number is 1-based, so the third step is labelled toPersianDigits(3) followed
                // by ". ".
                TextView stepView = PermissionDialogs.createTextView(context, toPersianDigits(i + 1) + ". " + guideStep.steps.get(i), 12.5f, -14734035, false);
                stepView.setLineSpacing(ViewUtils.dpToPx(context, 3), 1.0f);
                stepView.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 3), 0, ViewUtils.dpToPx(context, 3));
                linearLayout.addView(stepView);
            }
        }
    }

    private static TextView createNoteView(Context context, String text) {
        TextView noteView = PermissionDialogs.createTextView(context, text, 13.0f, ContextCompat.getColor(context, ColorRes.accent), true);
        noteView.setPadding(0, ViewUtils.dpToPx(context, 14), 0, 0);
        return noteView;
    }

    // Shifts ASCII digits to Extended Arabic-Indic (Persian) digits.
    private static String toPersianDigits(int number) {
        // Each decimal character is shifted on its own by the same offset. For example, 12 becomes
        // "1" and "2", which give two shifted characters in that order. The only caller passes
        // numbers of at least 1.
        char[] digits = String.valueOf(number).toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : digits) {
            sb.append((char) (c + 1728));
        }
        return sb.toString();
    }

    /**
     * Creates, fills and shows the dialog, then returns it so the caller can dismiss it or check
     * whether it is showing.
     */
    public static Dialog showInfoDialog(final Context context, String key) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Set<String> visibleDetails = new HashSet<>();
        // A null key falls back to defaultKey, so exactly one card starts out expanded.
        visibleDetails.add(key == null ? defaultKey(context) : key);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(-722953);
        // Right-to-left direction flows down to the header and the cards, putting titles on the
        // right and arrows and ✕ on the left.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.addView(createHeader(context, dialog));

        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, ViewUtils.dpToPx(context, 6), 0, ViewUtils.dpToPx(context, 16));
        rebuildItems(context, list, visibleDetails);
        // Focus comes back, for example, when the user returns from a settings screen opened by a
        // card button. Rebuilding then refreshes the status badges, and the expanded cards stay
        // open because visibleDetails is shared.
        list.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    InfoDialog.rebuildItems(context, list, visibleDetails);
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        // Height 0 with weight 1 lets the scroll area take all the height left below the header.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        dialog.setContentView(root);
        // getWindow can return null, so the full-screen size and background are set only when a
        // window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-722953));
        }
        dialog.show();
        return dialog;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an Activity. Any
     * RuntimeException, such as no activity handling the intent, shows a long toast instead of
     * ending the app.
     */
    private static void launchSettings(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            Toast.makeText(context, StringRes.settingsUnavailable, Toast.LENGTH_LONG).show();
        }
    }
}
