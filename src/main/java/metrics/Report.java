package metrics;

/**
 * The state a scheduler reports.
 */
public abstract class Report {
}
