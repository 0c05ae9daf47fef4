/*
 * Names every string resource the Java code reads, so a string that is renamed or removed stops
 * compilation in this one class. Callers pass these ids to getString or a similar lookup to get
 * the text for the current locale. The field names mostly turn snake case into camel case. A few
 * fields keep the resource spelling, so a field name cannot be assumed from the resource name and
 * must be looked up here.
 */
package res;

import co.brivedex.imis.R;

/** The app's string resource ids that the code names, as aapt generates them in R. */
public final class StringRes {

    public static final int appName = R.string.app_name;
    public static final int callLabel = R.string.call_label;
    public static final int close = R.string.close;
    public static final int codeRequired = R.string.code_required;
    public static final int codeSent = R.string.code_sent;
    public static final int collapse = R.string.collapse;
    public static final int copied = R.string.copied;
    public static final int copy = R.string.copy;
    public static final int copyAll = R.string.copy_all;
    public static final int divarConfirm = R.string.divar_confirm;
    public static final int divarConnected = R.string.divar_connected;
    public static final int divarLoginFailed = R.string.divar_login_failed;
    public static final int emptySection = R.string.empty_section;
    public static final int expand = R.string.expand;
    public static final int expired = R.string.expired;
    public static final int fallbackStepsTitle = R.string.fallback_steps_title;
    /**
     * These three fields, and no_internet_connection further down, keep the snake-case resource
     * names instead of switching to camel case like their neighbours.
     */
    public static final int filing_channel_name = R.string.filing_channel_name;
    public static final int filing_status = R.string.filing_status;
    public static final int filing_title = R.string.filing_title;
    public static final int generalStepsTitle = R.string.general_steps_title;
    public static final int guideDescription = R.string.guide_description;
    public static final int guideDeviceInfo = R.string.guide_device_info;
    public static final int guideTitle = R.string.guide_title;
    /**
     * This is the short label of the launcher shortcut that Inspector.init publishes. Changing the
     * string renames the shortcut the next time it is published.
     */
    public static final int inspectorLabel = R.string.inspector_label;
    public static final int login = R.string.login;
    public static final int noRequests = R.string.no_requests;
    public static final int no_internet_connection = R.string.no_internet_connection;
    public static final int openAppSettings = R.string.open_app_settings;
    public static final int openSettings = R.string.open_settings;
    public static final int otherVendorsGuide = R.string.other_vendors_guide;
    public static final int passwordRequired = R.string.password_required;
    public static final int payeshConfirm = R.string.payesh_confirm;
    public static final int payeshConnected = R.string.payesh_connected;
    public static final int payeshLoggedIn = R.string.payesh_logged_in;
    /**
     * These are title and summary pairs for four permissions: autostart, battery, exact alarm and
     * notifications. Each title goes with the summary of the same prefix.
     */
    public static final int permAutostartSummary = R.string.perm_autostart_summary;
    public static final int permAutostartTitle = R.string.perm_autostart_title;
    public static final int permBatterySummary = R.string.perm_battery_summary;
    public static final int permBatteryTitle = R.string.perm_battery_title;
    public static final int permExactAlarmSummary = R.string.perm_exact_alarm_summary;
    public static final int permExactAlarmTitle = R.string.perm_exact_alarm_title;
    public static final int permNotificationsSummary = R.string.perm_notifications_summary;
    public static final int permNotificationsTitle = R.string.perm_notifications_title;
    public static final int requestFailed = R.string.request_failed;
    public static final int searchKeywordsHint = R.string.search_keywords_hint;
    /**
     * This is the notification title that AvailabilityHandler shows for a user-recoverable
     * services status, and AvailabilityUtilTest compares against this exact string.
     */
    public static final int servicesUnavailable = R.string.services_unavailable;
    public static final int settingsUnavailable = R.string.settings_unavailable;
    public static final int statusGranted = R.string.status_granted;
    public static final int statusMissing = R.string.status_missing;
    public static final int tabNote = R.string.tab_note;
    public static final int tabRequest = R.string.tab_request;
    public static final int tabResponse = R.string.tab_response;
    public static final int usernameRequired = R.string.username_required;
    public static final int vendorStepsTitle = R.string.vendor_steps_title;

    /**
     * The private constructor keeps the class from being instantiated; only its static ids are
     * used.
     */
    private StringRes() {
    }
}
