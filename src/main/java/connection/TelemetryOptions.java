package connection;

import android.os.Bundle;

/**
 * The telemetry API a client logs for, sent to the service as the "api" extra.
 */
public final class TelemetryOptions {
    private final String api;

    public TelemetryOptions(String api) {
        this.api = api;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (api != null) {
            bundle.putString("api", api);
        }
        return bundle;
    }
}
