/*
 * Checks the parcel formats of ModuleVersion and ConnectionStatus and the cancel path of
 * ErrorDialogFragment. ModuleVersion values are written, rewound and read back. A ConnectionStatus
 * object is built by hand with ParcelWriter, with fields out of order, an unknown field and an int
 * after the object. This shows the reader matches fields by id, skips unknown ids, stops at the
 * object's end and leaves absent fields at their defaults.
 */
package app.availability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class ParcelAndDialogTest {

    @Test
    public void moduleVersionReadsBackEqual() {
        // The second value, made with the three-argument constructor, covers a null name and a
        // negative version.
        for (ModuleVersion version : new ModuleVersion[] {new ModuleVersion("maps", 7L), new ModuleVersion(null, 5, -1L)}) {
            Parcel parcel = Parcel.obtain();
            version.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            ModuleVersion read = ModuleVersion.CREATOR.createFromParcel(parcel);
            assertEquals(version, read);
            assertEquals(version.getVersion(), read.getVersion());
            // Reading consumes exactly the bytes that were written, with nothing left over.
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            parcel.recycle();
        }
    }

    @Test
    public void connectionResultReadsItsFieldsAndSkipsUnknownOnes() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent intent = PendingIntent.getActivity(app, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        Parcel parcel = Parcel.obtain();
        // finishObject needs the position that beginObject returned in order to close that same
        // object.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeLong(parcel, 9, 99L);
        ParcelWriter.writeInt(parcel, 2, 3);
        ParcelWriter.writeParcelable(parcel, 3, intent, 0, false);
        // Id 7 is not a field that ConnectionStatus reads, so the reader has to skip it.
        ParcelWriter.writeString(parcel, 7, "later field", false);
        // The version field comes last, so reading cannot depend on field order.
        ParcelWriter.writeInt(parcel, 1, 1);
        ParcelWriter.writeString(parcel, 4, "disabled", false);
        ParcelWriter.finishObject(parcel, start);
        // This int after the object is read after the object, which shows the reader stopped
        // exactly at the object's end.
        parcel.writeInt(-1);
        parcel.setDataPosition(0);
        ConnectionStatus status = (ConnectionStatus) ConnectionStatus.CREATOR.createFromParcel(parcel);
        assertEquals(1, status.versionCode);
        assertEquals(3, status.statusCode);
        assertEquals(intent, status.pendingIntent);
        assertEquals("disabled", status.message);
        assertEquals(-1, parcel.readInt());
        // absent fields stay empty
        parcel.setDataPosition(0);
        // An empty object is written over the old bytes from position 0, and reading it gives zero
        // and null defaults.
        ParcelWriter.finishObject(parcel, ParcelWriter.beginObject(parcel));
        parcel.setDataPosition(0);
        ConnectionStatus empty = (ConnectionStatus) ConnectionStatus.CREATOR.createFromParcel(parcel);
        assertEquals(0, empty.statusCode);
        assertNull(empty.pendingIntent);
        assertNull(empty.message);
        parcel.recycle();
    }

    @Test
    public void errorDialogShowsAndPassesCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("x").create();
        AtomicReference<DialogInterface> cancelled = new AtomicReference<>();
        // cancelled::set records whatever dialog reaches the cancel listener.
        ErrorDialogFragment.createForDialog(dialog, cancelled::set).show(activity.getSupportFragmentManager(), "error");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog instance reaches the listener, and cancelling also dismissed it.
        assertSame(dialog, cancelled.get());
        assertFalse(dialog.isShowing());
    }
}
