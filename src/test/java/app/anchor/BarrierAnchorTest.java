/*
 * Checks that a BarrierAnchor takes its position from its container's children and moves the
 * container to that position, in four orientations. Orientations 0 and 1 use horizontal runs and 2
 * and 3 use vertical ones. Even orientations resolve run starts and odd ones resolve run ends. The
 * barrier's start must also equal the container's own run end.
 */
package app.anchor;

import static org.junit.Assert.assertEquals;

import app.layout.LayoutContainer;
import app.layout.LayoutWidget;

import org.junit.Test;

public class BarrierAnchorTest {

    /** Children at 10, 40, 25 and a gone one at 2; margin 5. Gives where the barrier moved to. */
    private static int place(int orientation, boolean allowGone) {
        LayoutContainer container = new LayoutContainer(orientation, 5, allowGone);
        int[] values = {10, 40, 25, 2};
        for (int i = 0; i < values.length; i++) {
            LayoutWidget child = new LayoutWidget();
            // 8 is View.GONE's value; only the fourth child, at 2, is gone.
            child.setVisibility(i == 3 ? 8 : 0);
            container.add(child);
        }
        BarrierAnchor barrier = new BarrierAnchor(container);
        barrier.applyBarrier();
        for (int i = 0; i < values.length; i++) {
            WidgetAnchor run = orientation < 2 ? container.widgets[i].horizontalRun : container.widgets[i].verticalRun;
            (orientation % 2 == 0 ? run.start : run.end).resolve(values[i]);
        }
        barrier.updateDimension();
        WidgetAnchor own = orientation < 2 ? container.horizontalRun : container.verticalRun;
        assertEquals(barrier.start.value, own.end.value);
        return orientation < 2 ? container.getX() : container.getY();
    }

    @Test
    public void barrierResolvesFromItsChildrenAndMovesTheWidget() {
        assertEquals(15, place(0, false));
        assertEquals(45, place(1, false));
        assertEquals(15, place(2, false));
        assertEquals(45, place(3, false));
        // With gone children skipped, even orientations take the smallest child value plus the
        // margin, 10 + 5 = 15, and odd ones take the largest, 40 + 5 = 45. Counting the gone child
        // gives 2 + 5 = 7.
        assertEquals(7, place(0, true));
    }
}
