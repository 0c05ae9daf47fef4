/*
 * ServiceClient subclass bound to the Play services client-telemetry service. It supplies the
 * service descriptor, start action, minimum APK version, module versions, and request extras built
 * from TelemetryOptions. createServiceInterface wraps the bound binder in a TelemetryService
 * proxy, which ServiceCallback reaches through getService to send data.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import app.availability.ModuleVersion;

import connection.ClientConfig;
import connection.ServiceClient;
import connection.TelemetryOptions;

import versions.TelemetryVersions;

public final class TelemetryClient extends ServiceClient {
    private final TelemetryOptions options;

    public TelemetryClient(Context context, Looper looper, ClientConfig config, TelemetryOptions options,
                           ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, looper, 270, config, callbacks, failedListener);
        this.options = options;
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final boolean usesClientTelemetry() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            // queryLocalInterface returns an object only when the service lives in this process.
            // Otherwise a TelemetryService proxy is built around the binder. The descriptor must
            // match getServiceDescriptor.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (!(local instanceof TelemetryService)) {
                local = new TelemetryService(binder);
            }

            return local;
        }
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final ModuleVersion[] getModuleVersions() {
        return TelemetryVersions.all;
    }

    @Override
    protected final Bundle getServiceRequestExtras() {
        // The extras are rebuilt from options on every request.
        return this.options.toBundle();
    }
}
