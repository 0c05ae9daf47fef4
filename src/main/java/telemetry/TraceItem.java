package telemetry;

/**
 * Marks calls made for the client telemetry service; tag is that service's id.
 */
final class TraceItem {
    static final int tag = 270;

    private TraceItem() {
    }
}
