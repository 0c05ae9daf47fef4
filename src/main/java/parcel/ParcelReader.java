/*
 * Reads back the format ParcelWriter produces. readObjectHeader gives the object's end; the caller
 * then loops readFieldHeader, fieldId and one typed read or skipField per field up to that end,
 * and finishes with checkAtEnd. Each typed read and skipField consumes the field's size int, so
 * each must follow exactly one readFieldHeader.
 */
package parcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads objects written by {@link ParcelWriter}. A field header is the int returned by
 * {@link #readFieldHeader}; each read method then takes the field's size and payload.
 */
public final class ParcelReader {

    private ParcelReader() {
    }

    /** Reads an object's header and returns the position where the object ends. */
    public static int readObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        if (header != ParcelWriter.OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int size = parcel.readInt();
        int start = parcel.dataPosition();
        // Example: a size of 12 read at position 8 gives end 20. A negative size, or an end past
        // dataSize, throws before any field is read.
        int end = start + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int fieldId(int header) {
        // These are the low 16 bits. ParcelWriter writes the bare id, so for its output the header
        // and the id are equal.
        return header & 0xFFFF;
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    /** An empty field reads as null. */
    public static String readString(Parcel parcel, int header) {
        int size = parcel.readInt();
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        // Jumping to start plus size leaves the parcel at the field's end whatever readString
        // consumed, so the next header is read from the right place.
        parcel.setDataPosition(start + size);
        return value;
    }

    /** An empty field reads as null. */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = parcel.readInt();
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = parcel.readInt();
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void checkAtEnd(Parcel parcel, int end) {
        // A position short of the end or past it means the fields did not add up to the object's
        // size.
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        // Consumes the size int, so the value follows directly; readInt passes only with a size of
        // 4.
        int size = parcel.readInt();
        if (size != expected) {
            throw new BadParcelableException("Expected size " + expected + " got " + size
                    + " (field " + fieldId(header) + ")");
        }
    }
}
