/*
 * Places a barrier line for a layout container at the extreme edge of its children, using the
 * resolution-anchor dependency graph. applyBarrier wires that graph for one of four orientations.
 * Each counted child's matching edge anchor becomes a target of this barrier's start anchor. The
 * container's own run start and end become dependents of it. Once the targets hold values, resolve
 * turns them into one position, and updateDimension writes it to the widget's X or Y.
 */
package app.anchor;

import java.util.List;
import app.layout.LayoutContainer;
import app.layout.LayoutWidget;

class BarrierAnchor extends WidgetAnchor {
    public BarrierAnchor(LayoutWidget r) {
        super(r);
    }

    @Override
    boolean isSolvable() {
        return false;
    }

    @Override
    public void resolve(Dependency source) {
        LayoutContainer container = (LayoutContainer) widget;
        int orientation = container.getOrientation();
        // barrier starts at -1 as a "none yet" marker for the minimum, and barrierValue at 0 for
        // the maximum; with no targets the result is margin - 1 for orientations 0 and 2, and
        // margin otherwise.
        int barrierValue = 0;
        int barrier = -1;
        // Tracks both the smallest and the largest target value in one pass; only one of them is
        // used below, chosen by orientation.
        for (ResolutionAnchor anchor : (List<ResolutionAnchor>) start.targets) {
            int distToBarrier = anchor.value;
            if (barrier == -1 || distToBarrier < barrier) {
                barrier = distToBarrier;
            }
            if (barrierValue < distToBarrier) {
                barrierValue = distToBarrier;
            }
        }
        // orientations 0 and 2 take the smallest target, the others the largest
        if (orientation == 0 || orientation == 2) {
            // Example: targets 10, 30 and 20 with margin 5 resolve to 15 here, and to 35 in the
            // else branch.
            start.resolve(barrier + container.getMargin());
        } else {
            start.resolve(barrierValue + container.getMargin());
        }
    }

    @Override
    public void updateDimension() {
        if (widget instanceof LayoutContainer) {
            int orientation = ((LayoutContainer) widget).getOrientation();
            // Orientations 0 and 1 come from horizontal runs, so the value is an X position; 2 and
            // 3 come from vertical runs and set Y.
            if (orientation == 0 || orientation == 1) {
                widget.setX(start.value);
            } else {
                widget.setY(start.value);
            }
        }
    }

    /**
     * Adds the anchor to start's dependents and start to the anchor's targets, so the two lists
     * stay in step.
     */
    private void link(ResolutionAnchor anchor) {
        start.dependents.add(anchor);
        anchor.targets.add(start);
    }

    @Override
    void applyBarrier() {
        LayoutWidget widget = this.widget;
        if (widget instanceof LayoutContainer) {
            start.delegated = true;
            LayoutContainer container = (LayoutContainer) widget;
            int orientation = container.getOrientation();
            // When this is false, children with visibility 8 are skipped and cannot move the
            // barrier.
            boolean allChildren = container.allowsGoneWidget();
            if (orientation == 0) {
                start.type = ResolutionAnchor.ResolutionType.LEFT;
                // Each counted child's left edge becomes a target of start, and start is added to
                // that edge's dependents.
                for (int i = 0; i < container.widgetsCount; i++) {
                    LayoutWidget refW = container.widgets[i];
                    // 8 is the "gone" visibility
                    if (!allChildren && refW.getVisibility() == 8) continue;
                    ResolutionAnchor anchor = refW.horizontalRun.start;
                    anchor.dependents.add(start);
                    start.targets.add(anchor);
                }

                // The container's own horizontal start and end depend on the barrier, not the
                // reverse.
                link(widget.horizontalRun.start);
                link(widget.horizontalRun.end);
            }
            else if (orientation == 1) {
                start.type = ResolutionAnchor.ResolutionType.RIGHT;
                for (int i = 0; i < container.widgetsCount; i++) {
                    LayoutWidget refW = container.widgets[i];
                    if (!allChildren && refW.getVisibility() == 8) continue;
                    ResolutionAnchor anchor = refW.horizontalRun.end;
                    anchor.dependents.add(start);
                    start.targets.add(anchor);
                }
                link(widget.horizontalRun.start);
                link(widget.horizontalRun.end);
            }
            else if (orientation == 2) {
                start.type = ResolutionAnchor.ResolutionType.TOP;
                for (int i = 0; i < container.widgetsCount; i++) {
                    LayoutWidget refW = container.widgets[i];
                    if (!allChildren && refW.getVisibility() == 8) continue;
                    ResolutionAnchor anchor = refW.verticalRun.start;
                    anchor.dependents.add(start);
                    start.targets.add(anchor);
                }
                link(widget.verticalRun.start);
                link(widget.verticalRun.end);
            }
            else if (orientation == 3) {
                start.type = ResolutionAnchor.ResolutionType.BOTTOM;
                for (int i = 0; i < container.widgetsCount; i++) {
                    LayoutWidget refW = container.widgets[i];
                    if (!allChildren && refW.getVisibility() == 8) continue;
                    ResolutionAnchor anchor = refW.verticalRun.end;
                    anchor.dependents.add(start);
                    start.targets.add(anchor);
                }
                link(widget.verticalRun.start);
                link(widget.verticalRun.end);
            }
        }
    }

    @Override
    void reset() {
        // Drops the group and clears start, so a later applyBarrier can rebuild the links.
        group = null;
        start.clear();
    }
}
