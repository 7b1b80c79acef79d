package de.belrivik.reddot.droid.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Subclass that adds the threading for refreshToken, HandleTokenCallback, subscribeToTopic and
 * unsubscribeFromTopics. The constructor is private, so instances come from getInstance_.
 */
public final class RedGCM_
    extends RedGCM
{

    private Context context_;

    private RedGCM_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static RedGCM_ getInstance_(Context context) {
        return new RedGCM_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public final void HandleTokenCallback(final TokenCallback theCallback, final boolean theVal) {
        // Posted to the main looper, so the callback runs on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                RedGCM_.super.HandleTokenCallback(theCallback, theVal);
            }
        });
    }

    @Override
    public final void refreshToken(final TokenCallback theCallback) {
        // The id matches TASK_REFRESH_TOKEN and the delay is 0.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("task_refresh_token", 0L, "") {

            @Override
            public void execute() {
                try {
                    RedGCM_.super.refreshToken(theCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void subscribeToTopic(final Locale theLocale) {
        // No id and no delay, as @Background() gives.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RedGCM_.super.subscribeToTopic(theLocale);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public final void unsubscribeFromTopics() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    RedGCM_.super.unsubscribeFromTopics();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Bound to the main looper, so the bean can be constructed on any thread, a service included.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

}
