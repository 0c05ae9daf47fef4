/*
 * Builds Persian step-by-step instructions that guide a user through lifting Android background
 * limits for one app, with English UI labels kept beside the Persian text. detectManufacturer
 * turns system and brand strings into a Manufacturer. stepsFor picks that maker's guide for one of
 * four permission keys, and genericGuideFor picks maker-neutral steps. Both pass the guide through
 * fillAppName, which copies every GuideStep with the {app} placeholder replaced by the app's name.
 * Guides are rebuilt from literal text on every call, and an unknown key or a maker without a
 * guide yields an empty list.
 */
package app.agency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * راهنمای گام‌به‌گام فارسی برای مجوزها و محدودیت‌های پس‌زمینه در گوشی‌های سازندگان مختلف:
 * موضوع + کلیدواژه‌های رابط انگلیسی هم‌راه با ترجمهٔ فارسی.
 */
public abstract class VendorGuide {

    /**
     * The four keys that stepsFor, genericGuideFor and permissionKeywords recognise. The list is
     * read-only, so add or remove throws UnsupportedOperationException. Any other key gives an
     * empty guide list or an empty keyword string.
     */
    public static final List<String> permissionKeys = Collections.unmodifiableList(
        Arrays.asList("battery", "autostart", "notifications", "exact_alarm"));

    /* ---------- تشخیص ---------- */

    public enum Manufacturer {
        /**
         * OTHER is what detectManufacturer returns when nothing matches, and
         * supportedManufacturers leaves it out.
         */
        XIAOMI, HUAWEI, HONOR, SAMSUNG, OPPO, ONEPLUS, VIVO, TRANSSION, OTHER
    }

    /**
     * Returns the first maker whose keyword appears in the combined text, so check order decides
     * overlaps. For example, "HUAWEI" with brand "HONOR" becomes "huawei honor", which hits the
     * honor test before the huawei test and returns HONOR. Likewise, oneplus is tested before
     * oppo.
     */
    public static Manufacturer detectManufacturer(String sysName, String brandName) {
        // Null parts become empty strings. Lowercasing with Locale.ROOT keeps matching independent
        // of the device language. The space stops the end of one name and the start of the other
        // from joining into a false keyword, as "hon" plus "or" would.
        String b = ((sysName == null ? "" : sysName) + " " + (brandName == null ? "" : brandName)).toLowerCase(Locale.ROOT);
        if (contains(b, "xiaomi", "redmi", "poco")) return Manufacturer.XIAOMI;
        if (contains(b, "honor")) return Manufacturer.HONOR;
        if (contains(b, "huawei")) return Manufacturer.HUAWEI;
        if (contains(b, "samsung")) return Manufacturer.SAMSUNG;
        if (contains(b, "oneplus")) return Manufacturer.ONEPLUS;
        if (contains(b, "oppo", "realme")) return Manufacturer.OPPO;
        if (contains(b, "vivo", "iqoo")) return Manufacturer.VIVO;
        if (contains(b, "tecno", "infinix", "itel", "transsion")) return Manufacturer.TRANSSION;
        return Manufacturer.OTHER;
    }

    /**
     * Plain case-sensitive substring test, true if any of xs occurs in s, so callers must
     * lowercase s first. With no xs given it returns false.
     */
    private static boolean contains(String s, String... xs) {
        for (String x : xs) { if (s.contains(x)) return true; }
        return false;
    }

    /* ---------- هر مرحله: عنوان + قدم‌ها (عناصر رابط با ترجمهٔ فارسی) ---------- */

    public static final class GuideStep {
        /**
         * Heading shown above the instruction lines, possibly holding {app}.
         */
        public final String title;
        /**
         * Ordered instruction lines as an unmodifiable view over the array given to the
         * constructor. Arrays.asList wraps that array without copying it.
         */
        public final List steps;
        /**
         * Package-private, so steps can only be built inside this package. Each call site here
         * passes a fresh array.
         */
        GuideStep(String title, String... steps) {
            this.title = title;
            this.steps = Collections.unmodifiableList(Arrays.asList(steps));
        }
    }

    /* ---------- عمومی ---------- */

    public static List stepsFor(String key, Manufacturer m, String appName) {
        // Looks up the maker's guide and fills in the app name, returning a new mutable list each
        // call. A null appName makes String.replace throw NullPointerException, but only when the
        // guide has at least one step.
        return fillAppName(guidesFor(key, m), appName);
    }

    /**
     * Same fill as stepsFor, but with steps that do not depend on the maker.
     */
    public static List genericGuideFor(String key, String appName) {
        return fillAppName(genericSteps(key), appName);
    }

    /**
     * Copies all enum constants in declaration order into a new mutable list, so callers may
     * change it freely. After OTHER is dropped, eight makers remain.
     */
    public static List<Manufacturer> supportedManufacturers() {
        List list = new ArrayList(Arrays.asList(Manufacturer.values()));
        // remove(Object) drops the OTHER element by equality, not by index.
        list.remove(Manufacturer.OTHER);
        return list;
    }

    public static String displayName(Manufacturer m) {
        // A null Manufacturer makes the switch throw NullPointerException. HUAWEI and HONOR get
        // separate names even though they share guides.
        switch (m) {
            case XIAOMI:    return "شیائومی / ردمی / پوکو";
            case HUAWEI:    return "هواوی";
            case HONOR:     return "آنر";
            case SAMSUNG:   return "سامسونگ";
            case OPPO:      return "اوپو / ریلمی";
            case ONEPLUS:   return "وان‌پلاس";
            case VIVO:      return "ویوو";
            case TRANSSION: return "تکنو / اینفینیکس";
            // Reached only by OTHER, since every other constant has its own case.
            default:        return "سایر گوشی‌ها";
        }
    }

    /** کلیدواژه‌های رابط (انگلیسی + فارسی) برای هر مجوز. */
    public static String permissionKeywords(String key) {
        if ("battery".equals(key)) return "«بهینه‌سازی باتری»، «Battery optimization»، «Unrestricted»";
        if ("autostart".equals(key)) return "«Autostart»، «Auto launch»، «App launch»، «اجرای خودکار»";
        if ("notifications".equals(key)) return "«اعلان‌ها»، «Notifications»";
        if ("exact_alarm".equals(key)) return "«Alarms & reminders»، «هشدارها و یادآورها»";
        // Unknown keys get an empty string, and so does null, because a literal's equals(null) is
        // false.
        return "";
    }

    /** نام برنامه را به جای {app} در عنوان و قدم‌ها می‌گذارد. */
    private static List fillAppName(List guide, String appName) {
        // Builds a new list instead of editing the input. The input may be an immutable
        // Arrays.asList or EMPTY_LIST result, and GuideStep fields are final.
        List out = new ArrayList();
        for (Iterator it = guide.iterator(); it.hasNext(); ) {
            GuideStep src = (GuideStep) it.next();
            List srcLines = src.steps;
            // Raw List types force the casts on the next lines. Each element must be a GuideStep
            // and each line a String, or a ClassCastException follows.
            int n = srcLines.size();
            String[] steps = new String[n];
            for (int i = 0; i < n; i++) {
                // Replaces every {app} occurrence, for example "کلید «{app}» را روشن کن." with
                // appName "Foo" becomes "کلید «Foo» را روشن کن.".
                steps[i] = ((String) srcLines.get(i)).replace("{app}", appName);
            }
            // The title gets the same replacement, so a placeholder in a heading is filled too.
            out.add(new GuideStep(src.title.replace("{app}", appName), steps));
        }
        return out;
    }

    /**
     * Dispatches on key with string equality, so a null or unrecognised key falls through to an
     * empty list.
     */
    private static List guidesFor(String key, Manufacturer m) {
        if ("battery".equals(key))       return batteryGuides(m);
        if ("autostart".equals(key))     return autostartGuides(m);
        if ("notifications".equals(key)) return notificationGuides(m);
        if ("exact_alarm".equals(key))   return exactAlarmGuides(m);
        // EMPTY_LIST is immutable, but fillAppName still turns it into a fresh empty ArrayList for
        // the caller.
        return Collections.EMPTY_LIST;
    }

    /**
     * Only XIAOMI, HUAWEI, HONOR and SAMSUNG have notification guides. Every other maker gets an
     * empty list.
     */
    private static List notificationGuides(Manufacturer m) {
        switch (m) {
            case XIAOMI:
                return Arrays.asList(
                    new GuideStep("اعلان‌های برنامه",
                        "«تنظیمات» ← «اعلان‌ها و نوار وضعیت» (Notifications & status bar).",
                        "«اعلان‌های برنامه» (App notifications) را بزن.",
                        "کلید «{app}» را روشن کن."));
            // HUAWEI falls through to HONOR, so both share one guide.
            case HUAWEI:
            case HONOR:
                return Arrays.asList(
                    new GuideStep("اعلان‌ها",
                        "«تنظیمات» ← «اعلان‌ها» (Notifications).",
                        "«{app}» را پیدا کن و کلید «اجازه‌ی اعلان‌ها» (Allow notifications) را روشن کن."));
            case SAMSUNG:
                return Arrays.asList(
                    new GuideStep("اعلان‌های برنامه",
                        "«تنظیمات» ← «اعلان‌ها» (Notifications) ← «اعلان‌های برنامه» (App notifications).",
                        "کلید «{app}» را روشن کن."));
            default:
                return Collections.EMPTY_LIST;
        }
    }

    /** فقط سامسونگ راهنمای جدا برای «هشدارها و یادآورها» دارد. */
    private static List exactAlarmGuides(Manufacturer m) {
        // Every maker other than SAMSUNG gets an empty list here.
        if (m == Manufacturer.SAMSUNG) {
            return Arrays.asList(
                new GuideStep("دسترسی ویژه",
                    "«تنظیمات» ← «برنامه‌ها» (Apps) ← منوی سه‌نقطه‌ی بالا ← «دسترسی ویژه» (Special access).",
                    "«هشدارها و یادآورها» (Alarms & reminders) ← «{app}» ← کلید را روشن کن."));
        }
        return Collections.EMPTY_LIST;
    }

    /* ---------- بهینه‌سازی باتری ---------- */

    private static List batteryGuides(Manufacturer m) {
        // Each case returns a fixed-size list of one or two alternative guides. HUAWEI and HONOR
        // share theirs through fall-through, and OTHER gets none.
        switch (m) {
            case XIAOMI:
                return Arrays.asList(
                    new GuideStep("صرفه‌جویی باتری برنامه",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «مدیریت برنامه‌ها» (Manage apps).",
                        "«{app}» را پیدا کن و بازش کن.",
                        "«صرفه‌جویی باتری» (Battery saver) را بزن.",
                        "«بدون محدودیت» (No restrictions) را انتخاب کن."));
            case HUAWEI:
            case HONOR:
                return Arrays.asList(
                    appLaunchStep(),
                    new GuideStep("نادیده گرفتن بهینه‌سازی باتری",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «برنامه‌ها» (Apps).",
                        "منوی سه‌نقطه یا «پیشرفته» (Advanced) ← «دسترسی ویژه» (Special access) ← «بهینه‌سازی باتری» (Battery optimization).",
                        "فیلتر بالای صفحه را روی «همه‌ی برنامه‌ها» (All apps) بگذار.",
                        "«{app}» را بزن و گزینه‌ای را انتخاب کن که بهینه‌سازی را برایش خاموش می‌کند («اجازه» / Allow)."));
            case SAMSUNG:
                return Arrays.asList(
                    new GuideStep("باتری برنامه",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «{app}».",
                        "«باتری» (Battery) را بزن.",
                        "«بدون محدودیت» (Unrestricted) را انتخاب کن."),
                    neverSleepingStep());
            case OPPO:
                return Arrays.asList(
                    new GuideStep("مصرف باتری برنامه",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «مدیریت برنامه‌ها» (App management) ← «{app}».",
                        "«مصرف باتری» (Battery usage) را بزن.",
                        "«اجازه‌ی فعالیت در پس‌زمینه» (Allow background activity) را روشن کن."),
                    new GuideStep("بهینه‌سازی باتری",
                        "«تنظیمات» ← «باتری» (Battery) ← «تنظیمات بیشتر» (More settings).",
                        "«بهینه‌سازی مصرف باتری» (Optimize battery use) را بزن.",
                        "«{app}» را پیدا کن و «بهینه نشود» (Don't optimize) را انتخاب کن."));
            case ONEPLUS:
                return Arrays.asList(
                    new GuideStep("مصرف باتری برنامه",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «{app}».",
                        "«مصرف باتری» (Battery usage) را بزن.",
                        "«اجازه‌ی فعالیت در پس‌زمینه» (Allow background activity) را روشن کن."),
                    new GuideStep("بهینه‌سازی باتری",
                        "«تنظیمات» ← «باتری» (Battery) ← «بهینه‌سازی باتری» (Battery optimization).",
                        "از منوی بالا «همه‌ی برنامه‌ها» (All apps) را انتخاب کن.",
                        "«{app}» ← «بهینه نشود» (Don't optimize)."));
            case VIVO:
                return Arrays.asList(
                    new GuideStep("مصرف پس‌زمینه",
                        "«تنظیمات» ← «باتری» (Battery).",
                        "«مدیریت مصرف پس‌زمینه» (Background power consumption management) را بزن.",
                        "«{app}» را پیدا کن و «اجازه‌ی مصرف بالا در پس‌زمینه» (Allow high background power consumption) را انتخاب کن."));
            case TRANSSION:
                return Arrays.asList(
                    new GuideStep("باتری برنامه",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «{app}».",
                        "«باتری» (Battery) یا «مدیریت مصرف» (Power management) را بزن.",
                        "«بدون محدودیت» (Unrestricted) یا «اجازه‌ی فعالیت در پس‌زمینه» را انتخاب کن.",
                        "اگر اپ «Phone Master» داری، در بخش صرفه‌جویی انرژی آن هم «{app}» را از فهرست بستن خودکار بیرون بیاور."));
            default:
                return Collections.EMPTY_LIST;
        }
    }

    /** مرحله‌ی «برنامه‌های همیشه بیدار» در سامسونگ. */
    private static GuideStep neverSleepingStep() {
        // Built fresh on each call, so both the battery and autostart guides for SAMSUNG get their
        // own copy to fill.
        return new GuideStep("برنامه‌های همیشه بیدار",
            "«تنظیمات» ← «مراقبت از باتری و دستگاه» (Battery and device care) ← «باتری» (Battery).",
            "«محدودیت‌های استفاده در پس‌زمینه» (Background usage limits) را بزن.",
            "«برنامه‌هایی که هرگز به خواب نمی‌روند» (Never sleeping apps) ← دکمه‌ی «+» ← «{app}» ← «افزودن» (Add).",
            "مطمئن شو «{app}» در «برنامه‌های در خواب» (Sleeping apps) و «خواب عمیق» (Deep sleeping apps) نیست.");
    }

    /* ---------- autostart ---------- */

    private static List autostartGuides(Manufacturer m) {
        // Each case lists its main route first, followed by an alternative or an older-phone route
        // when one exists.
        switch (m) {
            case XIAOMI:
                return Arrays.asList(
                    new GuideStep("شروع خودکار",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «مدیریت برنامه‌ها» (Manage apps) ← «{app}».",
                        "کلید «شروع خودکار» (Autostart) را روشن کن.",
                        "به اپ برگرد و «انجامش دادم» را بزن."),
                    new GuideStep("از اپ «امنیت»",
                        "اپ «امنیت» (Security) را باز کن.",
                        "«برنامه‌ها» یا «مجوزها» (Permissions) ← «شروع خودکار» (Autostart).",
                        "کلید «{app}» را روشن کن."));
            case HUAWEI:
            case HONOR:
                return Arrays.asList(
                    appLaunchStep(),
                    new GuideStep("گوشی‌های قدیمی‌تر (EMUI 8 و قبل)",
                        "اپ «مدیر تلفن» (Phone Manager) را باز کن.",
                        "«مدیریت راه‌اندازی» (Startup manager) یا «برنامه‌های محافظت‌شده» (Protected apps) را بزن.",
                        "کلید «{app}» را روشن کن."));
            case SAMSUNG:
                return Arrays.asList(
                    new GuideStep("سامسونگ «اجرای خودکار» جدا ندارد",
                        "کار آن را «برنامه‌های همیشه بیدار» می‌کند — راه پایین را انجام بده و بعد «انجامش دادم» را بزن."),
                    neverSleepingStep());
            case OPPO:
                return Arrays.asList(
                    new GuideStep("اجازه‌ی اجرای خودکار",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «مدیریت برنامه‌ها» (App management) ← «{app}».",
                        "کلید «اجازه‌ی اجرای خودکار» (Allow auto launch / Auto startup) را روشن کن.",
                        "در گوشی‌های قدیمی‌تر: اپ «مدیر تلفن» (Phone Manager) ← «مجوزهای حریم خصوصی» (Privacy permissions) ← «مدیریت راه‌اندازی» (Startup manager)."));
            case ONEPLUS:
                return Arrays.asList(
                    new GuideStep("اجازه‌ی اجرای خودکار",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «{app}» ← «مصرف باتری» (Battery usage).",
                        "کلید «اجازه‌ی اجرای خودکار» (Allow auto launch) را روشن کن."));
            case VIVO:
                return Arrays.asList(
                    new GuideStep("اجرای خودکار",
                        "«تنظیمات» ← «برنامه‌ها» (Apps) ← «اجرای خودکار» (Autostart).",
                        "کلید «{app}» را روشن کن.",
                        "در گوشی‌های قدیمی‌تر: اپ «i Manager» ← «مدیریت برنامه» (App manager) ← «مدیریت اجرای خودکار» (Autostart manager)."));
            case TRANSSION:
                return Arrays.asList(
                    new GuideStep("شروع خودکار",
                        "اپ «Phone Master» را باز کن (یا «تنظیمات» ← «برنامه‌ها»).",
                        "«مدیریت شروع خودکار» (Auto-start management) را بزن.",
                        "کلید «{app}» را روشن کن."));
            // OTHER has no maker-specific autostart route and gets an empty list.
            default:
                return Collections.EMPTY_LIST;
        }
    }

    /**
     * Shared by the HUAWEI and HONOR battery and autostart guides.
     */
    private static GuideStep appLaunchStep() {
        // An explicit array is passed here instead of varargs, which has the same effect on the
        // constructor.
        return new GuideStep("راه‌اندازی برنامه (App launch)", new String[]{
            "«تنظیمات» ← «باتری» (Battery) ← «راه‌اندازی برنامه» (App launch).",
            "«{app}» را در فهرست پیدا کن و کلیدش را خاموش کن تا از «مدیریت خودکار» (Manage automatically) خارج شود.",
            "در پنجره‌ای که باز می‌شود هر سه گزینه را روشن کن: «راه‌اندازی خودکار» (Auto-launch)، «راه‌اندازی ثانویه» (Secondary launch) و «اجرا در پس‌زمینه» (Run in background).",
            "«تأیید» (OK) را بزن."
        });
    }

    /* ---------- راهنمای عمومی، بدون وابستگی به سازنده ---------- */

    private static List genericSteps(String key) {
        // Maker-neutral routes for each key, in the same key order as guidesFor. Battery offers
        // two alternative routes: the app's own page and the battery optimization list.
        if ("battery".equals(key)) {
            return Arrays.asList(
                new GuideStep("از صفحه‌ی برنامه",
                    "«تنظیمات» (Settings) گوشی را باز کن و به «برنامه‌ها» (Apps) برو.",
                    "«{app}» را پیدا کن و بازش کن.",
                    "«باتری» (Battery) را بزن.",
                    "«بدون محدودیت» (Unrestricted) را انتخاب کن."),
                new GuideStep("از فهرست بهینه‌سازی باتری",
                    "«تنظیمات» ← «برنامه‌ها» ← «دسترسی ویژه‌ی برنامه» (Special app access).",
                    "«بهینه‌سازی باتری» (Battery optimization) را بزن.",
                    "از منوی بالای صفحه «همه‌ی برنامه‌ها» (All apps) را انتخاب کن.",
                    "«{app}» را بزن و «بهینه نشود» (Don't optimize) را انتخاب کن."));
        }
        // Autostart covers both outcomes. It searches Settings first, tells the user to clear only
        // the battery limit if nothing is found, and offers locking the app in Recent apps as a
        // second route.
        if ("autostart".equals(key)) {
            return Arrays.asList(
                new GuideStep("پیدا کردن با جست‌وجو",
                    "«تنظیمات» گوشی را باز کن و در نوار جست‌وجوی بالا «Autostart» یا «اجرای خودکار» را بنویس.",
                    "اگر پیدا شد، بازش کن و کلید «{app}» را روشن کن.",
                    "اگر چنین گزینه‌ای در گوشی نیست، گوشی این قفل را ندارد: فقط محدودیت باتری را بردار.",
                    "به اپ برگرد و «انجامش دادم» را بزن."),
                new GuideStep("قفل کردن در برنامه‌های اخیر",
                    "صفحه‌ی برنامه‌های اخیر (Recent apps) را باز کن.",
                    "روی کارت «{app}» انگشتت را نگه دار یا آن را کمی پایین بکش.",
                    "آیکون قفل (Lock) را بزن تا گوشی هنگام پاک‌سازی آن را نبندد."));
        }
        if ("notifications".equals(key)) {
            return Arrays.asList(
                new GuideStep("از صفحه‌ی برنامه",
                    "«تنظیمات» ← «برنامه‌ها» (Apps) ← «{app}».",
                    "«اعلان‌ها» (Notifications) را بزن.",
                    "کلید «اجازه‌ی اعلان» (Allow notifications) را روشن کن."));
        }
        // The final line tells the user that a missing option means the phone does not need it, so
        // the step is not a dead end.
        if ("exact_alarm".equals(key)) {
            return Arrays.asList(
                new GuideStep("از دسترسی ویژه‌ی برنامه",
                    "«تنظیمات» ← «برنامه‌ها» ← «دسترسی ویژه‌ی برنامه» (Special app access).",
                    "«هشدارها و یادآورها» (Alarms & reminders) را بزن.",
                    "«{app}» را بزن و کلید «اجازه» (Allow) را روشن کن.",
                    "این گزینه فقط در اندروید ۱۲ به بعد هست؛ اگر نیست، گوشی آن را لازم ندارد."));
        }
        // Unrecognised or null keys end here with an empty list.
        return Collections.EMPTY_LIST;
    }
}
