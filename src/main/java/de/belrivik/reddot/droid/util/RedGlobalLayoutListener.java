package de.belrivik.reddot.droid.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A global layout listener that registers itself on the view's ViewTreeObserver when created and
 * keeps being called after every layout pass until dismissListener(). Subclasses override either
 * onGlobalLayout() or onGlobalLayout(View), which receives the view.
 */
public class RedGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mView;

    public RedGlobalLayoutListener(View view) {
        mView = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        onGlobalLayout(mView);
    }

    public void onGlobalLayout(View view) {
    }

    /**
     * Removes the listener from the view's current observer. The observer of a view that is not
     * attached yet is merged into the window's observer on attach, so the current one is the one
     * holding this listener.
     */
    @SuppressWarnings("deprecation")
    public void dismissListener() {
        mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
