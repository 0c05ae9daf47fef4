package telemetry;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import connection.TelemetryData;

/**
 * Proxy for the client telemetry service behind a binder. sendClientData is the one-way
 * transaction 1: the interface token, then the data in ParcelWriter's format.
 */
public class TelemetryService implements IInterface {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";
    public static final int SEND_CLIENT_DATA = 1;

    private final IBinder remote;

    public TelemetryService(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void sendClientData(TelemetryData data) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            data.writeToParcel(parcel, 0);
            remote.transact(SEND_CLIENT_DATA, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException("The telemetry service is gone", e);
        } finally {
            parcel.recycle();
        }
    }
}
