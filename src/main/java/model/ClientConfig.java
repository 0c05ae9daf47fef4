package model;

/** The agency server's settings for this client. */
public final class ClientConfig {
    public final boolean useFiling;
    public final boolean allowAppPermissions;

    public ClientConfig(boolean useFiling, boolean allowAppPermissions) {
        this.useFiling = useFiling;
        this.allowAppPermissions = allowAppPermissions;
    }
}
