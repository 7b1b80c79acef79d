/*
 * Reads a bundled asset file into memory, turns its bytes into an object with DataTransformer, and
 * hands the object to a DataCallback. A successful read is reported with status 200, and an
 * IOException is reported as a FailureVO of type ASSET_NOT_FOUND with status 404. LoadAsync is
 * marked to run in the background and sends its result through ProcessResult, which is marked to
 * run on the UI thread. LoadSync does the same work and calls the callback directly on the calling
 * thread.
 */
package de.belrivik.reddot.droid.data;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.data.vo.FailureVO;

import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class AssetLoader<T> {
    
    private Context mContext;
    
    public AssetLoader(Context context){
        mContext = context;
    }
    
    /**
     * The annotation's id refers to TASK_LOAD_ASSET, declared further down.
     */
    @Background(delay=0, id=TASK_LOAD_ASSET)
    public void LoadAsync(String asset, DataCallback<T> dataCallback){
        
    
    try (InputStream is = mContext.getAssets().open(asset)) {
        // The buffer is sized from available(), and a single read fills it.
        byte[] buffer = new byte[is.available()];
        is.read(buffer);
        
        // A synthetic status of 200 lets the callback treat the asset like a successful HTTP
        // response.
        AjaxStatus status = new AjaxStatus(200, "AssetFile");
        
        // The result is requested as a plain Object. DataCallback.callback then checks it against
        // its own class and turns a mismatch into CAST_ERROR.
        Object result = new DataTransformer(false).transform(null, Object.class, "UTF-8", buffer, status);
        ProcessResult(asset, dataCallback, result, status);
        
    } catch (IOException e) {
        e.printStackTrace();
        // An exception from either open or read ends up here, so a missing asset and a failed read
        // both reach the callback as a FailureVO.
        ProcessResult(asset, dataCallback, new FailureVO(FailureVO.FailureType.ASSET_NOT_FOUND), new AjaxStatus(404, "AssetFile not found"));
    }
}

    @UiThread
    public void ProcessResult(String url, DataCallback<T> dataCallback, Object result, AjaxStatus status) {
        dataCallback.callback(url, result, status);
    }
    
    private static final String TASK_LOAD_ASSET = "task_load_asset";

    /**
     * The callback runs synchronously on the caller's thread, with no switch to the UI thread.
     */
    public void LoadSync(String asset, DataCallback<T> dataCallback) {
        
        try (InputStream is = mContext.getAssets().open(asset)) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            
            AjaxStatus status = new AjaxStatus(200, "AssetFile");
            
            Object result = new DataTransformer(false).transform(null, Object.class, "UTF-8", buffer, status);
            dataCallback.callback(asset, result, status);
        } catch (IOException e) {
            e.printStackTrace();
            dataCallback.callback(asset, new FailureVO(FailureVO.FailureType.ASSET_NOT_FOUND), new AjaxStatus(404, "AssetFile not found"));
        }
    }

}
