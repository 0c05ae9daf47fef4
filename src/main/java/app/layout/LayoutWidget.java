package app.layout;

import app.anchor.WidgetAnchor;

/**
 * A widget placed by anchor resolution: a run per axis, its visibility (8 is gone) and its
 * position.
 */
public class LayoutWidget {
    public final WidgetAnchor horizontalRun = new WidgetAnchor(this);
    public final WidgetAnchor verticalRun = new WidgetAnchor(this);
    private int visibility;
    private int x;
    private int y;

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
