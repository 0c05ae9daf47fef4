package app.availability;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * The outcome of a connection: format version, status code, the pending intent that resolves the
 * status, and a message. Written as fields 1 to 4 and read back by ConnectionResultCreator.
 */
public final class ConnectionStatus extends ParcelableBase {
  public static final Parcelable.Creator CREATOR = new ConnectionResultCreator();

  public final int versionCode;
  public final int statusCode;
  public final PendingIntent pendingIntent;
  public final String message;

  public ConnectionStatus(int versionCode, int statusCode, PendingIntent pendingIntent, String message) {
    this.versionCode = versionCode;
    this.statusCode = statusCode;
    this.pendingIntent = pendingIntent;
    this.message = message;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    int start = ParcelWriter.beginObject(parcel);
    ParcelWriter.writeInt(parcel, 1, versionCode);
    ParcelWriter.writeInt(parcel, 2, statusCode);
    ParcelWriter.writeParcelable(parcel, 3, pendingIntent, flags, false);
    ParcelWriter.writeString(parcel, 4, message, false);
    ParcelWriter.finishObject(parcel, start);
  }
}
