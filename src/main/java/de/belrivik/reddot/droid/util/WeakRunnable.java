package de.belrivik.reddot.droid.util;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its owner only weakly, so a posted or repeating runnable does not keep a
 * view or fragment alive. weakRun gets the reference and checks it for null itself.
 */
public abstract class WeakRunnable<T> implements Runnable {

    private final WeakReference<T> mWeakReference;

    public WeakRunnable(T referent) {
        mWeakReference = new WeakReference<T>(referent);
    }

    @Override
    public final void run() {
        weakRun(mWeakReference);
    }

    protected abstract void weakRun(WeakReference<T> weakReference);
}
