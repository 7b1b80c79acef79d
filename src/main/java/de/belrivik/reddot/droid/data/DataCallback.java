/*
 * Receives a loaded result and sends it to either a success path or a failure path for the
 * expected type U. callback calls alwaysCallback first, then turns null into a TIMEOUT failure,
 * passes a FailureVO straight to failure, passes an instance of mClazz to success, and turns
 * anything else into a CAST_ERROR failure. Both internal paths notify an optional PreloadManager
 * first, then the registered parser listeners in the order they were added, then the overridable
 * hook. Subclasses can override shouldProcess to drop results entirely.
 */
package de.belrivik.reddot.droid.data;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.preload.PreloadManager;

import java.util.ArrayList;

public abstract class DataCallback<U> extends AjaxCallback<Object> {

    @SuppressWarnings("unused")
    private static final String TAG = "REDDOT_DATA_CALLBACK";

    // debug data for callbacks
    private static int mIdCounterCreated = 0;
    /**
     * Both counters are static, so they are shared across all DataCallback instances.
     */
    private static int mIdCounterDestroyed = 0;
    
    /**
     * Ids are assigned in creation order: the first instance gets 1, the next 2, and so on.
     */
    private final int mId = ++mIdCounterCreated;
    private final Class<? extends U> mClazz;
    private PreloadManager mPreloadManager;

    private ArrayList<OnParserListener<U>> mParserListeners;
    
    public DataCallback(Class<? extends U> clazz) {
        this(clazz, null);
    }
    
    public DataCallback(Class<? extends U> clazz, PreloadManager preloadManager) {
        mPreloadManager = preloadManager;
        mClazz = clazz;
    }

    public void addOnParserListener(OnParserListener<U> onParserListener) {
        // The list is created lazily on the first listener added. Adding the same listener twice
        // registers it twice.
        if (mParserListeners == null)
            mParserListeners = new ArrayList<OnParserListener<U>>();
        mParserListeners.add(onParserListener);
    }
    
    public void removeOnParserListener(OnParserListener<U> onParserListener) {
        // Does nothing when no listener was ever added.
        if (mParserListeners != null) mParserListeners.remove(onParserListener);
    }
    
    public Class<? extends U> getClazz() {
        return mClazz;
    }

    @Override
    public void callback(String url, Object object, AjaxStatus status) {
        // When this is false, nothing is called, not even alwaysCallback.
        if (shouldProcess()) { 
            alwaysCallback(url, status);
            
            if (object == null) {
                // The status is invalidated on each of the three failure branches and left
                // unchanged on success.
                status.invalidate();
                internal_failureCallback(url, new FailureVO(FailureVO.FailureType.TIMEOUT), status);
            } else if (object instanceof FailureVO) {
                status.invalidate();
                internal_failureCallback(url, (FailureVO) object, status);
            } else if (mClazz.isInstance(object)) {
                // The isInstance check ensures the object is mClazz or a subclass of it. Example:
                // with mClazz set to SlideshowVO, a TextblockVO result falls through to
                // CAST_ERROR.
                internal_successCallback(url, (U) object, status);
            } else {
                status.invalidate();
                internal_failureCallback(url, new FailureVO(FailureVO.FailureType.CAST_ERROR), status);
            }
        }
    }
    
    public int getId(){
        return mId;
    }
    
    // override this if you want to access your variables from this fragment lifecycle
    public boolean shouldProcess(){
        return true;
    }
    
    public void internal_successCallback(String url, U object, AjaxStatus status) {
        // The preload manager counts the success before the listeners and the subclass hook run.
        if (mPreloadManager != null)
            mPreloadManager.success();
        
        if (mParserListeners != null)
            for (OnParserListener<U> onParserListener : mParserListeners)
                onParserListener.success(url, object, status);

        successCallback(url, object, status);
    }
    
    public void internal_failureCallback(String url, FailureVO object, AjaxStatus status) {
        if (mPreloadManager != null)
            mPreloadManager.fail();
        
        if (mParserListeners != null)
            for (OnParserListener<U> onParserListener : mParserListeners)
                onParserListener.failure(url, object, status);

        failureCallback(url, object, status);
    }

    /**
     * Empty by default. Subclasses override this and failureCallback to react to results.
     */
    public void successCallback(String url, U object, AjaxStatus status) {
    }

    public void failureCallback(String url, FailureVO object, AjaxStatus status) {
    }
    
    public void alwaysCallback(String url, AjaxStatus status){
    }
    
    /**
     * Counts collected instances, so the destroyed count can be compared with the created count.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mIdCounterDestroyed++;
        new StringBuilder("finalize ").append(mIdCounterDestroyed).append(" / ").append(mIdCounterCreated);
    }

}
