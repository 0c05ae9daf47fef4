/*
 * Checks that App.onCreate restores bridge events from the saved log file and publishes the
 * inspector shortcut. The test writes one serialized event to bridge-events.log, clears
 * EventFileStore's static instance by reflection and empties EventLog, so the file is the only
 * source of the event. It then calls onCreate again and checks the log and the dynamic shortcut.
 */
package co.brivedex.imis.cors;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import app.bridge.BridgeEvent;
import app.bridge.BridgeEventCodec;
import app.bridge.EventFileStore;
import app.bridge.EventLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startRestoresSavedBridgeEventsAndPublishesTheInspectorShortcut() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // What an earlier process saved; this one starts with nothing in memory.
        BridgeEvent saved = new BridgeEvent(5L, "push", BridgeEvent.EventType.DO, "accounts", "myapp://do/accounts", "", true);
        // One serialized event per line, ended by a newline and written as UTF-8.
        Files.write(new File(app.getFilesDir(), "bridge-events.log").toPath(),
                (BridgeEventCodec.serialize(saved) + "\n").getBytes(StandardCharsets.UTF_8));
        Field instance = EventFileStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes onCreate build a new store that reads this app's
        // files directory.
        instance.set(null, null);
        EventLog.getInstance().replace(Collections.emptyList());

        app.onCreate();

        // Exactly one event: the saved line is restored once and nothing else is added.
        assertEquals(1, EventLog.getInstance().snapshot().size());
        assertEquals("myapp://do/accounts", EventLog.getInstance().getLatest().toUri());
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals("inspector", shortcut.getId());
        Intent intent = shortcut.getIntent();
        assertEquals("co.brivedex.imis.features.MainActivity", intent.getComponent().getClassName());
        // The shortcut opens MainActivity with a bridge_url extra that names the inspector action.
        assertEquals("myapp://do/inspector", intent.getStringExtra("bridge_url"));
    }
}
