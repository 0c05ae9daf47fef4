package parcel;

import android.os.Parcelable;

/**
 * Base of the objects written with {@link ParcelWriter}; none carries file descriptors.
 */
public abstract class ParcelableBase implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
