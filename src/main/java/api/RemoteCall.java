package api;

/**
 * A call made on a connected client; result is the completion source the call completes.
 */
public interface RemoteCall {

    void accept(Object client, Object result);
}
