/*
 * Stand-in for the services app's client telemetry service (action
 * com.google.android.gms.common.telemetry.service.START), a host that can't be had here. A plain
 * Service whose binder carries the IClientTelemetryService descriptor and takes transaction 1
 * (sendClientData: interface token, then TelemetryData in the project's parcel field format).
 * What it receives is kept in memory and read through received(). Tests build it with
 * Robolectric.buildService and hand its binder to the bind intent TelemetryClient sends.
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import connection.TelemetryData;
import telemetry.TelemetryService;

public class TelemetryStandInService extends Service {
    private final List<TelemetryData> received = new CopyOnWriteArrayList<>();

    private final Binder binder = new Binder() {
        {
            attachInterface(null, TelemetryService.DESCRIPTOR);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TelemetryService.SEND_CLIENT_DATA) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(TelemetryService.DESCRIPTOR);
            received.add(TelemetryData.CREATOR.createFromParcel(data));
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public List<TelemetryData> received() {
        return received;
    }
}
