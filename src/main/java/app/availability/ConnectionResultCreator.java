package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    String str = null;
    PendingIntent pendingIntent = null;
    int versionCode = 0;
    // Fields are read by id: 1 is the version code, 2 the status code, 3 the pending intent, 4 the
    // message. Unknown ids are skipped, and absent fields stay 0 or null.
    int end = ParcelReader.readObjectHeader(parcel);
    int statusCode = 0;
    while (parcel.dataPosition() < end) {
      int k = ParcelReader.readFieldHeader(parcel);
      int i2 = ParcelReader.fieldId(k);
      if (i2 == 1) {
        versionCode = ParcelReader.readInt(parcel, k);
      } else if (i2 != 2) {
        if (i2 == 3) {
          pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, k, PendingIntent.CREATOR);
        } else if (i2 != 4) {
          ParcelReader.skipField(parcel, k);
        } else {
          str = ParcelReader.readString(parcel, k);
        }
      } else {
        statusCode = ParcelReader.readInt(parcel, k);
      }
    }
    // Confirms that reading stopped exactly at the object's end.
    ParcelReader.checkAtEnd(parcel, end);
    return new ConnectionStatus(versionCode, statusCode, pendingIntent, str);
  }

  @Override
  // android.os.Parcelable.Creator
  public final Object[] newArray(int i) {
    return new ConnectionStatus[i];
  }
}
