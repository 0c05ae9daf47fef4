package app.divar;

import app.agency.ClientApi;

import com.google.gson.JsonObject;

import java.io.IOException;

import model.ClientConfig;
import model.FileInfo;

import network.ApiResponse;

/**
 * The filing cycle's first step: refreshes the client config (ClientApi saves it) and asks the
 * agency server whether this app version must update and whether filing is on.
 */
public final class UpdateChecker {
    private final ClientApi clientApi;
    private final String version;
    private final RunLogger logger;

    public UpdateChecker(ClientApi clientApi, String version, RunLogger logger) {
        this.clientApi = clientApi;
        this.version = version;
        this.logger = logger;
    }

    /** Throws when the update check itself fails; a failed config refresh is only logged. */
    public FileInfo checkUpdate() throws IOException {
        ApiResponse<ClientConfig> config = clientApi.getClientConfig();
        if (config.isSuccess()) {
            logger.info("config: use_filing=" + config.getData().useFiling);
        } else {
            logger.error("client config failed: " + config.getCode() + " " + config.getMessage());
        }
        ApiResponse<JsonObject> response = clientApi.checkUpdate(version);
        if (!response.isSuccess()) {
            throw new IOException("update check failed: " + response.getCode() + " " + response.getMessage());
        }
        JsonObject data = response.getData();
        FileInfo.Status status = data.get("force_update").getAsBoolean() ? FileInfo.Status.FORCE_UPDATE
                : data.get("update_available").getAsBoolean() ? FileInfo.Status.UPDATE_AVAILABLE
                : FileInfo.Status.UP_TO_DATE;
        boolean filing = data.get("filing_enabled").getAsBoolean();
        logger.info("version " + version + ": " + status + " (latest " + data.get("latest_version").getAsString()
                + "), filing " + (filing ? "on" : "off"));
        return new FileInfo(filing, status);
    }
}
