package app.anchor;

import java.util.ArrayList;
import java.util.List;

/**
 * One edge of a run. Once resolved to a value it tells its dependents. It waits until all its
 * targets are resolved; a delegated anchor then lets its run compute the value, any other takes
 * its first target's value.
 */
public class ResolutionAnchor implements Dependency {
    enum ResolutionType { LEFT, RIGHT, TOP, BOTTOM }

    final WidgetAnchor run;
    final List<Dependency> dependents = new ArrayList<>();
    final List<ResolutionAnchor> targets = new ArrayList<>();
    ResolutionType type;
    boolean delegated;
    boolean resolved;
    int value;

    ResolutionAnchor(WidgetAnchor run) {
        this.run = run;
    }

    /** Only the first value counts until clear(). */
    public void resolve(int value) {
        if (resolved) {
            return;
        }
        this.value = value;
        resolved = true;
        for (Dependency dependent : dependents) {
            dependent.resolve(this);
        }
    }

    @Override
    public void resolve(Dependency source) {
        for (ResolutionAnchor target : targets) {
            if (!target.resolved) {
                return;
            }
        }
        if (delegated) {
            run.resolve(this);
        } else if (!targets.isEmpty()) {
            resolve(targets.get(0).value);
        }
    }

    void clear() {
        dependents.clear();
        targets.clear();
        type = null;
        delegated = false;
        resolved = false;
        value = 0;
    }
}
