/*
 * Builds a slide-in overlay of buttons from the linkblock passed in the fragment arguments, with
 * one OverlayItemView per link item in ascending link-type index order. Map-type items become
 * selectable toggles. Their states are kept per fragment id in shared preferences and posted on
 * the EventBus as EventOverlay.SelectionChange. Every button posts EventLink.TypedLink when it is
 * clicked while the overlay is open. While closed, the buttons sit shifted to the right.
 * animateOut and animateIn slide them between that offset and zero, driven by clicks, PullDown and
 * Cancel events, and touches that miss every button. mIsOpen is the shared flag that decides
 * whether a click acts on a link or only opens the overlay.
 */
package de.belrivik.reddot.droid.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.RedBaseFragment;
import de.belrivik.reddot.droid.data.vo.content.LinkblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockVO;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.eventbus.EventOverlay;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.util.ClearOnDestroyView;
import de.belrivik.reddot.droid.util.RedGlobalLayoutListener;
import de.belrivik.reddot.droid.view.TouchGrabberLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shows overlay with buttons to select map marker groups or links
 *
 * @brief Fragment to show overlay buttons
 */
public class OverlayFragment extends RedBaseFragment {

    /** Linkblock to display */
    @ClearOnDestroyView private LinkblockVO mLinkblockVO;

    /** Fragment arguments */
    private static final String KEY_LINKBLOCKVO = "key_linkblockvo";

    /**
     * Argument and saved-state keys. KEY_OVERLAY_SELECTED gets the button index appended, so each
     * button keeps its toggle under its own preference key, such as key_overlay_selected0 and
     * key_overlay_selected1.
     */
    private static final String KEY_ISROUTEREQUEST = "key_isRouteRequest";
    private static final String KEY_ID = "key_id";
    private static final String KEY_ISSWIPEABLE = "key_isSwipeable";
    private static final String KEY_OVERLAY_FIRST_START = "key_overlay_first_start";
    private static final String KEY_OVERLAY_OPEN = "key_overlay_open";
    private static final String KEY_OVERLAY_SELECTED = "key_overlay_selected";
    /**
     * Base name of the preferences file. onCreateView appends the fragment id, so overlays with
     * different ids keep separate selections, while every instance made with the short newInstance
     * shares the "default" file.
     */
    private static final String PREFERENCE_GROUP_SELECTION = "pref_group_selection";

    /** Color values for link buttons */
    private int mLinkColorUrl;
    private int mLinkColorUrlReddot;
    private int mLinkColorPressed;

    /** Buttons for supported linktypes */
    @ClearOnDestroyView private ArrayList<OverlayItemView> mButtons;

    /** Colors for each MarkerGroup */
    @ClearOnDestroyView private HashMap<MarkerGroup, Integer> mMapColors;

    /** Default Icons for each MarkerGroup (shown in overlay) */
    @ClearOnDestroyView private HashMap<MarkerGroup, Integer> mMapIcons;

    /** Flag whether the overlay buttons are fully shown */
    private boolean mIsOpen = false;
    /** Flag when OverlayFragment is shown for the first time */
    private boolean mIsFirstStart = true;
    /** minimum translation when 'closed' */
    private int mTranslationMin = 0;
    /** log tag */
    private final String TAG = "REDDOT_OVERLAY_FRGAMENT";
    /**
     * Opened in onCreateView before the first publishSelection call, which writes into it through
     * an editor.
     */
    @ClearOnDestroyView private SharedPreferences mPreferences;
    private String mId = "";

    /**
     * Constructor to pass arguments on creation.
     */
    public static OverlayFragment newInstance(LinkblockVO linkblockVO, boolean isSwipeable) {

        // Uses id "default" and no route request, so the stored selection is applied without
        // forcing the ROUTES toggle on.
        return newInstance(linkblockVO, isSwipeable, "default", false);
    }

    /**
     * Constructor to pass arguments on creation.
     */
    public static OverlayFragment newInstance(LinkblockVO linkblockVO, boolean isSwipeable,
                                              String id, boolean isRouteRequest) {

        // The values go into an arguments Bundle rather than fields because the framework
        // recreates fragments through the empty constructor and hands the saved arguments back.
        OverlayFragment fragment = new OverlayFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_LINKBLOCKVO, linkblockVO);
        args.putBoolean(KEY_ISROUTEREQUEST, isRouteRequest);
        args.putBoolean(KEY_ISSWIPEABLE, isSwipeable);
        args.putString(KEY_ID, id);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Mandatory empty constructor.
     */
    public OverlayFragment() {
        // Empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback.
     *
     * @param savedInstanceState
     *            Possible instance state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent. It is later cast to ViewGroup for child lookup
        // and, for non-swipeable overlays, to TouchGrabberLayout, so the layout root must be of
        // that type in that case.
        ViewGroup viewRoot = (ViewGroup) inflater.inflate(R.layout.frag_overlay, null);

        // set static colors
        mTranslationMin = getResources().getDimensionPixelSize(R.dimen.overlay_item_translation_min);
        mLinkColorPressed = getResources().getColor(R.color.overlay_link_pressed);
        mLinkColorUrl = getResources().getColor(R.color.overlay_link_url);
        mLinkColorUrlReddot = getResources().getColor(R.color.overlay_link_url_reddot);

        // create Map Group specific color values
        mMapColors = new HashMap<MarkerGroup, Integer>();

        // The MAPS branch below unboxes the value looked up here, so each group a maps link
        // resolves to needs an entry in both this map and mMapIcons.
        mMapColors.put(MarkerGroup.NONE, Color.WHITE);
        mMapColors.put(MarkerGroup.PRODUCTS, getResources().getColor(MarkerGroup.PRODUCTS.getColor()));
        mMapColors.put(MarkerGroup.AGENCIES, getResources().getColor(MarkerGroup.AGENCIES.getColor()));
        mMapColors.put(MarkerGroup.EVENTS, getResources().getColor(MarkerGroup.EVENTS.getColor()));
        mMapColors.put(MarkerGroup.LOCATIONS, getResources().getColor(MarkerGroup.LOCATIONS.getColor()));
        mMapColors.put(MarkerGroup.ROUTES, getResources().getColor(MarkerGroup.ROUTES.getColor()));
        mMapColors.put(MarkerGroup.BOOKMARKS, getResources().getColor(MarkerGroup.BOOKMARKS.getColor()));
        mMapColors.put(MarkerGroup.SHOWROOMS, getResources().getColor(MarkerGroup.SHOWROOMS.getColor()));

        // create Map Group specific icon(s)
        mMapIcons = new HashMap<MarkerGroup, Integer>();

        mMapIcons.put(MarkerGroup.NONE, -1);
        mMapIcons.put(MarkerGroup.PRODUCTS, R.drawable.maps_products_icon);
        mMapIcons.put(MarkerGroup.AGENCIES, R.drawable.maps_agencies_icon);
        mMapIcons.put(MarkerGroup.EVENTS, R.drawable.maps_events_icon);
        mMapIcons.put(MarkerGroup.LOCATIONS, R.drawable.maps_locations_icon);
        mMapIcons.put(MarkerGroup.ROUTES, R.drawable.maps_routes_icon);
        mMapIcons.put(MarkerGroup.BOOKMARKS, R.drawable.maps_bookmarks_icon);
        mMapIcons.put(MarkerGroup.SHOWROOMS, R.drawable.maps_showrooms_icon);

        mButtons = new ArrayList<OverlayItemView>();

        boolean isRouteRequest = false;
        // get LinkblockVO from arguments
        if (getArguments() != null) {
            // Sorting the items in place fixes the button order, so button index i matches
            // mLinkblockVO.items.get(i) when the toggle states are read further down.
            mLinkblockVO = (LinkblockVO) getArguments().getSerializable(KEY_LINKBLOCKVO);
            isRouteRequest = getArguments().getBoolean(KEY_ISROUTEREQUEST);

            // sort items by linktype
            Collections.sort(mLinkblockVO.items, new Comparator<LinkblockItemVO>() {

                @Override
                public int compare(LinkblockItemVO lhs, LinkblockItemVO rhs) {
                    // Orders items ascending by linktype index. Equal indexes return 0, and
                    // Collections.sort is stable, so items of the same type keep their original
                    // relative order.
                    if (lhs.linktype.getIndex() < rhs.linktype.getIndex())
                        return -1;
                    if (lhs.linktype.getIndex() > rhs.linktype.getIndex())
                        return 1;
                    else
                        return 0;
                }
            });

            // add items to container
            for (LinkblockItemVO linkblockItemVO : mLinkblockVO.items) {

                // With attachToRoot true, inflate returns the root rather than the new item, so
                // the new button is fetched as the last child of viewRoot.
                inflater.inflate(R.layout.compound_overlay_item, viewRoot, true);
                int lastChild = viewRoot.getChildCount() - 1;
                OverlayItemView item = (OverlayItemView) viewRoot.getChildAt(lastChild);
                item.setTag(linkblockItemVO);
                item.setText(linkblockItemVO.label);

                switch (linkblockItemVO.linktype) {
                case MAPS:
                    // get colors for maps items
                    MarkerGroup group = MarkerGroup.getById(linkblockItemVO.link);
                    // For a MAPS item the link string identifies its marker group, and that group
                    // selects both the color and the icon from the maps built above.
                    int color = mMapColors.get(group);
                    item.setDefaultColor(color, mLinkColorPressed);

                    // get default icon for maps items
                    int iconResId = mMapIcons.get(group);
                    item.setDefaultIcon(iconResId);

                    // add select icon for maps items to show if map marker group
                    // is displayed
                    item.setSelectable(true);
                    // Map buttons start as selected. The stored or route-forced state applied
                    // below overrides this.
                    item.setSelectState(true);
                    break;
                // Treat RedDot internal links differently
                case URL_REDDOT:
                    // Internal links get their own normal color, while every link type shares the
                    // same pressed color.
                    item.setDefaultColor(mLinkColorUrlReddot, mLinkColorPressed);
                    break;

                // set default colors for other link types
                default:
                    item.setDefaultColor(mLinkColorUrl, mLinkColorPressed);
                    break;
                }

                // One shared handler serves every button and reads the item back from the view tag
                // set above.
                item.setOnClickListener(clickHandler);

                mButtons.add(item);
            }

            // The id is read only when arguments exist. Without arguments mId stays empty, and the
            // preferences name is just the base name.
            mId = getArguments().getString(KEY_ID);
        }

        // restore states
        if (savedInstanceState != null) {
            // A saved state means the fragment is being recreated, so the open flag is restored
            // and the first-start flag is cleared.
            mIsOpen = savedInstanceState.getBoolean(KEY_OVERLAY_OPEN);
            mIsFirstStart = false;
        }

        // get ToggleStates from SharedPreferences
        mPreferences = getActivity().getSharedPreferences(PREFERENCE_GROUP_SELECTION + mId, Context.MODE_PRIVATE);
        // set ToggleStates
        for (int i = 0; i < mButtons.size(); i++) {
            // Each button reads its state under its index key with true as the default, so on the
            // first run every map group appears selected.
            OverlayItemView btn = mButtons.get(i);

            // read previous state
            boolean isSelected = mPreferences.getBoolean(KEY_OVERLAY_SELECTED + i, true);

            // On a route request the ROUTES toggle is forced on, whatever was stored. For example,
            // a stored false at the ROUTES index still yields true.
            if (isRouteRequest && MarkerGroup.getById(mLinkblockVO.items.get(i).link) == MarkerGroup.ROUTES)
                isSelected = true;

            // set state
            if (btn.getIsSelectable()) {
                // Non-selectable link buttons are skipped here. Their getIsSelected stays false
                // because setSelectState is only called on map buttons, so publishSelection never
                // adds them to the selection.
                btn.setSelectState(isSelected);
            }
        }

        // notify about current selection
        publishSelection(false);

        // Positioning waits for a global layout callback because the closed offset depends on each
        // button's measured width, which is zero before layout.
        if (!mIsOpen) {
            new RedGlobalLayoutListener(viewRoot) {

                @Override
                public void onGlobalLayout() {

                    // set initial positions
                    for (OverlayItemView button : mButtons) {

                        // Closed offset: with a width of 300, extra touch of 40 and minimum of 60,
                        // translationX is 200, so the left 100 px (the transparent strip plus 60
                        // px of background) stay within the original bounds.
                        ViewHelper.setTranslationX(button,
                                button.getWidth() - button.getExtraTouch() - mTranslationMin);
                    }
                    dismissListener();
                }
            };
        }

        // Non-swipeable overlays close on touches that miss every button and open themselves after
        // 750 ms by posting PullDown, which onEvent(PullDown) turns into animateOut when this
        // fragment receives bus events.
        if (!getArguments().getBoolean(KEY_ISSWIPEABLE)) {

            ((TouchGrabberLayout) viewRoot).setChildHitListener(childHitListener);
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    EventBus.getDefault().post(new EventOverlay.PullDown());
                }
            }, 750);

        }

        return viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the open flag is saved. Selection states live in preferences, and everything else
        // is rebuilt from the arguments.
        outState.putBoolean(KEY_OVERLAY_OPEN, mIsOpen);
    }

    /**
     * Stores the selection state of all buttons and publishes the selected marker groups.
     */
    private void publishSelection(boolean isForeignCall) {
        // The list starts empty, so a SelectionChange with an empty selection is still posted when
        // mButtons is null.
        ArrayList<MarkerGroup> selection = new ArrayList<MarkerGroup>();

        if (mButtons != null) {
            SharedPreferences.Editor preferencesEditor = mPreferences.edit();

            // collect selected groups and store states
            for (int i = 0; i < mButtons.size(); i++) {

                OverlayItemView btn = mButtons.get(i);

                if (btn.getIsSelected()) {
                    LinkblockItemVO vo = (LinkblockItemVO) btn.getTag();
                    selection.add(MarkerGroup.getById(vo.link));
                }

                // Every button's state is stored by index, whether it is selected or not, under
                // the same keys onCreateView reads.
                preferencesEditor.putBoolean(KEY_OVERLAY_SELECTED + i, btn.getIsSelected());
            }
            // commit writes synchronously, so the stored states are in place before the event is
            // posted.
            preferencesEditor.commit();
        }

        // isForeignCall is false for the initial publish from onCreateView and true after a user
        // toggle from the click handler.
        EventBus.getDefault().post(new EventOverlay.SelectionChange(selection, isForeignCall));
    }

    /**
     * click handler for buttons in overlay.
     */
    private android.view.View.OnClickListener clickHandler = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A click on a closed overlay only opens it. While open, a selectable button toggles
            // and republishes the selection, and then every clicked button posts its link.
            if (mIsOpen) {
                LinkblockItemVO vo = (LinkblockItemVO) v.getTag();
                OverlayItemView item = ((OverlayItemView) v);

                if (item.getIsSelectable()) {
                	item.toggleSelected();
                    publishSelection(true);
                }
                EventBus.getDefault().post(new EventLink.TypedLink(vo.link, vo.linktype));
            } else {
                animateOut();
            }
        }
    };

    /**
     * Closes the overlay when a touch hits none of the buttons.
     */
    private TouchGrabberLayout.OnChildHitListener childHitListener = new TouchGrabberLayout.OnChildHitListener() {

        @Override
        public void onChildHit(boolean isHit) {

            // isHit false means the touch missed every child, which closes the overlay.
            if (!isHit) {
                animateIn();
            }
        }
    };

    /**
     * A PullDown event opens the overlay; animateOut does nothing if it is already open.
     */
    public void onEvent(EventOverlay.PullDown event) {
        animateOut();
    }

    /**
     * A Cancel event closes the overlay; animateIn does nothing if it is already closed.
     */
    public void onEvent(EventOverlay.Cancel evt) {
        animateIn();
    }

    /**
     * Animates the overlay out.
     */
    private void animateOut() {
        // only animate out if currently not open
        if (!mIsOpen) {
            // The flag flips at once rather than when the animation ends, so a click during the
            // slide is already treated as a click on an open overlay.
            mIsOpen = true;
            for (OverlayItemView item : mButtons) {
                ViewPropertyAnimator.animate(item).translationX(0);
            }
        }
    }

    /**
     * Animates the overlay in.
     */
    private void animateIn() {
        // only animate in if currently open
        if (mIsOpen) {
            mIsOpen = false;
            for (OverlayItemView btn : mButtons) {
                // Uses the same offset formula as the initial layout callback, so the closed
                // position matches the first one.
                ViewPropertyAnimator.animate(btn).translationX(btn.getWidth() - btn.getExtraTouch() - mTranslationMin);
            }
        }
    }
}
