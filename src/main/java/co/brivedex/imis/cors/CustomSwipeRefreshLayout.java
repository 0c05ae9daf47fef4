package co.brivedex.imis.cors;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A custom {@link androidx.swiperefreshlayout.widget.SwipeRefreshLayout} that runs an
 * optional callback before deferring to the parent's check, and provides a method
 * to set the progress view start offset programmatically.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private Runnable canChildScrollUpCallback;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUpCallback != null) {
            canChildScrollUpCallback.run();
        }
        return super.canChildScrollUp();
    }

    public void setCanChildScrollUpCallback(Runnable canChildScrollUpCallback) {
        this.canChildScrollUpCallback = canChildScrollUpCallback;
    }

    /**
     * false means the spinner is not scaled. The end offset is fixed at 0.
     */
    public void setProgressViewStartOffset(int offset) {
        setProgressViewOffset(false, offset, 0);
    }

}
