/*
 * Base fragment that logs its lifecycle, counts live instances by name, and is registered on the
 * EventBus only while resumed. When its view is destroyed it saves a small snapshot bundle and
 * releases fields marked with ClearOnDestroyView, through a clear() call or by setting them to
 * null. onActivityCreated hands restoreSaveState the best available bundle: saved state, the
 * snapshot from a destroyed view, or the arguments. onSaveInstanceState writes either the
 * untouched bundle from onCreate or the snapshot under one key, so state survives both view
 * recreation and process recreation.
 */
package de.belrivik.reddot.droid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.InstanceCounter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class RedBaseFragment extends Fragment {

    private static final String FRAGMENT_NAME = "REDDOT_BASE_FRAGMENT_NAME";
    private static final String BASE_BUNDLE = "REDDOT_BASE_BUNDLE";
    private static final String DEBUG_TAG = "REDDOT_BASE_FRAGMENT";
    private static final String DEBUG_TAG_MEMORY = "REDDOT_BASE_MEMORY";

    /**
     * Shared by every instance and incremented in the constructor, giving each instance a
     * sequential id used in log tags and snapshot names.
     */
    private static int mIdCounter = 0;
    private final int mId;
    /**
     * Computed once in the constructor; onDetach removes this name from InstanceCounter, matching
     * the name onAttach added.
     */
    private final String mName;

    private boolean mIsCleared;
    public boolean isAlreadyCleared(){
        return mIsCleared;
    }

    /**
     * Bundle restored in onCreate; kept so it can be saved again unchanged if no view is created
     * before the next save.
     */
    private Bundle mInitBundle = null;
    /**
     * Holds the snapshot from onDestroyView until onActivityCreated restores it or
     * onSaveInstanceState writes it out.
     */
    private Bundle mSnapshotBundle = null;
    private boolean mViewWasCreated = false;

    public RedBaseFragment() {
        super();
        mId = mIdCounter++;
        mName = getFragName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String fragmentName = getFragName();
        ping("onAttach");
        InstanceCounter.addToCounter(fragmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ping("onCreate");

        if(savedInstanceState != null && savedInstanceState.containsKey(BASE_BUNDLE)) {
            mInitBundle = savedInstanceState.getBundle(BASE_BUNDLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ping("onCreateView");

        mViewWasCreated = true;

        Runtime info = Runtime.getRuntime();
        // Used heap in KB, e.g. 64 MB total with 16 MB free gives 49152.
        long usedSize = (info.totalMemory() - info.freeMemory()) / 1024L;

        long maxHeapSizeInKB = info.maxMemory() / 1024L;
        new StringBuilder("used ").append(usedSize).append(" / ").append(maxHeapSizeInKB);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Priority: saved state when no snapshot is pending, then the snapshot from an earlier
        // onDestroyView, then the arguments; any of these may be null, so restoreSaveState must
        // accept null.
        if(savedInstanceState != null && mSnapshotBundle == null) {
            mSnapshotBundle = savedInstanceState.getBundle(BASE_BUNDLE);
            restoreSaveState(mSnapshotBundle);
        } else if(mSnapshotBundle != null) {
            restoreSaveState(mSnapshotBundle);
        } else {
            restoreSaveState(getArguments());
        }

        // Cleared so a later save builds a fresh snapshot instead of reusing the restored one.
        mSnapshotBundle = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsCleared = false;

        ping("onResume");

        // Any EventBusException from registration is swallowed, so a repeated onResume does not
        // crash.
        try {
            EventBus.getDefault().register(this);
        }catch (EventBusException e) {
            // already registered
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ping("onPause");
        // Unregistered on every pause, so events are delivered only while the fragment is resumed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        ping("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The snapshot is taken before the annotated fields are cleared, so an overriding
        // saveSnapshotBundle can still read them.
        mSnapshotBundle = saveSnapshotBundle();
        mIsCleared = true;

        Class<?> clz = getClass();
        ping("onDestroyView");

        for (Field field : getAllFields(new ArrayList<Field>(), clz)) {
            if (field.isAnnotationPresent(ClearOnDestroyView.class)) {
                ClearOnDestroyView annotation = field.getAnnotation(ClearOnDestroyView.class);
                if (annotation.enabled()) {
                    field.setAccessible(true);

                    // getDeclaredMethod finds clear() only when the field value's own runtime
                    // class declares it; a missing method or failed call is printed and the field
                    // keeps its value.
                    if (annotation.trySoftClear()) {
                        try {
                            Object object = field.get(this);
                            if (object != null) {
                                Method method = object.getClass().getDeclaredMethod("clear");
                                method.setAccessible(true);
                                method.invoke(object);
                            }
                        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            field.set(this, null);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends to the given list and returns it, walking from type up its superclasses; the walk
     * stops before RedBaseFragment or at a class with no superclass.
     */
    public static ArrayList<Field> getAllFields(ArrayList<Field> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            fields.add(field);
        }

        if (type.getSuperclass() != null && type.getSuperclass() != RedBaseFragment.class) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    protected Bundle saveSnapshotBundle() {
        Bundle b = new Bundle();
        // Example: instance 3 of com.x.Foo stores "3_com.x.Foo"; subclasses can override to add
        // their own state.
        b.putString(FRAGMENT_NAME, mId + "_" + mName);
        return b;
    }

    /**
     * Hook for subclasses; receives saved state, a snapshot, or the arguments, possibly null.
     */
    protected void restoreSaveState(Bundle b) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If onCreate restored a bundle and no view has been created since, that bundle is passed
        // on unchanged; otherwise the pending snapshot, or a fresh one, is written.
        if(!mViewWasCreated && mInitBundle != null) {
            outState.putBundle(BASE_BUNDLE, mInitBundle);
        } else {
            outState.putBundle(BASE_BUNDLE, mSnapshotBundle != null ? mSnapshotBundle : saveSnapshotBundle());
            mInitBundle = null;
        }
        mSnapshotBundle = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ping("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets the support Fragment's private child manager field to null by reflection; if
            // the field is missing or not accessible the error is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        ping("onDetach");

        InstanceCounter.removeFromCounter(mName);
    }

    protected int getInstanceId() {
        return mId;
    }

    protected String getFragName() {
        // Nested and anonymous subclasses are named after their enclosing class, so they share
        // that class's InstanceCounter entry.
        Class<?> enclosingClass = getClass().getEnclosingClass();
        return enclosingClass != null ? enclosingClass.getName() : this.getClass().getName();
    }

    protected RedFragmentActivity getBaseActivity() {
        // Returns null when hosted by another activity type or not attached.
        if(getActivity() instanceof RedFragmentActivity) {
            return (RedFragmentActivity)getActivity();
        }
        return null;
    }

    private void ping(String msg) {
        new StringBuilder().append(String.format("%02d", mId)).append(": ").append(mName).append(" ").append(msg);
    }
}
