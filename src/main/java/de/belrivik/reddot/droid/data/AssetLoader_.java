/*
 * Subclass of AssetLoader that puts the two annotated methods on their threads. LoadAsync queues
 * the base implementation on BackgroundExecutor, and ProcessResult posts the base implementation
 * to a Handler on the main looper, so an asynchronous load reads on a worker thread and calls back
 * on the UI thread.
 */
package de.belrivik.reddot.droid.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.callback.AjaxStatus;

import org.androidannotations.api.BackgroundExecutor;

public final class AssetLoader_<T>
    extends AssetLoader<T>
{

    private Context context_;

    private AssetLoader_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new loader, and no instance is shared between calls.
     */
    public static AssetLoader_ getInstance_(Context context) {
        return new AssetLoader_(context);
    }

    private void init_() {
    }

    /**
     * Replaces only context_ and reruns init_, which is empty.
     */
    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public final void ProcessResult(String url, DataCallback<T> dataCallback, Object result, AjaxStatus status) {
        // The delivery is posted to the main looper, so DataCallback.callback always runs on the
        // UI thread, whichever thread called this.
        handler_.post(new Runnable() {


            public void run() {
                AssetLoader_.super.ProcessResult(url, dataCallback, result, status);
            }

        }
        );
    }

    @Override
    public final void LoadAsync(String asset, DataCallback<T> dataCallback) {
        // The task is queued with id "task_load_asset", no delay and an empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_load_asset", 0, "") {


            public void execute() {
                try {
                    AssetLoader_.super.LoadAsync(asset, dataCallback);
                } catch (Throwable e) {
                    // Any Throwable from the load is passed to the thread's default
                    // uncaught-exception handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Handler is created during construction and is bound to the main looper whichever thread
     * builds the loader.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

}
