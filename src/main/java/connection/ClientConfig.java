package connection;

/**
 * Who the client is: the package name sent to the service with each bind.
 */
public final class ClientConfig {
    final String clientPackage;

    public ClientConfig(String clientPackage) {
        this.clientPackage = clientPackage;
    }
}
