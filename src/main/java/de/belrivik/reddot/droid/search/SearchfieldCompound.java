/*
 * Wraps an inflated search field made of a label, an edit text and a clear button, and forwards
 * the term to an OnTermChangeListener. The label is visible only while the text is empty and the
 * clear button only while it is not. Every text change, each Enter key press and each clear tap
 * report the current term. show and hide switch the root's visibility together with the soft
 * keyboard.
 */
package de.belrivik.reddot.droid.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;

public class SearchfieldCompound {

    private static final String TAG = "REDDOT_SEARCHFIELD_COMPOUND";
    private final TextView mLabelText;
    private final ImageView mClearBtn;
    private final EditText mEditText;
    private final View mViewRoot;
    private final OnTermChangeListener mTermChangeListener;

    public SearchfieldCompound(View root, OnTermChangeListener listener) {
        mViewRoot = root;
        mLabelText = (TextView) root.findViewById(R.id.compound_searchfield_label);
        mClearBtn = (ImageView) root.findViewById(R.id.compound_searchfield_clear);
        mEditText = (EditText) root.findViewById(R.id.compound_searchfield_edittext);
        mTermChangeListener = listener;

        // onTextChanged fires once per edit, so typing "lamp" reports "l", "la", "lam" and "lamp"
        // in turn.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit reads the field's current length, so the label and clear button swap
                // as soon as the text becomes empty or stops being empty.
                boolean isEmpty = mEditText.length() == 0;
                mLabelText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                mClearBtn.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                mTermChangeListener.onTermChange(mEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event counts, so a single Enter press reports the term once
                // rather than twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    final String searchTerm = mEditText.getText().toString();
                    // The term is reported as a change before it is reported as a submit, and then
                    // the keyboard is closed. Returning true stops the Enter key from being
                    // handled further.
                    mTermChangeListener.onTermChange(searchTerm);
                    mTermChangeListener.onTermSubmit(searchTerm);

                    InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    return true;
                }
                // Other keys return false so that normal typing goes on.
                return false;
            }
        });

        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field asks again for the keyboard, for example after Enter closed
                // it.
                InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying non-empty text fires the watcher, which already reports the empty term
                // and brings back the label. The next line then reports the empty term to the
                // listener once more.
                mEditText.setText("");
                mTermChangeListener.onTermChange("");
            }
        });
    }

    public void setLabel(final String label) {
        mLabelText.setText(label);
    }

    /**
     * Setting the text goes through the watcher, so the listener also receives this term.
     */
    public void setTerm(final String term) {
        mEditText.setText(term);
    }

    public void hide() {
        // The keyboard is closed while the field still has its window token, and the root is
        // hidden after that.
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mViewRoot.setVisibility(View.GONE);
    }

    public void show() {
        // The root is shown first, as a field inside a gone parent takes no focus, and focus comes
        // before the implicit soft input request so that it has a focused target.
        mViewRoot.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Only GONE counts as hidden, so an INVISIBLE root is treated as shown.
     */
    public boolean isHidden() {
        return mViewRoot.getVisibility() == View.GONE;
    }

    public void toggleVisibility() {
        // Goes through show and hide, so the keyboard follows the visibility change.
        if (isHidden()) show();
        else hide();
    }

    /**
     * Every term change reaches onTermChange. onTermSubmit is called only for the Enter key, right
     * after onTermChange.
     */
    public interface OnTermChangeListener {
        void onTermChange(final String searchTerm);
        void onTermSubmit(final String searchTerm);
    }
}
