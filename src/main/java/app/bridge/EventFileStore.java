package app.bridge;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * File-backed store for {@link EventLog}: one line per event, the whole file is rewritten on
 * every change. Kept in the app's files directory so events survive a restart.
 */
public final class EventFileStore implements EventLog.EventListener {

    private static volatile EventFileStore instance;
    private final File logFile;

    private EventFileStore(Context appContext) {
        logFile = new File(appContext.getFilesDir(), "bridge-events.log");
    }

    /**
     * Idempotent. Loads any previously-persisted events into the in-memory {@link EventLog}, then
     * registers itself to write future changes back to the file.
     */
    public static synchronized void init(Context context) {
        // A later call does nothing, even with a different context.
        if (instance != null) return;
        EventFileStore store = new EventFileStore(context.getApplicationContext());
        // Loading before registering matters. A change notified earlier would rewrite the file
        // with only the in-memory events and drop the persisted ones.
        EventLog.getInstance().replace(store.readEvents());
        EventLog.getInstance().setListener(store);
        instance = store;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private List readEvents() {
        List out = new ArrayList();
        // No file gives an empty list, which still clears the in-memory log.
        if (!logFile.exists()) return out;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logFile));
            String line;
            while ((line = reader.readLine()) != null) {
                BridgeEvent e = BridgeEventCodec.parse(line);
                // Malformed lines are skipped without notice.
                if (e != null) out.add(0, e); // file is written oldest-first, so inserting at
                // the front restores newest-first order
            }
        } catch (IOException e) {
            // Events read before the failure are still returned.
            Log.w("webshell-bridge", "خواندن لاگ myapp نشد: " + e);
        } finally {
            closeQuietly(reader);
        }
        return out;
    }

    @Override
    public void onChanged(List events) {
        OutputStreamWriter writer = null;
        try {
            // Opening with append false truncates the file, so a failure partway leaves only the
            // lines written before it.
            writer = new OutputStreamWriter(new FileOutputStream(logFile, false), "UTF-8");
            for (int i = events.size() - 1; i >= 0; i--) { // oldest first, so readEvents can
                // rebuild the in-memory newest-first order
                writer.write(BridgeEventCodec.serialize((BridgeEvent) events.get(i)));
                writer.write("\n");
            }
        } catch (IOException e) {
            Log.w("webshell-bridge", "نوشتن لاگ myapp نشد: " + e);
        } finally {
            closeQuietly(writer);
        }
    }
}
