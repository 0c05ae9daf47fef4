/*
 * Checks that bridge events added after EventFileStore.init are stored in its file and load again
 * after a later init, newest first, with field values kept. restartStore clears the store's static
 * instance by reflection, removes the log's listener and empties the log, so the second init
 * starts from the file alone.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFileStoreTest {

    /** Forgets the store, as a new process would, so the next init reads the file again. */
    static void restartStore() throws Exception {
        // The static field is reset by reflection because nothing else in the test can clear it;
        // without the reset, init would keep the existing store.
        Field instance = EventFileStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventLog.getInstance().setListener(null);
        EventLog.getInstance().clear();
    }

    @Test
    public void eventsSurviveANewInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        restartStore();
        EventFileStore.init(context);
        // The payload contains a newline and the URI an encoded one, so the test also checks that
        // line breaks survive the file.
        EventLog.getInstance().add(new BridgeEvent(1L, "web", BridgeEvent.EventType.DATA, "",
                "myapp://data/?data=a%0Ab", "a\nb", true));
        EventLog.getInstance().add(new BridgeEvent(2L, "push", BridgeEvent.EventType.DO, "accounts",
                "myapp://do/accounts", "", false));

        restartStore();
        EventFileStore.init(context);

        List events = EventLog.getInstance().snapshot();
        assertEquals(2, events.size());
        // Index 0 holds the event added last, which shows snapshot lists the newest event first.
        BridgeEvent newest = (BridgeEvent) events.get(0);
        assertEquals("myapp://do/accounts", newest.toUri());
        assertEquals("push", newest.source);
        assertFalse(newest.executed);
        assertEquals("a\nb", ((BridgeEvent) events.get(1)).payload);
    }
}
