/*
 * Tests the InfoDialog permission guide under Robolectric. The test fakes the device manufacturer
 * and the power, notification and exact-alarm states, then opens the dialog with no key. It walks
 * the dialog's views by position to check each card's title and status badge, the vendor and
 * fallback steps, the other-vendor list that starts hidden, and header taps that open or close
 * cards. The static helpers texts and has flatten visible text and search it by substring, and
 * MainActivityTest reuses them.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    /** The texts of the visible views under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Returning here drops a hidden view together with everything under it, so a collapsed or
        // toggled-off section adds no text.
        if (v.getVisibility() != View.VISIBLE) return out;
        // A view's own text is added before its children's, so the list is in depth-first
        // pre-order: a header's title comes before its badge.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public static boolean has(List<String> texts, String part) {
        // Substring match, not equality; an empty list yields false.
        for (String t : texts) if (t.contains(part)) return true;
        return false;
    }

    @Test
    public void guideShowsDeviceStatusVendorAndGenericStepsAndTogglesCards() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("OnePlus");
        // These three faked states set the expected badges below: the battery and alarm cards
        // granted, the notifications card not; the autostart card has nothing faked here.
        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        // No key given: the first missing one (autostart, as battery is granted) starts expanded.
        Dialog dialog = InfoDialog.showInfoDialog(context, null);
        // The first child of the content frame is the dialog's root, and its child 1 is a
        // ScrollView holding the card list; these casts depend on that exact layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        LinearLayout list = (LinearLayout) ((ScrollView) root.getChildAt(1)).getChildAt(0);
        // One card for each of the four permissions, in the order of the titles array.
        assertEquals(4, list.getChildCount());
        String[] titles = {"بهینه‌سازی باتری", "اجرای خودکار", "اعلان‌ها", "هشدارها و یادآورها"};
        String[] badges = {"فعال", "غیرفعال", "غیرفعال", "فعال"};
        for (int i = 0; i < 4; i++) {
            // Each card's child 0 is its header, and in its texts index 0 is the title and index 1
            // the badge.
            List<String> header = texts(((ViewGroup) list.getChildAt(i)).getChildAt(0));
            assertEquals(titles[i], header.get(0));
            assertEquals(badges[i], header.get(1));
        }

        // Card 1 is autostart, which is expanded because it is the first card not granted.
        List<String> autostart = texts(list.getChildAt(1));
        // The vendor-steps title is formatted with the manufacturer's display name, so it shows
        // the set manufacturer.
        assertTrue(has(autostart, context.getString(StringRes.vendorStepsTitle, "وان‌پلاس")));
        assertTrue(has(autostart, "«اجازه‌ی اجرای خودکار» (Allow auto launch)"));
        assertTrue(has(autostart, context.getString(StringRes.fallbackStepsTitle)));
        assertTrue(has(autostart, "پیدا کردن با جست‌وجو"));
        // Other vendors' steps stay hidden until their toggle is tapped.
        assertFalse(has(autostart, "شیائومی"));
        // The last child of the expanded autostart card is the section for other vendors; its
        // child 0 is the toggle that reveals it.
        ViewGroup others = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(((ViewGroup) list.getChildAt(1)).getChildCount() - 1);
        others.getChildAt(0).performClick();
        // After the tap, other vendors' steps are visible, but the current manufacturer is not
        // repeated among them.
        assertTrue(has(texts(others), "شیائومی / ردمی / پوکو"));
        assertFalse(has(texts(others), "وان‌پلاس"));

        // Tapping headers: notifications opens (no OnePlus steps, so the general title), autostart closes.
        ((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick();
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        // A collapsed card keeps only its header, so its child count falls to one.
        assertEquals(1, ((ViewGroup) list.getChildAt(1)).getChildCount());
        List<String> notifications = texts(list.getChildAt(2));
        // With no vendor steps for this card, the general steps title appears instead of the
        // vendor title.
        assertTrue(has(notifications, context.getString(StringRes.generalStepsTitle)));
        assertFalse(has(notifications, context.getString(StringRes.vendorStepsTitle, "وان‌پلاس")));
        assertTrue(has(notifications, "کلید «اجازه‌ی اعلان» (Allow notifications) را روشن کن."));
    }
}
