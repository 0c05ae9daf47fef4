package w;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.Collections;
import java.util.List;

import res.StringRes;

/**
 * The "inspector" launcher shortcut: it opens the app's main screen with the bridge link that
 * shows the recorded runs.
 */
public final class Inspector {

    private Inspector() {
    }

    /** Publishes the "inspector" shortcut (API 25+; older launchers have no shortcuts). */
    public static void init(Context context) {
        ShortcutManager manager = manager(context);
        if (manager == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setClassName(context, "co.brivedex.imis.features.MainActivity")
                .putExtra("bridge_url", "myapp://do/inspector");
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "inspector")
                .setShortLabel(context.getString(StringRes.inspectorLabel))
                .setIntent(intent)
                .build();
        manager.addDynamicShortcuts(Collections.singletonList(shortcut));
    }

    /**
     * Enables the shortcuts with these ids. message is the text a launcher shows for them while
     * disabled; enabling needs none.
     */
    public static void enable(Context context, List<String> ids, CharSequence message) {
        ShortcutManager manager = manager(context);
        if (manager == null) return;
        manager.enableShortcuts(ids);
    }

    private static ShortcutManager manager(Context context) {
        return Build.VERSION.SDK_INT >= 25 ? context.getSystemService(ShortcutManager.class) : null;
    }
}
