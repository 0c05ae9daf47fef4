package strategy;

/**
 * The strategy used when none is chosen.
 */
public final class DefaultStrategy implements Strategy {
}
