/*
 * Runs a four-page wizard that builds a custom route and saves it through
 * CustomRoutesDbOpenHelper. The Next button checks the current page before moving on. Page 0
 * passes its auto-location choice to page 1, and page 1 must produce a request location, which is
 * handed to the pin list on page 2. Page 2 needs more than one selected pin, and page 3 needs a
 * name before the route is stored and the wizard closes. A page-change listener keeps the back
 * button, the indicator and the red bar subtitle in step with the pager.
 */
package de.belrivik.reddot.droid;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.content.ContentRecyclerView;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataParser;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.redbar.RedBarFragment;
import de.belrivik.reddot.droid.redbar.RedBarFragment.Buttons;
import de.belrivik.reddot.droid.routes.CustomRoutesDbOpenHelper;
import de.belrivik.reddot.droid.routes.RouteCreateWizardNameSelectionFragment;
import de.belrivik.reddot.droid.routes.RouteCreateWizardPageLocationFragment;
import de.belrivik.reddot.droid.routes.RouteCreateWizardPageLocationSwitchFragment;
import de.belrivik.reddot.droid.routes.RouteCreateWizardPagerAdapter;
import de.belrivik.reddot.droid.selection.PinListFragment;
import de.belrivik.reddot.droid.slideshow.SlideshowIndicatorView;
import de.belrivik.reddot.droid.util.Rog;

public class RouteCreateActivity extends RedFragmentActivity {

    private static final String TAG_REDBAR_FRAGMENT = "tag_redbar_fragment";
    private final String TAG = "REDDOT_ROUTECREATEACTIVITY";
    private Button mBtnNext;
    private Button mBtnBack;

    private SlideshowIndicatorView mIndicator;

    private FrameLayout mDefaultContentContainer;
    private ContentRecyclerView mRecyclerContainer;
    private LinearLayout mScrollContentContainer;
    private ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_routecreate);
        setScreenName(getResources().getString(R.string.tracking_create_route));

        // Both are set through static methods, so they apply process-wide, not only to this
        // screen.
        DataCallback.setTimeout(5000);
        DataCallback.setGZip(true);

        // On developer devices this turns on Rog logging and developer parsing mode, and keeps the
        // screen on.
        if (TheDevice.getInstance(this).isDeveloperDevice()) {
            Rog.ENABLED = true;
            DataParser.Mood = DataParser.MoodType.DEVELOPER;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The red bar is added only on first creation; after recreation the fragment manager
        // restores it under its tag. The subtitle arguments 1 and 4 match the first of the four
        // pages and are later replaced in onPageSelected.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            RedBarFragment redbar = RedBarFragment.newInstance(getString(R.string.routecreate_label), getString(R.string.routecreate_sublabel, 1, 4), Buttons.CLOSE);
            transaction.add(R.id.routecreate_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

            transaction.commit();
        }

        final RouteCreateWizardPagerAdapter adapter = new RouteCreateWizardPagerAdapter(getSupportFragmentManager());
        final ViewPager pager = (ViewPager) findViewById(R.id.routecreate_pager);
        pager.setAdapter(adapter);

        mBtnNext = (Button) findViewById(R.id.routecreate_wizard_btn_next);
        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four pages are fetched by fixed index on every click, and the casts depend
                // on the adapter keeping this page order.
                RouteCreateWizardPageLocationFragment createWizardPageLocationFragment = (RouteCreateWizardPageLocationFragment) adapter.getFragment(0);
                RouteCreateWizardPageLocationSwitchFragment createWizardPageLocationSwitchFragment = (RouteCreateWizardPageLocationSwitchFragment) adapter.getFragment(1);
                PinListFragment pinListFragment = (PinListFragment) adapter.getFragment(2);
                RouteCreateWizardNameSelectionFragment routeCreateWizardNameSelectionFragment = (RouteCreateWizardNameSelectionFragment) adapter.getFragment(3);
                switch (pager.getCurrentItem()) {
                    case 0:
                        createWizardPageLocationSwitchFragment.setAutoLocation(createWizardPageLocationFragment.isAutoLocation());
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        break;
                    case 1:
                        // Validate
                        RouteCreateWizardPageLocationSwitchFragment locationSwitchFragment = (RouteCreateWizardPageLocationSwitchFragment) adapter.getFragment(1);

                        // A null request location keeps the user on page 1 with a toast. Otherwise
                        // the pager advances and the pin list receives the location to query with.
                        if (locationSwitchFragment.getRequestLocation() != null) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                            pinListFragment.setRequest(locationSwitchFragment.getRequestLocation());
                        } else {
                            Toast.makeText(RouteCreateActivity.this, "Please select a valid location", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // At least two pins are required, so one selected pin only shows a toast.
                        // Reaching the last page turns Next into the save button.
                        if (pinListFragment.getSelectedItems().size() > 1) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                            mBtnNext.setText(R.string.routecreate_btn_save);
                        } else {
                            Toast.makeText(RouteCreateActivity.this, getString(R.string.routecreate_select_items), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        if (routeCreateWizardNameSelectionFragment.getRouteName() != null) {
                            CustomRoutesDbOpenHelper dbHelper = new CustomRoutesDbOpenHelper(getApplicationContext());

                            RouteVO vo = new RouteVO();
                            vo.label = routeCreateWizardNameSelectionFragment.getRouteName();
                            // The selected pin ids are copied into the marker array in the list's
                            // iteration order, and the route gets the fixed route indicator color.
                            final Integer[] markers = new Integer[pinListFragment.getSelectedItems().size()];
                            pinListFragment.getSelectedItems().toArray(markers);
                            vo.markers = markers;
                            vo.color = getApplication().getResources().getColor(R.color.map_indicator_routes);
                            dbHelper.addCustomRoute(vo);

                            // The wizard fragments were not put on a back stack, so after saving
                            // this leaves the activity.
                            onBackPressed();
                        } else {
                            Toast.makeText(RouteCreateActivity.this, getString(R.string.routecreate_name_choose), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });

        mBtnBack = (Button) findViewById(R.id.routecreate_wizard_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (pager.getCurrentItem()) {
                    // Only page 3 shows the save label, so leaving it restores the Next text.
                    case 3:
                        mBtnNext.setText(R.string.routecreate_btn_next);
                        break;
                }
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });
        // Hidden at the start because the pager opens on page 0; onPageSelected shows it on every
        // later page. On page 0 the button therefore never moves below the first page.
        mBtnBack.setVisibility(View.GONE);

        mIndicator = (SlideshowIndicatorView) findViewById(R.id.routecreate_wizard_pager_indicator);
        mIndicator.setCount(adapter.getCount());
        // The indicator is itself a page-change listener, so it follows swipes as well as button
        // moves.
        pager.addOnPageChangeListener(mIndicator);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mBtnBack.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                // The subtitle uses the one-based page number and the page count. For example,
                // position 2 formats with 3 and 4. It is posted on the bus as a SetTitle event.
                EventBus.getDefault().post(new EventBar.SetTitle(getString(R.string.routecreate_label),
                        getString(R.string.routecreate_sublabel, position + 1, adapter.getCount())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * E V E N T B U S   R E C E I V E R
     */

    public void onEvent(EventBar.OnClose event) {
        // Arrives only while the activity is resumed, since the base class is registered on the
        // bus only then; the close button behaves like the back key.
        onBackPressed();
    }
}
