/*
 * Base activity for the app's screens, sharing locale setup, analytics tracking and link routing
 * over the default EventBus. onCreate restores the tracked screen name and applies either the
 * language from user settings or the system locale. Between onResume and onPause the activity is
 * registered on the bus, so only the resumed activity handles analytics, screen and link events.
 * onResume posts a screen event built from the name a subclass set with setScreenName, so
 * subclasses must set it in onCreate to be tracked. Layout inflation in the activity goes through
 * one lazily built Foundry inflater.
 */
package de.belrivik.reddot.droid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;

import com.androidquery.util.AQUtility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.psdev.licensesdialog.LicensesDialogFragment;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.dialog.OpenBrowserDialogFragment;
import de.belrivik.reddot.droid.eventbus.EventAnalytics;
import de.belrivik.reddot.droid.eventbus.EventLink;
import de.belrivik.reddot.droid.eventbus.EventMenu;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.setting.LanguageSettingType;
import de.belrivik.reddot.droid.util.Helper;

import uk.co.josephearl.foundry.FoundryLayoutInflater;

public abstract class RedFragmentActivity extends FragmentActivity {

    private static final String TAG_BASE = "RED_FRAGMENT_ACTIVITY";
    private static final String TAG_TRACKER = "REDTRACKER";

    private static final String KEY_SCREEN_NAME = "key_screen_name";

    /**
     * Starts empty, so onResume posts no screen event until a subclass names the screen; it is
     * saved in onSaveInstanceState and read back in onCreate, so a rebuilt activity keeps tracking
     * under the same name.
     */
    private String mScreenName = "";
    /**
     * True when onCreate received saved state, meaning the activity was rebuilt rather than
     * freshly started; read through isReCreated.
     */
    private boolean mIsReCreated = false;

    private TheDevice mTheDevice;

    private Tracker mTracker;

    private LayoutInflater foundryLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsReCreated = savedInstanceState != null;
        if (mIsReCreated) {
            mScreenName = savedInstanceState.getString(KEY_SCREEN_NAME);
        }

        TheDevice theDevice = TheDevice.getInstance(this);
        // A fixed language choice applies the device's stored locale; AUTO instead takes the
        // locale from the resources of the "android" system package, which follows the system
        // language.
        if (theDevice.getUserSettings().getLanguage() != LanguageSettingType.AUTO) {
            Helper.setLocale(getApplication(), theDevice.getLocale());
        } else {
            // If the system package cannot be found, the exception is swallowed and the current
            // locale stays as it is.
            try {
                Resources resources = getPackageManager().getResourcesForApplication("android");
                Helper.setLocale(getApplication(), resources.getConfiguration().locale);
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        getName();

        // registerSticky hands any pending sticky events to this activity's onEvent methods at
        // once, and only afterwards are all sticky events removed. Reversing the two calls would
        // drop them undelivered; removing them keeps the next resumed activity from receiving them
        // again.
        EventBus.getDefault().registerSticky(this);
        EventBus.getDefault().removeAllStickyEvents();

        // The activity was registered just above, so it receives this screen event itself in
        // onEvent(TrackScreen).
        if (!mScreenName.isEmpty()) {
            EventBus.getDefault().post(new EventAnalytics.TrackScreen(mScreenName));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SCREEN_NAME, mScreenName);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getName();

        // Matches the registration in onResume, so a paused activity no longer reacts to bus
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The AQuery cache is cleaned asynchronously only when the activity being destroyed is the
        // root of its task.
        if(isTaskRoot()){
            AQUtility.cleanCacheAsync(this);
        }
    }

    public boolean isReCreated() {
        return mIsReCreated;
    }

    @Override
    public Object getSystemService(String name) {
        // Answering the inflater service request with the Foundry inflater makes code that asks
        // this context for a LayoutInflater use it too. Every other service name goes to the
        // normal lookup.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return getFoundryLayoutInflater();
        }
        return super.getSystemService(name);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return getFoundryLayoutInflater();
    }

    /**
     * Built on first use and then reused for the activity's lifetime. Setting the activity as
     * factory keeps the activity's own view creation, such as fragment tags in layouts, working
     * through the replacement inflater.
     */
    private LayoutInflater getFoundryLayoutInflater() {
        if (foundryLayoutInflater == null) {
            foundryLayoutInflater = new FoundryLayoutInflater(this);
            foundryLayoutInflater.setFactory(this);
        }
        return foundryLayoutInflater;
    }

    public void onEvent(EventAnalytics.TrackEvent event) {
        Tracker tracker = getTracker();

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(event.categoryId)
                .setAction(event.actionId);

        // Label ids are joined with "/" in list order, so ["a","b"] becomes "a/b". An empty list
        // leaves the label unset and sends only the category and action.
        String labelId = "";
        for (String id : event.labelIds) {
            if (!labelId.isEmpty()) {
                labelId += "/";
            }
            labelId += id;
        }
        if (!labelId.isEmpty()) {
            eventBuilder.setLabel(labelId);
        }

        tracker.send(eventBuilder.build());

        new StringBuilder("Event:").append(event.categoryId).append(" , ").append(event.actionId).append(" , ").append(labelId);
    }

    public void onEvent(EventAnalytics.TrackScreen event) {
        RedApplication app = (RedApplication) getApplication();
        // A screen hit is sent only for a non-empty name that differs from the last screen
        // recorded in the application. A repeated resume of the same screen, for example after
        // rotation, is therefore reported once. The name is then stored both here and in the
        // application.
        if (!app.getLastScreen().equals(event.screen) && !event.screen.isEmpty()) {
            new StringBuilder("Screen:").append(event.screen);

            Tracker tracker = getTracker();
            tracker.setScreenName(event.screen);
            tracker.send(new HitBuilders.AppViewBuilder().build());

            mScreenName = event.screen;
            app.setLastScreen(event.screen);
        }
    }

    public void onEvent(EventLink.TypedLink event) {
        new StringBuilder("on LinkType Event: ").append(event);

        // Each link type is mapped to a dialog, an intent or another bus event. The id-based types
        // expect event.link to hold a decimal number. Types not listed in the switch do nothing.
        switch (event.type) {
            case PHONE:
                IntentManager.startPhoneLink(this, event.link);
                break;
            case ADDRESS:
                IntentManager.startMapLink(this, event.link, event.extras);
                break;
            case CALENDAR:
                IntentManager.startCalendarLink(this, event.link, event.extras);
                break;
            case URL:
            case URL_REDDOT:
                // URL and URL_REDDOT first ask the user in a dialog, which gets the original type.
                // URL_DIRECT opens the browser without asking, and URL_EMBED opens the page inside
                // the app.
                OpenBrowserDialogFragment dialog = OpenBrowserDialogFragment.newInstance(event.link, event.type);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.RedDot_Dialog);
                dialog.show(getSupportFragmentManager(), "OpenBrowserDialogFragment");
                break;
            case URL_DIRECT:
                IntentManager.startWebLink(this, event.link);
                break;
            case URL_EMBED:
                IntentManager.startWebLinkEmbed(this, event.link);
                break;
            case MENU:
                // MENU does not act here; it re-posts the link as an EventMenu for another
                // subscriber.
                EventBus.getDefault().post(new EventMenu(event.link));
                break;
            case JURY_OVERVIEW:
                IntentManager.startJuryOverview(this, Integer.parseInt(event.link));
                break;
            case JURY_PORTRAIT:
                IntentManager.startJuryPortrait(this, Integer.parseInt(event.link));
                break;
            case DESIGNER_PORTRAIT:
                IntentManager.startDesignerPortrait(this, Integer.parseInt(event.link));
                break;
            case VIP_PORTRAIT:
                IntentManager.startVipPortrait(this, Integer.parseInt(event.link));
                break;
            case LICENCES:
                LicensesDialogFragment.newInstance(R.raw.notices, true).show(getSupportFragmentManager(), null);
                break;
            // Award types open the detail screen of their base kind. BEST_OF_THE_BEST_PD opens
            // PRODUCT_PD, BEST_OF_THE_BEST_CD and GRAND_PRIX open PROJECT_CD, and
            // BEST_OF_THE_BEST_DC and LUMINARY open CONCEPT_DC.
            case BEST_OF_THE_BEST_PD:
                IntentManager.startLinkDetails(this, LinkType.PRODUCT_PD, Integer.parseInt(event.link));
                break;
            case BEST_OF_THE_BEST_CD:
            case GRAND_PRIX:
                IntentManager.startLinkDetails(this, LinkType.PROJECT_CD, Integer.parseInt(event.link));
                break;
            case BEST_OF_THE_BEST_DC:
            case LUMINARY:
                IntentManager.startLinkDetails(this, LinkType.CONCEPT_DC, Integer.parseInt(event.link));
                break;
            // Plain detail types pass their own type through unchanged.
            case PRODUCT_PD:
            case MANUFACTURER_PD:
            case PROJECT_CD:
            case DESIGNER_PD:
            case DESIGNER_CD:
            case CLIENT_CD:
            case CLIENT_PD:
            case TITLES_OF_HONOUR:
            case MAP_DETAIL:
            case PIN_DETAILS:
            case ROUTE_DETAILS:
            case CONCEPT_DC:
            case DESIGNER_DC:
            case COMPANY_DC:
            case INSTITUTION_DC:
            case DESIGN_STUDIO_DC:
                IntentManager.startLinkDetails(this, event.type, Integer.parseInt(event.link));
                break;
            case YOUTUBE:
                IntentManager.startYoutube(this, event.link);
                break;
        }
    }

    protected void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    protected TheDevice getTheDevice() {
        // The device singleton is fetched once and then kept in mTracker's sibling field for later
        // calls.
        if (mTheDevice == null) {
            mTheDevice = TheDevice.getInstance(this);
        }
        return mTheDevice;
    }

    protected Tracker getTracker() {
        // The tracker is chosen once per activity and then cached: developer devices report to the
        // developer tracker, all others to the live tracker.
        if (mTracker == null) {
            mTracker = ((RedApplication) getApplication()).getTracker(getTheDevice().isDeveloperDevice() ? RedApplication.TrackerName.DEVELOPER_TRACKER : RedApplication.TrackerName.LIVE_TRACKER);
        }
        return mTracker;
    }

    protected String getName() {
        // For an anonymous or nested activity class, the enclosing class name is returned instead
        // of its own.
        Class<?> enclosingClass = getClass().getEnclosingClass();
        return enclosingClass != null ? enclosingClass.getName() : getClass().getName();
    }

    /**
     * Backstack print, Helper for Debugging
     * @return formatted string with BackstackEntries
     */
    private String dumpBackStack() {
        StringBuilder backString = new StringBuilder("\nBackstack:\n");
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // Index 0 is the oldest entry, so the string lists the back stack from bottom to top.
        for (int i = 0; i < backStackCount; i++) {
            final FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
            backStackEntry.getName();
            backString.append("BackStackEntry:" + backStackEntry.getName() + "\n");
        }
        return backString.toString();
    }

}
