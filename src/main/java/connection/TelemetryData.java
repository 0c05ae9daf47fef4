/*
 * Moves one telemetry record through a Parcel in ParcelWriter's field format, so writeToParcel and
 * CREATOR must agree on field ids 1 and 2.
 */
package connection;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Telemetry a client sends: the config version it was recorded under (field 1) and the recorded
 * payload (field 2).
 */
public final class TelemetryData extends ParcelableBase {
    public static final Parcelable.Creator<TelemetryData> CREATOR = new Parcelable.Creator<TelemetryData>() {
        @Override
        public TelemetryData createFromParcel(Parcel parcel) {
            int configVersion = 0;
            String payload = null;
            int end = ParcelReader.readObjectHeader(parcel);
            // Fields may come in any order; unknown ids are skipped by their size, and a field
            // that is absent keeps 0 or null.
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readFieldHeader(parcel);
                int id = ParcelReader.fieldId(header);
                if (id == 1) {
                    configVersion = ParcelReader.readInt(parcel, header);
                } else if (id == 2) {
                    payload = ParcelReader.readString(parcel, header);
                } else {
                    ParcelReader.skipField(parcel, header);
                }
            }
            ParcelReader.checkAtEnd(parcel, end);
            return new TelemetryData(configVersion, payload);
        }

        @Override
        public TelemetryData[] newArray(int size) {
            return new TelemetryData[size];
        }
    };

    public final int configVersion;
    public final String payload;

    public TelemetryData(int configVersion, String payload) {
        this.configVersion = configVersion;
        this.payload = payload;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, configVersion);
        // With writeNull false, a null payload leaves field 2 out, and the reader turns that back
        // into null. Example: configVersion 3 with no payload gives the object header, size 12,
        // then id 1, size 4 and the value 3.
        ParcelWriter.writeString(parcel, 2, payload, false);
        ParcelWriter.finishObject(parcel, start);
    }
}
