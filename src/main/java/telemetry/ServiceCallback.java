/*
 * Sends telemetry data through a connected TelemetryClient's service, then completes the task with
 * a null result.
 */
package telemetry;

import api.RemoteCall;

import connection.TelemetryData;

import tasks.CompletionSource;

public final class ServiceCallback implements RemoteCall {
    public final TelemetryData data;

    public ServiceCallback(TelemetryData data) {
        this.data = data;
    }

    @Override
    public final void accept(Object service, Object result) {
        // Both arguments are cast without checks, so other types fail with ClassCastException.
        TelemetryClient telemetryClient = (TelemetryClient) service;
        CompletionSource completion = (CompletionSource) result;
        ((TelemetryService) telemetryClient.getService()).sendClientData(data);
        // The result is set only after sendClientData returns. If that call throws, the task is
        // not completed here.
        completion.setResult(null);
    }
}
