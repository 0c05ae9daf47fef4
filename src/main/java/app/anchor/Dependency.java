package app.anchor;

/**
 * Something that resolves when an anchor it depends on has resolved.
 */
public interface Dependency {

    void resolve(Dependency source);
}
