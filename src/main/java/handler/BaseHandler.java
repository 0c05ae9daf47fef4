package handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler bound to the looper it is given.
 */
public class BaseHandler extends Handler {

    public BaseHandler(Looper looper) {
        super(looper);
    }
}
