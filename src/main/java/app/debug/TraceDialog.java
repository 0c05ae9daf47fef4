/*
 * Builds Android dialogs that show recorded network traces. showSession flattens every step of a
 * TraceGroup into numbered entries, and showCall lists one step's entries without numbers. Both
 * hand off to showDialog, which puts a header with copy-all and close buttons above a scrollable
 * list. showText reuses the same frame for a single block of text. Each entry row gets a
 * collapsible body with request, note and response tabs, whose texts come from TraceFormatter. No
 * state is kept outside the views and the lambdas attached to them.
 */
package app.debug;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import co.brivedex.imis.trace.TraceGroup;
import co.brivedex.imis.trace.TraceStep;

import res.ColorRes;
import res.StringRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * سازندهٔ دیالوگ‌های نمایش تریس.
 */
public abstract class TraceDialog {

    /** دیالوگ کل یک Session؛ هر درخواست با شمارهٔ فراخوانی‌اش. */
    public static void showSession(Context context, TraceGroup group) {
        // Call numbers are 1-based step positions, so every entry of the third step carries index
        // 3 and that step's status symbol. A step with no children adds nothing.
        List<IndexedEntry> items = new ArrayList<>();
        for (int i = 0; i < group.steps.size(); i++) {
            TraceStep step = group.steps.get(i);
            for (TraceEntry child : step.children) {
                items.add(new IndexedEntry(i + 1, step.statusSymbol(), child));
            }
        }
        // The title comes from the first step only. With no steps it is empty, and buildTitle
        // falls back to the group key.
        String title = group.steps.isEmpty() ? "" : group.steps.get(0).title;
        showDialog(context, buildTitle(group.index, title, group.key), items);
    }

    /** دیالوگ یک فراخوانی (همهٔ درخواست‌های داخلش). */
    public static void showCall(Context context, TraceStep step) {
        List<IndexedEntry> items = new ArrayList<>();
        for (TraceEntry child : step.children) {
            // Index 0 hides the call label in each row and the separator heading in the copy-all
            // text.
            items.add(new IndexedEntry(0, step.statusSymbol(), child));
        }
        showDialog(context, buildTitle(step.index, step.title, step.key), items);
    }

    /** دیالوگ یک متن ساده با دکمهٔ کپی. */
    public static void showText(Context context, String title, String text) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(resolveColor(context, ColorRes.dialogBackground));
        // An empty list keeps the copy-all button out of the header, so only the close button is
        // added.
        root.addView(createHeader(context, dialog, title, Collections.emptyList()));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // Text that fails to format is shown raw. Empty or blank text shows the empty-section
        // placeholder without a copy button.
        body.addView(createBodySection(context, TraceFormatter.prettyJson(text)));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        // Width MATCH_PARENT and height 0 with weight 1 make the scroll view take the space left
        // below the header, so the header stays fixed while the content scrolls.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        dialog.setContentView(root);
        // A touch outside does not dismiss the dialog, so the close button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // Full width, with the height wrapping the content. The window background is set to
            // the same color as the root.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(resolveColor(context, ColorRes.dialogBackground)));
        }
        dialog.show();
    }

    private static void showDialog(Context context, String title, List<IndexedEntry> entries) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(resolveColor(context, ColorRes.dialogBackground));
        root.addView(createHeader(context, dialog, title, entries));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        if (entries.isEmpty()) {
            container.addView(ViewUtils.createBodyText(context, context.getString(StringRes.noRequests)));
        } else {
            // وقتی فقط یک درخواست هست، بدنهٔ آن از ابتدا باز است.
            boolean singleEntry = entries.size() == 1;
            for (IndexedEntry entry : entries) {
                addEntryView(context, container, entry, singleEntry);
            }
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(container);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(resolveColor(context, ColorRes.dialogBackground)));
        }
        dialog.show();
    }

    /**
     * هدر دیالوگ: عنوان، دکمهٔ کپی همه (وقتی درخواستی هست) و دکمهٔ بستن.
     */
    private static LinearLayout createHeader(Context context, Dialog dialog,
                                             String title, List<IndexedEntry> entries) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 12),
                ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 12));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        titleView.setTextColor(resolveColor(context, ColorRes.textPrimary));
        // Forces left-to-right, so a title such as "3  name" keeps the number first even under a
        // right-to-left locale.
        titleView.setTextDirection(View.TEXT_DIRECTION_LTR);
        header.addView(titleView, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Copy-all formats the captured entries when clicked. It is not added for an empty list,
        // so it never copies empty text.
        if (!entries.isEmpty()) {
            header.addView(ViewUtils.createButton(context, context.getString(StringRes.copyAll), v -> copyToClipboard(context, formatEntries(entries))));
        }
        header.addView(ViewUtils.createSecondaryButton(context, context.getString(StringRes.close), v -> dialog.dismiss()));
        return header;
    }

    private static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** متن کامل همهٔ درخواست‌ها، با جداکنندهٔ هر درخواست. */
    private static String formatEntries(List<IndexedEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (IndexedEntry entry : entries) {
            // A blank line goes between entries, and none goes before the first.
            if (sb.length() > 0) sb.append("\n\n");
            if (entry.index > 0) {
                // The heading uses the status symbol, not a step name: an entry of call 2 with
                // symbol ✓ gives "── 2 ✓ ──". Entries with index 0 get no heading.
                sb.append("── ").append(entry.index).append(' ').append(entry.symbol).append(" ──\n");
            }
            sb.append(TraceFormatter.formatFull(entry.entry));
        }
        return sb.toString();
    }

    private static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the copy does nothing and no toast appears.
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText("call", text));
        Toast.makeText(context, StringRes.copied, Toast.LENGTH_SHORT).show();
    }

    private static void addEntryView(Context context, LinearLayout container, IndexedEntry indexed, boolean expanded) {
        TraceEntry entry = indexed.entry;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 8),
                ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 8));

        // 1. نماد موفقیت/ناموفق
        TextView symbolView = new TextView(context);
        symbolView.setText(indexed.symbol);
        symbolView.setTextSize(14);
        // Only the exact symbol ✗ counts as failed. Any other symbol, including an empty one, gets
        // the success color.
        boolean failed = "✗".equals(indexed.symbol);
        symbolView.setTextColor(resolveColor(context, failed ? ColorRes.error : ColorRes.success));
        symbolView.setWidth(ViewUtils.dpToPx(context, 24));
        header.addView(symbolView);

        // 2. شمارهٔ فراخوانی؛ فقط وقتی اندیس مثبت است.
        if (indexed.index > 0) {
            TextView indexView = new TextView(context);
            // Reads as the localized call label, a space and the number, for example the label
            // followed by " 2".
            indexView.setText(context.getString(StringRes.callLabel) + " " + indexed.index);
            indexView.setTextSize(12);
            indexView.setTextColor(resolveColor(context, ColorRes.textSecondary));
            indexView.setPadding(0, 0, ViewUtils.dpToPx(context, 10), 0);
            header.addView(indexView);
        }

        // 3. متد + وضعیت + مدت؛ با جهت چپ‌به‌راست
        TextView summaryView = new TextView(context);
        summaryView.setText(TraceFormatter.formatSummary(entry));
        summaryView.setTextSize(12);
        summaryView.setTypeface(Typeface.MONOSPACE);
        summaryView.setTextColor(resolveColor(context, ColorRes.textPrimary));
        summaryView.setTextDirection(View.TEXT_DIRECTION_LTR);
        header.addView(summaryView, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // 4. دکمهٔ کپی (متن کامل)
        header.addView(ViewUtils.createSmallButton(context, context.getString(StringRes.copy), v -> copyToClipboard(context, TraceFormatter.formatFull(entry))));

        // 5. دکمهٔ باز/بسته کردن بدنه
        TextView toggle = ViewUtils.createSmallButton(context, context.getString(expanded ? StringRes.collapse : StringRes.expand), null);
        header.addView(toggle);

        container.addView(header);

        // بدنهٔ جمع‌شونده؛ بنابر حالت اولیه بسته یا باز
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // This initial visibility matches the toggle label chosen above, and the toggle's click
        // handler keeps them in step.
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);

        // تب‌های بدنه ۳ دستهٔ جدا؛ سرصفحهٔ HTTP شامل متد، مسیر، مدت و بدنهٔ درخواست.
        final View[] sections = new View[]{
                createBodySection(context, TraceFormatter.formatHeader(entry)),
                createBodySection(context, TraceFormatter.getNote(entry)),
                createBodySection(context, TraceFormatter.formatBody(entry)),
        };
        // Tabs and sections are index-aligned: tab i shows sections[i]. selectTab relies on both
        // arrays having the same length and order, so a new tab needs its section at the same
        // position.
        final TextView[] tabViews = new TextView[]{
                createTab(context, context.getString(StringRes.tabRequest)),
                createTab(context, context.getString(StringRes.tabNote)),
                createTab(context, context.getString(StringRes.tabResponse)),

        };
        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setPadding(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 4),
                ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 4));
        for (TextView tab : tabViews) {
            tabBar.addView(tab);
        }
        // The tab bar comes first, then all three sections. selectTab hides all but one of them.
        body.addView(tabBar);
        for (View section : sections) {
            body.addView(section);
        }
        // The body is added right after its header row, which keeps each row's header and body
        // adjacent in list order.
        container.addView(body);

        // تب فعال در ابتدا آخرین تب (پاسخ)
        for (int i = 0; i < tabViews.length; i++) {
            final int tabIndex = i;
            tabViews[i].setOnClickListener(v -> selectTab(context, tabViews, sections, tabIndex));
        }
        // Starts on the last tab, the response. The request and note sections start hidden even
        // when the body is expanded.
        selectTab(context, tabViews, sections, tabViews.length - 1);

        toggle.setOnClickListener(v -> {
            // Reads the current visibility instead of keeping a flag, so the toggle behaves the
            // same whether the body started expanded or collapsed.
            boolean visible = body.getVisibility() == View.VISIBLE;
            body.setVisibility(visible ? View.GONE : View.VISIBLE);
            toggle.setText(context.getString(visible ? StringRes.expand : StringRes.collapse));
        });

        // A divider closes every row, the last one included.
        container.addView(ViewUtils.createDivider(context));
    }

    private static void selectTab(Context ctx, TextView[] tabs, View[] sections, int selected) {
        for (int i = 0; i < tabs.length; i++) {
            boolean active = i == selected;
            tabs[i].setTextColor(resolveColor(ctx, active ? ColorRes.textPrimary : ColorRes.textSecondary));
            // Inactive tabs get color 0, a fully transparent background, so only the selected tab
            // is highlighted.
            tabs[i].setBackgroundColor(active ? resolveColor(ctx, ColorRes.tabSelected) : 0);
            sections[i].setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /** بدنهٔ یک تب: دکمهٔ کپی + متن. */
    private static LinearLayout createBodySection(Context context, String text) {
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        // Empty text means an empty tab, for example an entry without a note. The placeholder
        // takes the place of the toolbar and its copy button.
        if (text.isEmpty()) {
            section.addView(ViewUtils.createBodyText(context, context.getString(StringRes.emptySection)));
            return section;
        }
        ViewGroup toolbar = ViewUtils.createActionRow(context);
        toolbar.addView(ViewUtils.createSmallButton(context, context.getString(StringRes.copy), v -> copyToClipboard(context, text)));
        section.addView(toolbar);
        section.addView(ViewUtils.createMonospaceBlock(context, text));
        return section;
    }

    private static TextView createTab(Context context, String label) {
        TextView tab = new TextView(context);
        tab.setText(label);
        tab.setTextSize(13);
        tab.setTypeface(ViewUtils.loadAppFont(context));
        tab.setPadding(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 8),
                ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin spaces adjacent tabs apart.
        lp.setMargins(0, 0, ViewUtils.dpToPx(context, 6), 0);
        tab.setLayoutParams(lp);
        return tab;
    }

    /** شاخص + نام مسیر (یا کلید در صورت نبودن نام) */
    private static String buildTitle(int index, String title, String key) {
        // An empty title falls back to the key. For example, index 3, title "" and key "k" give "3
        // k", with two spaces.
        String name = title.isEmpty() ? key : title;
        return index + "  " + name;
    }

    /**
     * یک درخواست همراه با شمارهٔ فراخوانی و نماد وضعیت آن.
     */
    private static final class IndexedEntry {
        /**
         * index is the 1-based call number, or 0 for unnumbered entries. symbol is the step's
         * status symbol, which addEntryView and formatEntries show in place of a name.
         */
        final int index;
        final String symbol;
        final TraceEntry entry;

        IndexedEntry(int index, String symbol, TraceEntry entry) {
            this.index = index;
            this.symbol = symbol;
            this.entry = entry;
        }
    }
}
