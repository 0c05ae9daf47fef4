/*
 * Registers the network inspector. A RuntimeException from either Inspector call is logged as a
 * warning instead of reaching the caller.
 */
package app.debug;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

import w.Inspector;

/**
 * ثبت نمایشگر تریس شبکه.
 */
public abstract class TraceInitializer {

    public static void initialize(Context context) {
        try {
            Inspector.init(context);
            Inspector.enable(context, Collections.singletonList("inspector"), null);
        } catch (RuntimeException e) {
            Log.w("bootiyar", "میان\u200cبُر بازرس: " + e);
        }
    }
}
