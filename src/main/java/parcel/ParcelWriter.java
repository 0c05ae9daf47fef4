package parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes an object as numbered fields, in the format {@link ParcelReader} reads: the object is
 * OBJECT_HEADER, its payload size and its fields; each field is its id, its payload size and the
 * payload. The sizes let a reader skip fields it does not know.
 */
public final class ParcelWriter {
    static final int OBJECT_HEADER = 0x4F42;

    private ParcelWriter() {
    }

    /** Starts an object; returns the payload start that {@link #finishObject} takes. */
    public static int beginObject(Parcel parcel) {
        parcel.writeInt(OBJECT_HEADER);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Fills in the size left open by {@link #beginObject}. */
    public static void finishObject(Parcel parcel, int start) {
        finish(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        finish(parcel, start);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        int start = beginField(parcel, id);
        parcel.writeLong(value);
        finish(parcel, start);
    }

    /** A null value is written as an empty field when writeNull is set, else left out. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            parcel.writeString(value);
        }
        finish(parcel, start);
    }

    /** A null value is written as an empty field when writeNull is set, else left out. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            value.writeToParcel(parcel, flags);
        }
        finish(parcel, start);
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
