package metrics;

/**
 * A scheduled job's record.
 */
public final class Record {

    private Record() {
    }

    /** How urgently a job runs. */
    public enum Kind {
        DEFAULT, VERY_LOW, HIGHEST
    }
}
