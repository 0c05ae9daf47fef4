/*
 * Rebuilds a ModuleVersion from a parcel. It reads the object header to learn where the object
 * ends, reads fields by id until that position, then passes what it found to the constructor.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

/**
 * Reads the fields ModuleVersion writes: 1 name, 2 int version, 3 effective version. Unknown
 * fields are skipped.
 */
final class ModuleVersionCreator implements Parcelable.Creator<ModuleVersion> {

  @Override
  public ModuleVersion createFromParcel(Parcel parcel) {
    // Fields missing from the parcel keep these defaults, e.g. a parcel holding only field 1 gives
    // version -1 and longVersion -1.
    String name = null;
    int version = -1;
    long longVersion = -1L;
    int end = ParcelReader.readObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.fieldId(header)) {
        case 1:
          name = ParcelReader.readString(parcel, header);
          break;
        case 2:
          version = ParcelReader.readInt(parcel, header);
          break;
        case 3:
          longVersion = ParcelReader.readLong(parcel, header);
          break;
        default:
          // Skipping moves past the unknown field's data, so the loop reaches the next header and
          // does not stall.
          ParcelReader.skipField(parcel, header);
      }
    }
    ParcelReader.checkAtEnd(parcel, end);
    return new ModuleVersion(name, version, longVersion);
  }

  @Override
  public ModuleVersion[] newArray(int size) {
    return new ModuleVersion[size];
  }
}
