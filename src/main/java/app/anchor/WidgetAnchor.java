package app.anchor;

import java.util.List;

import app.layout.LayoutWidget;

/**
 * The run of one widget on one axis: its start and end anchors. A plain run's anchors take their
 * targets' values; subclasses such as BarrierAnchor compute theirs and move the widget.
 */
public class WidgetAnchor implements Dependency {
    final LayoutWidget widget;
    final ResolutionAnchor start = new ResolutionAnchor(this);
    final ResolutionAnchor end = new ResolutionAnchor(this);
    /** The runs solved together with this one. */
    List<WidgetAnchor> group;

    public WidgetAnchor(LayoutWidget widget) {
        this.widget = widget;
    }

    boolean isSolvable() {
        return true;
    }

    /** Called by a delegated anchor of this run once its targets have resolved. */
    @Override
    public void resolve(Dependency source) {
    }

    public void updateDimension() {
    }

    /** Links the anchors a barrier run depends on; plain runs have none. */
    void applyBarrier() {
    }

    void reset() {
        group = null;
        start.clear();
        end.clear();
    }
}
