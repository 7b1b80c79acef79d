package de.belrivik.reddot.droid.data;

import com.androidquery.callback.AjaxStatus;

import de.belrivik.reddot.droid.data.vo.FailureVO;

/**
 * Told by a DataCallback about each result it routes, before the callback's own success or failure
 * hook runs.
 */
public interface OnParserListener<T> {

    void success(String url, T data, AjaxStatus status);

    void failure(String url, FailureVO data, AjaxStatus status);
}
