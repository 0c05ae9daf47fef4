/*
 * Holds a module name with a version that is either an int or a long, and writes both to a parcel.
 * The long-only constructor sets the int field to -1. getVersion returns the long unless it is -1.
 * equals, hashCode and toString all use that effective version.
 */
package app.availability;

import android.os.Parcel;
import android.os.Parcelable;

import common.ObjectHelper;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

public class ModuleVersion extends ParcelableBase {
  public static final Parcelable.Creator<ModuleVersion> CREATOR = new ModuleVersionCreator();

  /**
   * The long version; -1 when the int version applies.
   */
  private final long longVersion;
  private final String name;
  private final int version;

  public ModuleVersion(String name, int version, long longVersion) {
    this.name = name;
    this.version = version;
    this.longVersion = longVersion;
  }

  public String getName() {
    return name;
  }

  public long getVersion() {
    // For example, new ModuleVersion("m", 5, -1) returns 5, and new ModuleVersion("m", 5L) also
    // returns 5, so the two are equal.
    if (longVersion == -1L) {
      return version;
    }
    return longVersion;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof ModuleVersion) {
      ModuleVersion other = (ModuleVersion) obj;
      // Names are compared null-safely: two null names match, but a null name does not match a
      // non-null one.
      if (((getName() != null && getName().equals(other.getName())) || (getName() == null && other.getName() == null)) && getVersion() == other.getVersion()) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return ObjectHelper.hash(getName(), getVersion());
  }

  @Override
  public final String toString() {
    ObjectHelper.ToStringBuilder s = ObjectHelper.toStringBuilder(this);
    s.add("name", getName());
    s.add("version", getVersion());
    return s.toString();
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i) {
    int start = ParcelWriter.beginObject(parcel);
    ParcelWriter.writeString(parcel, 1, getName(), false);
    // Field 2 holds the raw int, which is -1 for the long-only constructor, while field 3 holds
    // the effective version.
    ParcelWriter.writeInt(parcel, 2, this.version);
    ParcelWriter.writeLong(parcel, 3, getVersion());
    ParcelWriter.finishObject(parcel, start);
  }

  public ModuleVersion(String name, long longVersion) {
    this.name = name;
    this.longVersion = longVersion;
    this.version = -1;
  }
}
