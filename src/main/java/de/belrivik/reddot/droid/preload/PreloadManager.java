/*
 * Drives a loading placeholder inside a given view tree: a subclass fetches data in loadData and
 * reports back through success or fail. Construction makes the placeholder root visible, wires the
 * retry button to tryLoadData and starts the first attempt at once. On success the root is removed
 * from its parent, or only hidden when reusable so it can show again. On failure the message and
 * retry button replace the progress bar.
 */
package de.belrivik.reddot.droid.preload;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;

public abstract class PreloadManager {

    private final View mRoot;
    private final Button mRetryBtn;
    private final ProgressBar mProgressbar;
    private final TextView mMessageText;
    /**
     * Chooses between removing and hiding the root on success; only the two-argument constructor
     * sets it.
     */
    private boolean mIsReusable = false;

    public abstract void loadData();

    public PreloadManager(View preloadRoot) {
        mRoot = preloadRoot.findViewById(R.id.compound_preload_root);
        mRetryBtn = (Button) preloadRoot.findViewById(R.id.compound_preload_retry);
        mProgressbar = (ProgressBar) preloadRoot.findViewById(R.id.compound_preload_progressBar);
        mMessageText = (TextView) preloadRoot.findViewById(R.id.compound_preload_message);

        mRoot.setVisibility(View.VISIBLE);

        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadData();
            }
        });

        tryLoadData();
    }

    public PreloadManager(View preloadRoot, boolean isReusable) {
       this(preloadRoot);

        mIsReusable = isReusable;
    }

    /**
     * Always switches to the progress state before calling loadData, so a success or fail call
     * made from inside loadData lands after it and is not overwritten.
     */
    public void tryLoadData() {
        setLoading();
        loadData();
    }

    public void success() {
        if(!mIsReusable) {
            removeFromLayout();
        } else {
            mRoot.setVisibility(View.GONE);
        }
    }

    public void fail() {
        setRetry();
    }

    /**
     * Does nothing when the root has no parent, so a repeated call is harmless.
     */
    public void removeFromLayout() {
        ViewGroup parent = (ViewGroup) mRoot.getParent();

        if(parent != null) {
            parent.removeView(mRoot);
        }
    }

    private void setLoading() {
        mRetryBtn.setVisibility(View.GONE);
        mMessageText.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    private void setRetry() {
        mProgressbar.setVisibility(View.GONE);
        mMessageText.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.VISIBLE);
    }
}
