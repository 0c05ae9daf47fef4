/*
 * Checks that StoreProvider builds a Store from its three suppliers (context, database name and
 * size limit) and gives a fresh Store after the last one is closed, and that ContextNameFactory
 * yields the package name.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventFactoriesTest {

    @Test
    public void factoriesBuildFromTheirProviders() {
        Application app = RuntimeEnvironment.getApplication();
        StoreProvider provider = StoreProvider.create(() -> app, () -> "events.db", () -> 1 << 20);
        Store store = provider.get();
        assertEquals("events.db", store.getDatabaseName());
        // The supplied limit of 1 << 20 bytes is read back as the database's maximum size.
        assertEquals(1 << 20, store.getWritableDatabase().getMaximumSize());
        store.close();
        // A get after close returns a different instance.
        assertNotSame(store, provider.get());
        assertEquals(app.getPackageName(), ContextNameFactory.create(() -> app).get());
    }
}
