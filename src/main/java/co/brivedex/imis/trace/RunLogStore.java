package co.brivedex.imis.trace;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File-backed store for {@link RunTracker}: all runs as one JSON array, oldest first, rewritten on
 * every change. Kept in the app's files directory so the runs survive a restart.
 */
public final class RunLogStore implements RunTracker.RunListener {

    private static volatile RunLogStore instance;
    private static final Gson gson = new Gson();
    private final File file;

    private RunLogStore(Context appContext) {
        file = new File(appContext.getFilesDir(), "service-runs.json");
    }

    /**
     * Idempotent. Loads the runs stored before into {@link RunTracker}, then registers itself to
     * write later changes back to the file.
     */
    public static synchronized void init(Context context) {
        if (instance != null) return;
        RunLogStore store = new RunLogStore(context.getApplicationContext());
        RunTracker.getInstance().replace(store.readRuns());
        RunTracker.getInstance().setListener(store);
        instance = store;
    }

    private List<ServiceRun> readRuns() {
        if (!file.exists()) return new ArrayList<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            List<ServiceRun> runs = gson.fromJson(reader, new TypeToken<List<ServiceRun>>() { }.getType());
            return runs == null ? new ArrayList<ServiceRun>() : runs;
        } catch (IOException | JsonParseException e) {
            Log.w("filing", "خواندن اجراهای ذخیره‌شده نشد: " + e);
            return new ArrayList<>();
        }
    }

    @Override
    public synchronized void onChanged(List<ServiceRun> runs) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            gson.toJson(runs, writer);
        } catch (IOException e) {
            Log.w("filing", "نوشتن اجراها نشد: " + e);
        }
    }
}
