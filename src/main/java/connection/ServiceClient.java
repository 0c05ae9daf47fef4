/*
 * Keeps one bind to a services-package service and publishes its interface. connect() checks
 * availability, then binds with the subclass's action and extras; the connection callback checks
 * the binder's descriptor before storing the interface. Both outcomes go through the handler, so
 * onConnected and the failed listener run on the looper passed in. Call connect(), wait for
 * onConnected, then getService(); disconnect() clears the interface and unbinds.
 */
package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;
import app.availability.ConnectionStatus;
import app.availability.ModuleVersion;
import app.availability.ServicesPackage;

/**
 * Binds to a service of the services package and hands out its interface. connect() first checks
 * the package (present, signed, at least getMinApkVersion(), enabled); a bad status, a failed bind
 * or a binder with another descriptor goes to the failed listener. Otherwise the service's
 * interface is kept and the callbacks hear onConnected on the looper given.
 */
public abstract class ServiceClient {
    private static final String SERVICES_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final Handler handler;
    private final int serviceId;
    private final ClientConfig config;
    private final ConnectionCallbacks callbacks;
    private final ConnectionFailedListener failedListener;
    /**
     * Set by the connection callback and disconnect(), read by getService() on any thread;
     * volatile makes the latest write visible without locking.
     */
    private volatile IInterface service;
    /**
     * True only between an accepted bindService and disconnect(), so unbindService is called only
     * for a connection that was bound.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            String descriptor;
            try {
                // A null binder or a RemoteException counts as no descriptor, so both take the
                // mismatch branch below.
                descriptor = binder == null ? null : binder.getInterfaceDescriptor();
            } catch (RemoteException e) {
                descriptor = null;
            }
            if (!getServiceDescriptor().equals(descriptor)) {
                // Unbinding first leaves service null, so getService() keeps throwing after this
                // failure.
                disconnect();
                fail(9);
                return;
            }
            service = createServiceInterface(binder);
            // Posted rather than called, so onConnected runs on the client's looper, not the
            // thread delivering the connection.
            handler.post(callbacks::onConnected);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    protected ServiceClient(Context context, Looper looper, int serviceId, ClientConfig config,
                            ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper);
        this.serviceId = serviceId;
        this.config = config;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();

    protected abstract IInterface createServiceInterface(IBinder binder);

    protected boolean usesClientTelemetry() {
        return false;
    }

    public int getMinApkVersion() {
        return ServicesPackage.clientVersion;
    }

    public ModuleVersion[] getModuleVersions() {
        return new ModuleVersion[0];
    }

    /** Extras sent with the bind intent, beside the service id and the client package. */
    protected Bundle getServiceRequestExtras() {
        return new Bundle();
    }

    public void connect() {
        // Any status other than 0 is passed on as it is and ends here, so no bind is tried.
        int status = ServicesPackage.getAvailabilityStatus(context, getMinApkVersion());
        if (status != 0) {
            fail(status);
            return;
        }
        // The extras from getServiceRequestExtras go in first, so service_id and client_package,
        // put after them, replace any keys of the same name.
        Intent intent = new Intent(getStartServiceAction()).setPackage(SERVICES_PACKAGE);
        intent.putExtras(getServiceRequestExtras());
        intent.putExtra("service_id", serviceId);
        intent.putExtra("client_package", config.clientPackage);
        // A false return is reported as status 1 and leaves bound false, so disconnect() will not
        // unbind.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            fail(1);
        }
    }

    public void disconnect() {
        service = null;
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
    }

    /** The connected service's interface; throws before onConnected. */
    public IInterface getService() {
        // Read once into a local, so a disconnect between the check and the return cannot make
        // this return null.
        IInterface current = service;
        if (current == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
        return current;
    }

    private void fail(int status) {
        ConnectionStatus result = new ConnectionStatus(1, status, null, ServicesPackage.getErrorString(status));
        handler.post(() -> failedListener.onConnectionFailed(result));
    }
}
