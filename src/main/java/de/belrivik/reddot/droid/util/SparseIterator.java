package de.belrivik.reddot.droid.util;

import android.util.SparseArray;

import java.util.Iterator;

/**
 * Lets a for-each loop run over the values of a SparseArray, in ascending key order.
 */
public class SparseIterator<T> implements Iterable<T> {

    private final SparseArray<T> mArray;

    public SparseIterator(SparseArray<T> array) {
        mArray = array;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            private int mIndex = 0;

            @Override
            public boolean hasNext() {
                return mIndex < mArray.size();
            }

            @Override
            public T next() {
                return mArray.valueAt(mIndex++);
            }
        };
    }
}
