/*
 * Builds a title bar whose headline, subline and visible buttons are described by a bit mask of
 * Buttons flags. onCreateView inflates the layout and looks up the views; restoreSaveState then
 * applies the mask, the texts and the click listeners. saveSnapshotBundle writes the same three
 * values back under the keys newInstance uses. Button clicks become EventBar events on the default
 * EventBus, while incoming SetTitle and SetButton events change the texts and the mask.
 * mButtonMask is kept in step with what is shown, so a snapshot reproduces the current bar, and
 * the headline's top margin depends on whether a subline or the location field is present.
 */
package de.belrivik.reddot.droid.redbar;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.RedGlobalLayoutListener;

public class RedBarFragment extends RedBaseFragment {

    private final String TAG = "REDDOT_REDBAR_FRAGMENT";

    private static final String KEY_BUTTON_MASK = "key_button_mask";
    private static final String KEY_HEADLINE_TXT = "key_headline_txt";
    private static final String KEY_SUBLINE_TXT = "key_subline_txt";

    /**
     * Marked fields hold views of the current hierarchy; they are assigned in onCreateView or
     * restoreSaveState.
     */
    @ClearOnDestroyView
    private View mViewRoot;

    @ClearOnDestroyView
    private TextView mHeadline;

    @ClearOnDestroyView
    private TextView mSubline;

    @ClearOnDestroyView
    private ImageView mBtnSidebar;

    @ClearOnDestroyView
    private ImageView mBtnClose;

    @ClearOnDestroyView
    private ImageView mBtnShare;

    @ClearOnDestroyView
    private ImageView mBtnSearch;

    @ClearOnDestroyView
    private ImageView mBtnList;

    @ClearOnDestroyView
    private ImageView mBtnGrid;

    @ClearOnDestroyView
    private ImageView mBtnOrientation;

    @ClearOnDestroyView
    private ImageView mBtnInfo;

    @ClearOnDestroyView
    private ImageView mBtnPlus;

    @ClearOnDestroyView
    private ImageView mBtnBookmark;

    @ClearOnDestroyView
    private ImageView mBtnBookmarkActive;

    @ClearOnDestroyView
    private LocationFieldCompound mLocationField;

    @ClearOnDestroyView
    private View mLocationFieldRoot;

    /**
     * mTxtHeadline and mTxtSubline keep the last set texts so saveSnapshotBundle can write them.
     */
    private String mTxtHeadline;

    private String mTxtSubline;

    /**
     * Pixel margins read in onCreateView: the multi-line one is used when a subline or the
     * location field is shown, the single-line one otherwise.
     */
    private int mHeadlineMultiTop;

    private int mHeadlineSingleTop;

    /**
     * Current flag set; it starts from the restored bundle and changes with bookmark clicks and
     * SetButton events.
     */
    private int mButtonMask;

    /**
     * Swaps the two bookmark images and their flags: a mask of 16 becomes 32 after a tap on the
     * plain bookmark, and back to 16 after a tap on the active one. Both directions post the same
     * OnBookmark event, so a subscriber cannot tell them apart by event type.
     */
    private View.OnClickListener mBookmarkClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mBtnBookmark) {
                mBtnBookmark.setVisibility(View.GONE);
                mBtnBookmarkActive.setVisibility(View.VISIBLE);
                mButtonMask = Buttons.unsetFlag(mButtonMask, Buttons.BOOKMARK);
                mButtonMask = Buttons.setFlag(mButtonMask, Buttons.BOOKMARK_ACTIVE);
                EventBus.getDefault().post(new EventBar.OnBookmark());

            } else if (v == mBtnBookmarkActive) {
                mBtnBookmarkActive.setVisibility(View.GONE);
                mBtnBookmark.setVisibility(View.VISIBLE);
                mButtonMask = Buttons.unsetFlag(mButtonMask, Buttons.BOOKMARK_ACTIVE);
                mButtonMask = Buttons.setFlag(mButtonMask, Buttons.BOOKMARK);
                EventBus.getDefault().post(new EventBar.OnBookmark());
            }
        }
    };

    /**
     * Each flag is a distinct power of two, so flags combine with |; NONE has no bits and ALL has
     * every bit of the int set.
     */
    public static class Buttons {
        public final static int NONE = 0;
        public final static int ALL = -1;

        public final static int CLOSE = 1;
        public final static int SEARCH = 2;
        public final static int LIST = 4;
        public final static int GRID = 8;
        public final static int BOOKMARK = 16;
        public final static int BOOKMARK_ACTIVE = 32;

        public final static int SIDEMENU = 64;
        public final static int SHARE = 128;

        public final static int LOCATION_FIELD = 256;

        public final static int ORIENTATION = 512;
        public final static int INFO = 1024;
        public final static int PLUS = 2048;

        /**
         * True only when every bit of flag is in mask: isSet(12, LIST) is true, isSet(4, LIST |
         * GRID) is false, and isSet(x, NONE) is true for any x because 0 equals 0.
         */
        public static boolean isSet(int mask, int flag) {
            return (mask & flag) == flag;
        }

        /**
         * For example unsetFlag(48, BOOKMARK) clears bit 16 and leaves 32.
         */
        public static int unsetFlag(int mask, int flag) {
            return (~flag & mask);
        }

        /**
         * Adding a flag that is already set leaves the mask unchanged, e.g. setFlag(16, BOOKMARK)
         * is 16.
         */
        public static int setFlag(int mask, int flag) {
            return (mask | flag);
        }
    }

    /**
     * Stores the values in the arguments bundle under the same keys that restoreSaveState reads
     * and saveSnapshotBundle writes.
     */
    public static RedBarFragment newInstance(String headline, String subline, int buttonMask) {
        RedBarFragment fragment = new RedBarFragment();

        Bundle bundle = new Bundle();
        bundle.putString(RedBarFragment.KEY_HEADLINE_TXT, headline);
        bundle.putString(RedBarFragment.KEY_SUBLINE_TXT, subline);
        bundle.putInt(RedBarFragment.KEY_BUTTON_MASK, buttonMask);
        fragment.setArguments(bundle);

        return fragment;
    }

    public RedBarFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Resources res = getResources();

        // Only inflates and looks up views; no listener or flag-based visibility is applied until
        // restoreSaveState runs.
        mViewRoot = inflater.inflate(R.layout.frag_redbar_content, null);
        mHeadline = (TextView) mViewRoot.findViewById(R.id.redbar_headline);
        mSubline = (TextView) mViewRoot.findViewById(R.id.redbar_subline);

        // Converted to whole pixels once per view creation and applied later through
        // Helper.setMarginTop.
        mHeadlineSingleTop = res.getDimensionPixelSize(R.dimen.redbar_headline_single_top);
        mHeadlineMultiTop = res.getDimensionPixelSize(R.dimen.redbar_headline_multi_top);

        mBtnSidebar = (ImageView) mViewRoot.findViewById(R.id.redbar_handler);
        mBtnClose = (ImageView) mViewRoot.findViewById(R.id.redbar_close);
        mBtnShare = (ImageView) mViewRoot.findViewById(R.id.redbar_share);
        mBtnSearch = (ImageView) mViewRoot.findViewById(R.id.redbar_search);
        mBtnList = (ImageView) mViewRoot.findViewById(R.id.redbar_list);
        mBtnGrid = (ImageView) mViewRoot.findViewById(R.id.redbar_grid);
        mBtnBookmark = (ImageView) mViewRoot.findViewById(R.id.redbar_bookmark);
        mBtnBookmarkActive = (ImageView) mViewRoot.findViewById(R.id.redbar_bookmark_active);
        mBtnOrientation = (ImageView) mViewRoot.findViewById(R.id.redbar_orientation);
        mBtnInfo = (ImageView) mViewRoot.findViewById(R.id.redbar_info);
        mBtnPlus = (ImageView) mViewRoot.findViewById(R.id.redbar_plus);

        return mViewRoot;
    }



    /**
     * Restores the texts and shows the buttons set in the saved button mask, registering their listeners.
     */
    @Override
    protected void restoreSaveState(Bundle savedInstanceState) {
        super.restoreSaveState(savedInstanceState);

        // Only buttons whose flags are set are made visible here. Other buttons keep the
        // visibility from the layout. Every button gets its click listener, so a button that a
        // SetButton event shows later posts its event too.
        mButtonMask = savedInstanceState.getInt(KEY_BUTTON_MASK);
        mTxtHeadline = savedInstanceState.getString(KEY_HEADLINE_TXT);
        mTxtSubline = savedInstanceState.getString(KEY_SUBLINE_TXT);

        setHeadline(mTxtHeadline);
        setSubline(mTxtSubline);

        if(Buttons.isSet(mButtonMask, Buttons.SIDEMENU)) {
            mBtnSidebar.setVisibility(View.VISIBLE);
        }
        // Each listener creates a new event per click that carries no data, so receivers tell
        // buttons apart only by event type.
        mBtnSidebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnSidemenu());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.CLOSE)) {
            mBtnClose.setVisibility(View.VISIBLE);
        }
        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnClose());

            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.SHARE)) {
            mBtnShare.setVisibility(View.VISIBLE);
        }
        mBtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnShare());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.SEARCH)) {
            mBtnSearch.setVisibility(View.VISIBLE);
        }
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnSearch());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.LIST)) {
            mBtnList.setVisibility(View.VISIBLE);
        }
        mBtnList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnList());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.GRID)) {
            mBtnGrid.setVisibility(View.VISIBLE);
        }
        mBtnGrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnGrid());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.INFO)) {
            mBtnInfo.setVisibility(View.VISIBLE);
        }
        mBtnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnInfo());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.PLUS)) {
            mBtnPlus.setVisibility(View.VISIBLE);
        }
        mBtnPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnPlus());
            }
        });

        if(Buttons.isSet(mButtonMask, Buttons.ORIENTATION)) {
            mBtnOrientation.setVisibility(View.VISIBLE);
        }
        mBtnOrientation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post( new EventBar.OnOrientation());
            }
        });

        // Both bookmark images share mBookmarkClickHandler, which tells them apart by comparing
        // the clicked view; if both flags are set, both images become visible.
        mBtnBookmark.setOnClickListener(mBookmarkClickHandler);
        mBtnBookmarkActive.setOnClickListener(mBookmarkClickHandler);
        if(Buttons.isSet(mButtonMask, Buttons.BOOKMARK)) {
            mBtnBookmark.setVisibility(View.VISIBLE);
        }

        if(Buttons.isSet(mButtonMask, Buttons.BOOKMARK_ACTIVE)) {
            mBtnBookmarkActive.setVisibility(View.VISIBLE);
        }

        // The location field is looked up and its compound built only here, when the flag is set;
        // otherwise mLocationField stays null, which setSubline checks.
        if(Buttons.isSet(mButtonMask, Buttons.LOCATION_FIELD)) {
            mLocationFieldRoot = mViewRoot.findViewById(R.id.redbar_location);
            mLocationFieldRoot.setVisibility(View.VISIBLE);
            // Submitted terms are forwarded as EventBar.SearchTerm, carrying the trimmed but not
            // capitalised text from LocationFieldCompound.publish.
            mLocationField = new LocationFieldCompound(mLocationFieldRoot, new LocationFieldCompound.OnLocationChangeListener() {
                @Override
                public void onLocationSubmit(String searchTerm) {
                    EventBus.getDefault().post(new EventBar.SearchTerm(searchTerm));
                }
            });


            // setSubline ran above, before mLocationField was assigned, and may have chosen the
            // single-line margin, so once the location root is laid out the headline is moved to
            // the multi-line margin.
            new RedGlobalLayoutListener(mLocationFieldRoot) {
                @Override
                public void onGlobalLayout() {
                    Helper.setMarginTop(mHeadline, mHeadlineMultiTop);
                    dismissListener();
                }
            };

        }
    }

    @Override
    public Bundle saveSnapshotBundle() {
        // Adds the mask and texts to the base snapshot, including any changes made by events or
        // bookmark clicks since the restore.
        Bundle outState = super.saveSnapshotBundle();
        outState.putInt(KEY_BUTTON_MASK, mButtonMask);
        outState.putString(KEY_HEADLINE_TXT, mTxtHeadline);
        outState.putString(KEY_SUBLINE_TXT, mTxtSubline);

        return outState;
    }

    /***************************************************************************************************************
     *****************    EVENT HANDLER                *******************************************************
     ***************************************************************************************************************/
    public void onEvent(EventBar.SetTitle event) {
        // Replaces both texts; a null or empty subtitle hides the subline through setSubline.
        setHeadline(event.title);
        setSubline(event.subtitle);
    }

    public void onEvent(EventBar.SetButton event) {

        // The mask is updated first, so a later snapshot matches what is shown. The click
        // listeners were all attached in restoreSaveState.
        if(event.enabled) {
            mButtonMask = Buttons.setFlag(mButtonMask, event.button);
        } else {
            // Clearing an unset flag is harmless: unsetFlag(4, BOOKMARK) stays 4, and with mask 20
            // (LIST | BOOKMARK) disabling BOOKMARK gives 4.
            mButtonMask = Buttons.unsetFlag(mButtonMask, event.button);
        }


        // event.button may combine flags, e.g. LIST | GRID (12) shows or hides both images in one
        // event. LOCATION_FIELD has no branch here, so for it only the mask changes.
        if(Buttons.isSet(event.button, Buttons.SIDEMENU)) {
            mBtnSidebar.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.CLOSE)) {
            mBtnClose.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.SHARE)) {
            mBtnShare.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.SEARCH)) {
            mBtnSearch.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.LIST)) {
            mBtnList.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.GRID)) {
            mBtnGrid.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.INFO)) {
            mBtnInfo.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.PLUS)) {
            mBtnPlus.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.ORIENTATION)) {
            mBtnOrientation.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        // Unlike the click handler, these branches set each bookmark image on its own, so enabling
        // BOOKMARK leaves BOOKMARK_ACTIVE as it is; one event gives both the same visibility, so
        // swapping them takes two events.
        if(Buttons.isSet(event.button, Buttons.BOOKMARK)) {
            mBtnBookmark.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }

        if(Buttons.isSet(event.button, Buttons.BOOKMARK_ACTIVE)) {
            mBtnBookmarkActive.setVisibility( (event.enabled) ? View.VISIBLE : View.GONE);
        }
    }

    /***************************************************************************************************************
     **************   METHODS                          *********************************************************
     ***************************************************************************************************************/
    private void setHeadline(String text) {
        // Stored before display so saveSnapshotBundle writes the latest headline.
        mTxtHeadline = text;
        mHeadline.setText(mTxtHeadline);
    }

    private void setSubline(String text) {
        // A null or empty subline hides the subline view and moves the headline to the single-line
        // top margin, or to the multi-line one while the location field is shown.
        if(text != null && !text.isEmpty()) {
            // Any non-empty subline uses the multi-line margin, whether or not the location field
            // exists.
            mSubline.setVisibility(View.VISIBLE);
            Helper.setMarginTop(mHeadline, mHeadlineMultiTop);
        }
        else {
            mSubline.setVisibility(View.GONE);
            Helper.setMarginTop(mHeadline, mLocationField != null ? mHeadlineMultiTop : mHeadlineSingleTop);
        }

        // The text is stored even when null or empty, so a later restore hides the subline again.
        mTxtSubline = text;
        mSubline.setText(mTxtSubline);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
