package api;

import app.availability.ConnectionStatus;

/**
 * Hears why a service client could not connect.
 */
public interface ConnectionFailedListener {

    void onConnectionFailed(ConnectionStatus status);
}
