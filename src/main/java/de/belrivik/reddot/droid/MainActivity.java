/*
 * Hosts the app's main screen: a left sliding menu plus three slots (red bar, content, overlay)
 * that showContent swaps together in one fragment transaction. Menu picks arrive as EventMenu
 * events and are dispatched by reflection to the handleMenu_ methods. Each of those builds a bar,
 * a content fragment and an optional overlay link block. Bar buttons and links arrive as further
 * EventBus events and are passed to whichever content page is current, found through
 * getContentFragment. Every page after the first goes on the back stack, and each pop reports the
 * screen returned to for analytics.
 */
package de.belrivik.reddot.droid;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.bookmark.BookmarkFragment;
import de.belrivik.reddot.droid.competition.CompetitionFragment;
import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataParser;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.LocationSolver;
import de.belrivik.reddot.droid.data.LocationSolver_;
import de.belrivik.reddot.droid.data.vo.DebugVO;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockItemVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockVO;
import de.belrivik.reddot.droid.data.vo.map.RouteVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowItemVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.eventbus.EventAnalytics;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.eventbus.EventMap;
import de.belrivik.reddot.droid.eventbus.EventMenu;
import de.belrivik.reddot.droid.eventbus.EventOverlay;
import de.belrivik.reddot.droid.imprint.ImprintFragment;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.RedMapsFragment;
import de.belrivik.reddot.droid.menu.MenuId;
import de.belrivik.reddot.droid.menu.MenuManager;
import de.belrivik.reddot.droid.overlay.EmptyOverlayFragment;
import de.belrivik.reddot.droid.overlay.OverlayFragment;
import de.belrivik.reddot.droid.overview.OverviewFragment;
import de.belrivik.reddot.droid.preload.PreloadType;
import de.belrivik.reddot.droid.redbar.RedBarFragment;
import de.belrivik.reddot.droid.redbar.RedBarFragment.Buttons;
import de.belrivik.reddot.droid.routes.MyRoutesFragment;
import de.belrivik.reddot.droid.routes.RoutesFragment;
import de.belrivik.reddot.droid.selection.PinListFragment;
import de.belrivik.reddot.droid.setting.SettingFragment;
import de.belrivik.reddot.droid.slideshow.SlideshowFragment;
import de.belrivik.reddot.droid.titlesofhonour.TitlesOfHonourFragment;
import de.belrivik.reddot.droid.util.Helper;
import de.belrivik.reddot.droid.util.Rog;
import de.belrivik.reddot.droid.world.WorldFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own back stack so it can report the screen that becomes visible after each pop.
 */
public class MainActivity extends RedFragmentActivity
        implements FragmentManager.OnBackStackChangedListener {

    private final String TAG = "REDDOT_MAINACTIVITY";

    /**
     * Saved-state keys for the first page's name and the last seen back-stack depth, so pops after
     * re-creation compare against the right count.
     */
    private static final String KEY_INITIAL_SCREEN_NAME = "key_initial_screen_name";
    private static final String KEY_BACK_STACK_COUNT = "key_back_stack_count";

    /**
     * Fixed tags by which showContent finds and removes the current fragment in each slot, and by
     * which getContentFragment finds the content page.
     */
    private static final String TAG_REDBAR_FRAGMENT = "tag_redbar_fragment";
    private static final String TAG_CONTENT_FRAGMENT = "tag_content_fragment";
    private static final String TAG_OVERLAY_FRAGMENT = "tag_overlay_fragment";

    /**
     * Window in milliseconds within which a second back press on the first page closes the
     * activity.
     */
    private static final int TIME_INTERVAL = 2000;

    private MenuManager mMenuManager;

    /**
     * Analytics name of the first page shown, which never gets a back-stack entry; it is reported
     * when the stack pops back to empty.
     */
    private String mInitialScreenName;

    /**
     * Back-stack depth seen at the last change; comparing it with the new depth tells pops from
     * pushes.
     */
    private int mBackStackCount = 0;
    /**
     * Time of the last back press that only showed the exit hint. It is 0 until then, so the very
     * first press never exits.
     */
    private long mBackPressed;

    /**
     * Links from the launching intent, held from onCreate until the next onResume posts them.
     */
    private HashMap<LinkType, String> mInitialLinks;
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = MainActivity.this.getResources();
        setContentView(R.layout.activity_main);
        // Global DataCallback settings: a 5 * 1000 = 5000 ms timeout and gzip enabled.
        DataCallback.setTimeout(5 * 1000);
        DataCallback.setGZip(true);

        mMenuManager = new MenuManager(this);
        final TheDevice theDevice = getTheDevice();

        // Developer settings
        if (theDevice.isDeveloperDevice()) {
            // On developer devices the parser switches to developer mood, the screen is kept on,
            // and Rog is enabled.
            DataParser.Mood = DataParser.MoodType.DEVELOPER;
            // keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Rog.ENABLED = true;
        }

        // init SlidingMenu
        int menuWidth = (int) (theDevice.getWidthInDp() * .8f);
        // The menu is 80% of the device width: a 360 dp wide device gives 288 dp. That is
        // converted to pixels and then capped at slidingmenu_width_max.
        int menuWidthInPixels = Helper.dipsToPixels(res, menuWidth);

        // clip the menu width to a maximum
        int menuWidthMaxInPixels = res.getDimensionPixelSize(R.dimen.slidingmenu_width_max);
        int menuBehindOffsetInPixels = Math.min(menuWidthInPixels, menuWidthMaxInPixels);

        // The menu comes in from the left and opens by dragging only from the screen margin. Its
        // behind view scrolls with the content at scale 1, without fading.
        mSlidingMenu = new SlidingMenu(MainActivity.this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setBehindWidth(menuBehindOffsetInPixels);
        mSlidingMenu.setFadeEnabled(false);
        mSlidingMenu.setBehindScrollScale(1);
        mSlidingMenu.attachToActivity(MainActivity.this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(R.layout.compound_menu);

        // On re-creation the first page's name and the back-stack depth come from saved state;
        // missing keys give an empty string and 0. Intent links are read only on a fresh start, so
        // they are not replayed after re-creation.
        if (isReCreated()) {
            mInitialScreenName = savedInstanceState.getString(KEY_INITIAL_SCREEN_NAME, "");
            mBackStackCount = savedInstanceState.getInt(KEY_BACK_STACK_COUNT, 0);
        } else {
            Intent intent = getIntent();
            new StringBuilder("MainActivity").append(intent);
            if (IntentManager.hasLinks(intent)) {
                mInitialLinks = IntentManager.getLinks(intent.getExtras());
                new StringBuilder("Initial links").append(mInitialLinks);
            }
        }

        // Toast with Alert if there is no data connection
        if (!Helper.isNetworkAvailable(MainActivity.this)) {
            Toast.makeText(MainActivity.this, R.string.error_no_internet, Toast.LENGTH_LONG).show();
        }

        // Registered last; from here on every push or pop reaches onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each stored link is posted as a TypedLink event. The map is then cleared so later
        // resumes post nothing.
        if (mInitialLinks != null) {
            for (Map.Entry<LinkType, String> entry : mInitialLinks.entrySet()) {
                LinkType linkType = entry.getKey();
                String link = entry.getValue();
                new StringBuilder("post event linkType:").append(linkType).append(" link:").append(link);
                EventBus.getDefault().post(new EventLink.TypedLink(link, linkType));
            }
            mInitialLinks.clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_INITIAL_SCREEN_NAME, mInitialScreenName);
        outState.putInt(KEY_BACK_STACK_COUNT, mBackStackCount);
    }

    @Override
    public void onBackStackChanged() {
        final int newStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Only a shrinking stack is reported, because pushes are already tracked by showContent.
        // Going from 2 entries to 1 reports the name of the entry at index 0. Going to 0 reports
        // the first page's name, since no entry holds it.
        if (mBackStackCount > newStackCount) {
            if (newStackCount > 0) {
                FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(newStackCount - 1);
                EventBus.getDefault().post(new EventAnalytics.TrackScreen(backStackEntry.getName()));
            } else {
                if (!mInitialScreenName.isEmpty()) {
                    EventBus.getDefault().post(new EventAnalytics.TrackScreen(mInitialScreenName));
                }
            }
        }
        // Stored on every change, pushes included, so the next comparison starts from the current
        // depth.
        mBackStackCount = newStackCount;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, then pops the stack; only on the first page does it take
        // two presses to leave.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(true);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // A hint shown at t=10000 ms lets any press before t=12000 exit. A press at t=12500
            // shows the hint again and restarts the window.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.back_to_exit), Toast.LENGTH_SHORT).show();
                mBackPressed = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == IntentManager.ROUTE_CREATE_STATE) {
            MyRoutesFragment fragment = getContentFragment(MyRoutesFragment.class);
            if (fragment != null) {
                fragment.refreshContent();
            }
        }
    }

    /**
     * EventBus delivers posted events to these onEvent methods by parameter type. The bar's menu
     * button just opens or closes the sliding menu.
     */
    public void onEvent(EventBar.OnSidemenu event) {
        mSlidingMenu.toggle();
    }

    /**
     * Opens the list view of the current competition. The bar title is that competition's menu
     * label, or empty for any other id, and the bar gets a grid button. The page goes on the back
     * stack named as the competition id plus "_list".
     */
    public void onEvent(EventBar.OnList event) {
        CompetitionFragment contentFragment = getContentFragment(CompetitionFragment.class);
        if (contentFragment != null) {
            CompetitionId competitionId = contentFragment.getCompetitionId();

            String label = "";
            if (competitionId == CompetitionId.COMMUNICATION_DESIGN) {
                label = mMenuManager.getLabelById(MenuId.COMMUNICATION_DESIGN);
            } else if (competitionId == CompetitionId.PRODUCT_DESIGN) {
                label = mMenuManager.getLabelById(MenuId.PRODUCT_DESIGN);
            } else if (competitionId == CompetitionId.DESIGN_CONCEPTS) {
                label = mMenuManager.getLabelById(MenuId.DESIGN_CONCEPTS);
            }

            OverviewFragment fragment = OverviewFragment.newInstance(contentFragment.getCompetitionId());
            RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU | Buttons.GRID);
            showContent(redbarFragment, fragment, null, competitionId.toString() + "_list");
        }
    }

    /**
     * The grid button leaves the list view by popping the back stack, which brings back the page
     * under it.
     */
    public void onEvent(EventBar.OnGrid event) {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Search goes to the competition page if it is current, otherwise to the map; with neither
     * showing, it is ignored.
     */
    public void onEvent(EventBar.OnSearch event) {
        CompetitionFragment contentFragment = getContentFragment(CompetitionFragment.class);
        if (contentFragment != null) {
            contentFragment.showSearchPage();
        } else {
            RedMapsFragment mapsFragment = getContentFragment(RedMapsFragment.class);
            if (mapsFragment != null) {
                mapsFragment.toggleSearch();
            }
        }
    }

    /**
     * The orientation button and typed search terms act only while the map is the content page.
     */
    public void onEvent(EventBar.OnOrientation event) {
        RedMapsFragment contentFragment = getContentFragment(RedMapsFragment.class);
        if (contentFragment != null) {
            contentFragment.animateToUserLocation();
        }
    }

    public void onEvent(EventBar.SearchTerm event) {
        RedMapsFragment mapsFragment = getContentFragment(RedMapsFragment.class);
        if (mapsFragment != null) {
            mapsFragment.searchForLocation(event.searchTerm);
        }
    }

    /**
     * itemVO.link must be a decimal integer string, or parseInt throws NumberFormatException.
     */
    public void onEvent(EventBar.OnInfo event) {
        SlideshowFragment contentFragment = getContentFragment(SlideshowFragment.class);
        if (contentFragment != null) {
            SlideshowItemVO itemVO = contentFragment.getCurrentItemVO();
            IntentManager.startLinkDetails(MainActivity.this, itemVO.linktype, Integer.parseInt(itemVO.link), true);
        }
    }

    /**
     * The plus button starts route creation only from My Routes; the result comes back through
     * onActivityResult.
     */
    public void onEvent(EventBar.OnPlus event) {
        MyRoutesFragment routesFragment = getContentFragment(MyRoutesFragment.class);
        if (routesFragment != null) {
            IntentManager.startRouteCreate(this);
        }
    }

    public void onEvent(EventMenu event) {
        new StringBuilder("onMenuItemSelected: ").append(event.selectedId);
        try {
            Class<MainActivity> c = MainActivity.class;

            // menu handlers are looked up by name: handleMenu_<menu id>
            String methodName = "handleMenu_" + event.selectedId.toString().toLowerCase();
            // getDeclaredMethod matches a single MenuId parameter only. An id whose string form is
            // MAPS therefore finds the one-argument handleMenu_maps, not the overload taking a
            // route. Handlers are reached only through this name lookup, so renaming one or
            // changing its parameters silently disconnects its menu item. A missing handler, or an
            // exception thrown inside one, only prints a stack trace.
            Method handlerMethod = c.getDeclaredMethod(methodName, MenuId.class);
            new StringBuilder("Found method  = ").append(handlerMethod);
            handlerMethod.setAccessible(true);
            handlerMethod.invoke(this, event.selectedId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(EventLink.TypedLink event) {
        // The base class handles the link first. A CATEGORY link also opens that category, with
        // the link parsed as an int, on the current competition page.
        super.onEvent(event);

        new StringBuilder("receive").append(event);
        if (event.type == LinkType.CATEGORY) {
            CompetitionFragment fragment = getContentFragment(CompetitionFragment.class);
            if (fragment != null) {
                fragment.showCategory(Integer.parseInt(event.link));
            }
        }
    }

    /**
     * Marker-group choices from the overlay are applied to the map, with forceUpdate passed
     * through.
     */
    public void onEvent(EventOverlay.SelectionChange event) {
        RedMapsFragment fragment = getContentFragment(RedMapsFragment.class);
        if (fragment != null) {
            fragment.setActiveGroups(event.selectedGroups, event.forceUpdate);
            new StringBuilder("MarkerGroup change").append(event.selectedGroups);
        }
    }

    /**
     * A route event opens the map page built from that route, and the overlay is told a route is
     * present.
     */
    public void onEvent(EventMap.Route event) {
        handleMenu_maps(MenuId.MAPS, event.routeVO);
    }

    /**
     * Developer and test entries open separate screens and leave the menu and the page stack as
     * they are.
     */
    protected void handleMenu_devsettings(MenuId menuId) {
        startActivity(IntentManager.startDeveloperSettings(this));
    }

    protected void handleMenu_datatest(MenuId menuId) {
        IntentManager.startDataTest(this);
    }

    /**
     * Home shows the home slideshow with an info button, which OnInfo serves. Its overlay holds
     * five MENU links whose link values are menu id strings, each labelled by its menu entry.
     */
    protected void handleMenu_home(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final String label = mMenuManager.getLabelById(menuId);
        final SlideshowFragment fragment = SlideshowFragment.newInstance(PreloadType.HOME_SLIDESHOW, false);
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU | Buttons.INFO);

        // create link block data for the overlay
        LinkblockVO linkblock = new LinkblockVO();
        linkblock.items = new ArrayList<LinkblockItemVO>();

        LinkblockItemVO tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.PRODUCT_DESIGN.toString();
        tmpItem.label = mMenuManager.getLabelById(MenuId.PRODUCT_DESIGN);
        linkblock.items.add(tmpItem);

        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.COMMUNICATION_DESIGN.toString();
        tmpItem.label = mMenuManager.getLabelById(MenuId.COMMUNICATION_DESIGN);
        linkblock.items.add(tmpItem);

        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.DESIGN_CONCEPTS.toString();
        tmpItem.label = mMenuManager.getLabelById(MenuId.DESIGN_CONCEPTS);
        linkblock.items.add(tmpItem);

        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.MAPS.toString();
        tmpItem.label = mMenuManager.getLabelById(MenuId.MAPS);
        linkblock.items.add(tmpItem);

        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.WORLD.toString();
        tmpItem.label = mMenuManager.getLabelById(MenuId.WORLD);
        linkblock.items.add(tmpItem);

        Fragment overlay = OverlayFragment.newInstance(linkblock, false);
        showContent(redbarFragment, fragment, overlay, menuId.toString());
    }

    /**
     * World page with only the menu button.
     */
    protected void handleMenu_world(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final String label = mMenuManager.getLabelById(menuId);
        final WorldFragment fragment = WorldFragment.newInstance();
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU);

        showContent(redbarFragment, fragment, null, menuId.toString());
    }

    /**
     * The three competition overviews differ only in the preload type handed to
     * CompetitionFragment. Each bar has search and list buttons, which OnSearch and OnList serve.
     */
    protected void handleMenu_pd_overview(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final String label = mMenuManager.getLabelById(menuId);
        final CompetitionFragment fragment = CompetitionFragment.newInstance(PreloadType.OVERVIEW_PRODUCT_DESIGN);
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU | Buttons.SEARCH | Buttons.LIST);

        showContent(redbarFragment, fragment, null, menuId.toString());
    }

    protected void handleMenu_cd_overview(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final String label = mMenuManager.getLabelById(menuId);
        final CompetitionFragment fragment = CompetitionFragment.newInstance(PreloadType.OVERVIEW_COMMUNICATION_DESIGN);
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU | Buttons.SEARCH | Buttons.LIST);

        showContent(redbarFragment, fragment, null, menuId.toString());
    }

    protected void handleMenu_dc_overview(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final String label = mMenuManager.getLabelById(menuId);
        final CompetitionFragment fragment = CompetitionFragment.newInstance(PreloadType.OVERVIEW_DESIGN_CONCEPTS);
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU | Buttons.SEARCH | Buttons.LIST);

        showContent(redbarFragment, fragment, null, menuId.toString());
    }

    /**
     * The jury overview uses the three-argument CompetitionFragment factory, and its bar has only
     * the menu button.
     */
    protected void handleMenu_jury_overview(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final String label = mMenuManager.getLabelById(menuId);
        final CompetitionFragment fragment = CompetitionFragment.newInstance(PreloadType.OVERVIEW_JURY, 0, false);
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(label, null, Buttons.SIDEMENU);

        showContent(redbarFragment, fragment, null, menuId.toString());
    }

    /**
     * Menu entry without a route, so the map page is built without one.
     */
    protected void handleMenu_maps(MenuId menuId) {
        handleMenu_maps(menuId, null);
    }

    protected void handleMenu_maps(MenuId menuId, RouteVO route) {
        mSlidingMenu.showContent(true);

        // check if play services available
        if (Helper.isPlayServicesConnected(this)) {
            final RedMapsFragment mapsFragment;
            final RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU | Buttons.SEARCH | Buttons.LOCATION_FIELD | Buttons.ORIENTATION);

            // hasRoute picks the fragment factory and is also passed to the overlay.
            boolean hasRoute = route != null;
            if (hasRoute) {
                mapsFragment = RedMapsFragment.newInstance(route);
            } else {
                mapsFragment = RedMapsFragment.newInstance();
            }

            // create link block data for the overlay
            LinkblockVO linkblock = new LinkblockVO();
            linkblock.items = new ArrayList<LinkblockItemVO>();

            LinkblockItemVO tmpItem = new LinkblockItemVO();
            tmpItem.linktype = LinkType.MAPS;
            tmpItem.link = MarkerGroup.PRODUCTS.toString();
            tmpItem.label = getResources().getString(R.string.map_products);
            linkblock.items.add(tmpItem);

            tmpItem = new LinkblockItemVO();
            tmpItem.linktype = LinkType.MAPS;
            tmpItem.link = MarkerGroup.EVENTS.toString();
            tmpItem.label = getResources().getString(R.string.map_events);
            linkblock.items.add(tmpItem);

            tmpItem = new LinkblockItemVO();
            tmpItem.linktype = LinkType.MAPS;
            tmpItem.link = MarkerGroup.LOCATIONS.toString();
            tmpItem.label = getResources().getString(R.string.map_locations);
            linkblock.items.add(tmpItem);

            tmpItem = new LinkblockItemVO();
            tmpItem.linktype = LinkType.MAPS;
            tmpItem.link = MarkerGroup.SHOWROOMS.toString();
            tmpItem.label = getResources().getString(R.string.map_showroooms);
            linkblock.items.add(tmpItem);

            tmpItem = new LinkblockItemVO();
            tmpItem.linktype = LinkType.MAPS;
            tmpItem.link = MarkerGroup.ROUTES.toString();
            tmpItem.label = getResources().getString(R.string.map_routes);
            linkblock.items.add(tmpItem);

            tmpItem = new LinkblockItemVO();
            tmpItem.linktype = LinkType.MAPS;
            tmpItem.link = MarkerGroup.AGENCIES.toString();
            tmpItem.label = getResources().getString(R.string.map_agencies);
            linkblock.items.add(tmpItem);

            Fragment overlay = OverlayFragment.newInstance(linkblock, false, "map", hasRoute);

            showContent(redbarFragment, mapsFragment, overlay, menuId.toString());
        }
    }

    /**
     * menuId and the bar are final so the location callback can use them.
     */
    protected void handleMenu_maps_selection(final MenuId menuId) {
        mSlidingMenu.showContent(true);

        final RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);

        LocationSolver_.getInstance_(this).getCurrentLocation(new LocationSolver.OnLocationResolvedListener() {
            @Override
            public void OnLocationResolved(Address address) {
                // The nearby pin list appears only once the location resolves; a null address
                // leaves the current page as it is.
                if (address != null) {
                    PinListFragment pinListFragment = PinListFragment.newInstance(new LatLng(address.getLatitude(), address.getLongitude()), false, true);
                    new StringBuilder("address: ").append(new LatLng(address.getLatitude(), address.getLongitude()));
                    showContent(redbarFragment, pinListFragment, null, menuId.toString());
                }
            }
        });
    }

    /**
     * Route list page with only the menu button.
     */
    protected void handleMenu_routes(final MenuId menuId) {
        mSlidingMenu.showContent(true);

        RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);
        RoutesFragment routesFragment = RoutesFragment.newInstance();

        showContent(redbarFragment, routesFragment, null, menuId.toString());
    }

    protected void handleMenu_my_routes(final MenuId menuId) {
        mSlidingMenu.showContent(true);

        // The plus button is what lets OnPlus start route creation from this page.
        RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU | Buttons.PLUS);
        MyRoutesFragment routesFragment = MyRoutesFragment.newInstance();

        showContent(redbarFragment, routesFragment, null, menuId.toString());
    }

    protected void handleMenu_calendar(MenuId menuId) {
        mSlidingMenu.showContent(true);

        final RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);
        // The date-based pin list starts from the current UTC time, taken from Helper.
        PinListFragment pinListFragment = PinListFragment.newInstance(Helper.getUTCTime(), false, true);
        showContent(redbarFragment, pinListFragment, null, menuId.toString());
    }

    protected void handleMenu_titles_of_honour(MenuId menuId) {
        mSlidingMenu.showContent(true);

        RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);
        TitlesOfHonourFragment titlesOfHonourFragment = TitlesOfHonourFragment.newInstance();

        showContent(redbarFragment, titlesOfHonourFragment, null, menuId.toString());
    }

    protected void handleMenu_map_detail(MenuId menuId) {
        // Posts a PIN_DETAILS link instead of changing the page itself.
        EventBus.getDefault().post(new EventLink.TypedLink("47006", LinkType.PIN_DETAILS));
    }

    protected void handleMenu_debug_detail(MenuId menuId) {
        // Loads the bundled debug_detail.json asset into a DebugVO and opens the debug screen with
        // it; on failure nothing is shown.
        DataRequest.getAsset(this, "json/debug_detail.json", true, new DataCallback<DebugVO>(DebugVO.class) {
            @Override
            public void successCallback(String url, DebugVO object, AjaxStatus status) {
                new StringBuilder("getAsset success: ").append(object.toString());
                IntentManager.startDebug(MainActivity.this, object);
            }

            @Override
            public void failureCallback(String url, FailureVO failure, AjaxStatus status) {
                new StringBuilder("getAsset failure: ").append(failure.toString());
            }
        });
    }

    /**
     * Bookmarks page with only the menu button.
     */
    protected void handleMenu_bookmarks(MenuId menuId) {
        mSlidingMenu.showContent(true);

        RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);
        BookmarkFragment bookmarkFragment = BookmarkFragment.newInstance();
        showContent(redbarFragment, bookmarkFragment, null, menuId.toString());
    }

    protected void handleMenu_settings(MenuId menuId) {
        mSlidingMenu.showContent(true);

        // The settings overlay holds three items. The imprint and tutorial entries are MENU links
        // carrying menu id strings. The licence entry is a LICENCES link whose link and label are
        // both the licence title string.
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);
        final SettingFragment fragment = new SettingFragment();

        // create link block data for the overlay
        LinkblockVO linkblock = new LinkblockVO();
        linkblock.items = new ArrayList<LinkblockItemVO>();

        // item 1: imprint menu
        LinkblockItemVO tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.IMPRINT.toString();
        tmpItem.label = getString(R.string.imprint_flyout_title);
        linkblock.items.add(tmpItem);

        // item 2: licences
        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.LICENCES;
        tmpItem.link = getString(R.string.imprint_licence_title);
        tmpItem.label = getString(R.string.imprint_licence_title);
        linkblock.items.add(tmpItem);

        // item 3: tutorial screen
        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.MENU;
        tmpItem.link = MenuId.TUTORIAL.toString();
        tmpItem.label = getString(R.string.tutorial_title);
        linkblock.items.add(tmpItem);

        // create overlay
        Fragment overlay = OverlayFragment.newInstance(linkblock, true, "settings", false);

        showContent(redbarFragment, fragment, overlay, menuId.toString());
    }

    protected void handleMenu_tutorial(MenuId menuId) {
        // The tutorial is a separate activity started with an empty bundle; the menu and the page
        // stack are left untouched.
        IntentManager.startActivity(MainActivity.this, TutorialActivity.class, new Bundle());
    }

    protected void handleMenu_imprint(MenuId menuId) {
        mSlidingMenu.showContent(true);

        // The imprint overlay holds two web links of different link types, each with its URL and
        // title taken from string resources.
        final RedBarFragment redbarFragment = RedBarFragment.newInstance(mMenuManager.getLabelById(menuId), null, Buttons.SIDEMENU);
        final ImprintFragment fragment = new ImprintFragment();

        // create link block data for the overlay
        LinkblockVO linkblock = new LinkblockVO();
        linkblock.items = new ArrayList<LinkblockItemVO>();

        // imprint link 1
        LinkblockItemVO tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.URL_REDDOT;
        tmpItem.link = getString(R.string.imprint_reddot_url);
        tmpItem.label = getString(R.string.imprint_reddot_title);
        linkblock.items.add(tmpItem);

        // imprint link 2
        tmpItem = new LinkblockItemVO();
        tmpItem.linktype = LinkType.URL;
        tmpItem.link = getString(R.string.imprint_belrivik_url);
        tmpItem.label = getString(R.string.imprint_belrivik_title);
        linkblock.items.add(tmpItem);

        // create overlay
        Fragment overlay = OverlayFragment.newInstance(linkblock, true, "imprint", false);

        showContent(redbarFragment, fragment, overlay, menuId.toString());
    }


    /**
     * Swaps all three slots (red bar, content, overlay) in one transaction, found and removed by
     * their fixed tags. The overlay slot is always filled, with an EmptyOverlayFragment when none
     * is given, so the next call always finds something to remove.
     */
    protected void showContent(RedBarFragment redbarFragment, Fragment contentFragment, Fragment overlayFragment, String backStackName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // remove currents
        Fragment currentRedbarFragment = getSupportFragmentManager().findFragmentByTag(TAG_REDBAR_FRAGMENT);
        if (currentRedbarFragment != null) {
            transaction.remove(currentRedbarFragment);
        }

        Fragment currentContentFragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
        if (currentContentFragment != null) {
            transaction.remove(currentContentFragment);
        }

        Fragment currentOverlayFragment = getSupportFragmentManager().findFragmentByTag(TAG_OVERLAY_FRAGMENT);
        if (currentOverlayFragment != null) {
            transaction.remove(currentOverlayFragment);
        }

        // add new fragments
        transaction.add(R.id.main_container_redbar, redbarFragment, TAG_REDBAR_FRAGMENT);
        // Each bar and content page is added to its fixed container under its fixed tag, replacing
        // whatever the removals above took out.
        transaction.add(R.id.main_container_content_default, contentFragment, TAG_CONTENT_FRAGMENT);

        // add EmptyoverlayFragment if no OverlayFragment
        transaction.add(R.id.main_container_overlay, (overlayFragment == null) ? new EmptyOverlayFragment() : overlayFragment, TAG_OVERLAY_FRAGMENT);

        // Only a page replacing another goes on the back stack. The first page is not pushed, so
        // back on it reaches the exit check in onBackPressed. Its name is kept instead and
        // reported when the stack empties again.
        boolean hasCurrentPage = (currentRedbarFragment != null || currentContentFragment != null);
        if (hasCurrentPage) {
            transaction.addToBackStack(backStackName);
        } else {
            mInitialScreenName = backStackName;
        }

        // Every page shown is reported by its back-stack name, the first page included.
        EventBus.getDefault().post(new EventAnalytics.TrackScreen(backStackName));

        // A page that arrives asynchronously (the nearby selection waits for the location) may
        // come after the state was saved; it is still shown, only not kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the content page only if it exists, is not hidden, and is tClass or a subclass of
     * it; otherwise null, which is why every caller checks for null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends RedBaseFragment> T getContentFragment(Class<T> tClass) {
        RedBaseFragment fragment = null;
        Fragment currentContentFragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);
        if ((currentContentFragment != null) && !currentContentFragment.isHidden() && (tClass.isAssignableFrom(currentContentFragment.getClass()))) {
            fragment = (T) currentContentFragment;
        }
        return (T) fragment;
    }

}
