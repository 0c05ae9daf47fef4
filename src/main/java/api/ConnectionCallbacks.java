package api;

/**
 * Hears that a service client has connected.
 */
public interface ConnectionCallbacks {

    void onConnected();
}
