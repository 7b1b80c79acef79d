/*
 * Turns a label, an edit box and a clear button into a location entry that switches between a
 * display mode and an edit mode. Tapping the label enters edit mode, Enter submits the typed text,
 * and the clear button restores the previous term and leaves edit mode. A submitted non-empty term
 * goes to the listener, and the shown label, capitalised, is saved in the default shared
 * preferences, so the next instance starts with it. setInEditMode swaps the two groups of views
 * and shows or hides the soft keyboard.
 */
package de.belrivik.reddot.droid.redbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivik.reddot.droid.R;

/**
 * INSTANCE Compound LocationField
 */
public class LocationFieldCompound {

    /**
     * Preference key that publish writes the last shown label under and the constructor reads
     * back.
     */
    private static final String KEY_LAST_LOCATION = "prefs_key_last_location";
    private static final String TAG = "REDDOT_LOCATIONFIELD_COMPOUND";

    public static interface OnLocationChangeListener {
        void onLocationSubmit(String searchTerm);
    }

    private final View mViewRoot;
    private final OnLocationChangeListener mLocationChangeListener;
    private final TextView mLabelText;
    private final ImageView mClearBtn;
    private final EditText mEditText;
    private final View mUnderline;
    private final View mSpinner;

    private boolean mInEditMode = false;
    /**
     * Resource title used whenever a term is empty; unlike mDefaultLabel it never takes the saved
     * value.
     */
    private String mDefaultLabelRes;
    private String mDefaultLabel;
    /**
     * Term shown before the label was tapped; the clear button puts it back, falling back to the
     * resource title when it is empty.
     */
    private String mCurrentTerm;
    private final SharedPreferences mPreferences;


    public LocationFieldCompound(final View viewRoot, final OnLocationChangeListener locationChangeListener) {
        mViewRoot = viewRoot;
        mLabelText = (TextView) viewRoot.findViewById(R.id.compound_locationfield_label);
        mClearBtn = (ImageView) viewRoot.findViewById(R.id.compound_locationfield_clear);
        mEditText = (EditText) viewRoot.findViewById(R.id.compound_locationfield_edittext);
        mUnderline = viewRoot.findViewById(R.id.compound_locationfield_underline);
        mSpinner = viewRoot.findViewById(R.id.compound_locationfield_spinner);

        mLocationChangeListener = locationChangeListener;
        mDefaultLabelRes = viewRoot.getContext().getResources().getString(R.string.location_title);
        mDefaultLabel = mDefaultLabelRes;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(viewRoot.getContext());

        // Only an existing key replaces the resource title, so with nothing saved the field shows
        // R.string.location_title.
        if(mPreferences.contains(KEY_LAST_LOCATION)) {
            mDefaultLabel = mPreferences.getString(KEY_LAST_LOCATION, "");
        }

        mLabelText.setText(mDefaultLabel);
        mEditText.setText(mDefaultLabel);
        mCurrentTerm = mDefaultLabel;

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean submitted = false;
                // Only Enter on key down submits and is consumed; every other key event returns
                // false so the edit box handles it as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchTerm = mEditText.getText().toString();
                    publish(searchTerm);
                    submitted = true;
                }

                return submitted;
            }
        });


        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty term would leave a blank label, so the resource title is shown instead.
                if(mCurrentTerm.isEmpty()) {
                    mCurrentTerm = mDefaultLabelRes;
                }

                mEditText.setText(mCurrentTerm);
                mLabelText.setText(mCurrentTerm);
                setInEditMode(false);

                InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        });

        mLabelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the edit box text, which still holds the text last put there, before
                // the box is blanked for new input.
                mCurrentTerm = firstToUpper( mEditText.getText().toString() );
                mEditText.setText("");
                setInEditMode(true);
            }
        });

        setInEditMode(false);
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;

        if(mInEditMode) {
            mLabelText.setVisibility(View.GONE);
            mSpinner.setVisibility(View.GONE);

            mClearBtn.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.VISIBLE);
            mUnderline.setVisibility(View.VISIBLE);

            mEditText.setText("");
            mEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);

        } else {
            mLabelText.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.VISIBLE);

            mClearBtn.setVisibility(View.GONE);
            mEditText.setVisibility(View.GONE);
            mUnderline.setVisibility(View.GONE);
        }
    }



    /**
     * Capitalises only the first character, e.g. "berlin" becomes "Berlin"; an empty string is
     * returned unchanged, which keeps substring(0, 1) from failing.
     */
    private String firstToUpper(String input) {
        if(input.length() > 0) {
            return input.substring(0, 1).toUpperCase() + input.substring(1);
        }

        return input;
    }

    private void publish(String term) {
       // Trimming first makes input of only spaces count as empty. Example: " berlin " reaches the
       // listener as "berlin" and is saved and shown as "Berlin", while an all-space entry
       // notifies no one but still saves and shows the resource title.
       term = term.trim();

        if (term.isEmpty()) {
            term = mDefaultLabelRes;
        } else {
            mLocationChangeListener.onLocationSubmit(term);
        }

        term = firstToUpper(term);

        mPreferences.edit().putString(KEY_LAST_LOCATION, term).apply();
        mLabelText.setText(term);

        setInEditMode(false);

        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
