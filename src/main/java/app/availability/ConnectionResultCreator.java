/*
 * Rebuilds a ConnectionStatus from a parcel written as a header-framed object. Fields are read by
 * id until the recorded end: 1 is the version code, 2 the status code, 3 a PendingIntent and 4 the
 * message. Fields absent from the parcel keep 0 or null.
 */
package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    String message = null;
    PendingIntent pendingIntent = null;
    int versionCode = 0;
    int end = ParcelReader.readObjectHeader(parcel);
    int statusCode = 0;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      int id = ParcelReader.fieldId(header);
      if (id == 1) {
        versionCode = ParcelReader.readInt(parcel, header);
      } else if (id != 2) {
        if (id == 3) {
          pendingIntent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
        } else if (id != 4) {
          // Unknown ids are skipped using their own field header, so extra fields do not break
          // reading.
          ParcelReader.skipField(parcel, header);
        } else {
          message = ParcelReader.readString(parcel, header);
        }
      } else {
        statusCode = ParcelReader.readInt(parcel, header);
      }
    }
    ParcelReader.checkAtEnd(parcel, end);
    return new ConnectionStatus(versionCode, statusCode, pendingIntent, message);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ConnectionStatus[size];
  }
}
