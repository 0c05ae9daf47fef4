package versions;

import app.availability.ModuleVersion;

/**
 * The module versions the telemetry client needs from the service.
 */
public final class TelemetryVersions {
    public static final ModuleVersion[] all = {new ModuleVersion("CLIENT_TELEMETRY", 1L)};

    private TelemetryVersions() {
    }
}
