package app.layout;

import java.util.Arrays;

/**
 * A widget that follows other widgets (a barrier): the edge it follows (orientation 0 left,
 * 1 right, 2 top, 3 bottom), the margin it keeps, and whether gone widgets count.
 */
public class LayoutContainer extends LayoutWidget {
    public LayoutWidget[] widgets = new LayoutWidget[4];
    public int widgetsCount;
    private final int orientation;
    private final int margin;
    private final boolean allowsGoneWidget;

    public LayoutContainer(int orientation, int margin, boolean allowsGoneWidget) {
        this.orientation = orientation;
        this.margin = margin;
        this.allowsGoneWidget = allowsGoneWidget;
    }

    public void add(LayoutWidget widget) {
        if (widgetsCount == widgets.length) {
            widgets = Arrays.copyOf(widgets, widgetsCount * 2);
        }
        widgets[widgetsCount++] = widget;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getMargin() {
        return margin;
    }

    public boolean allowsGoneWidget() {
        return allowsGoneWidget;
    }
}
