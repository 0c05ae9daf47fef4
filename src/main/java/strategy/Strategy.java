package strategy;

/**
 * A strategy the error helper hands out.
 */
public interface Strategy {
}
