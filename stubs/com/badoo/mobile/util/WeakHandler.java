/*
 * Stand-in for Badoo's WeakHandler, written for this project because no registry serves the
 * library. It posts to a Handler on the looper of the thread that made it, as the original does,
 * but holds the runnables strongly, so a posted runnable runs even when nobody keeps the handler.
 */
package com.badoo.mobile.util;

import android.os.Handler;

public class WeakHandler {

    private final Handler mHandler = new Handler();

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }

    public final void removeCallbacksAndMessages(Object token) {
        mHandler.removeCallbacksAndMessages(token);
    }
}
