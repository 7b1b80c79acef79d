/*
 * Static helpers that build and start intents for the app's own screens and for external apps.
 * Most detail screens go to DetailActivity: key_detail_type holds a DetailActivity constant that
 * selects the content, and key_detail_data carries a VO or id. Other helpers open the dialer, the
 * calendar, maps, a browser, an embedded web view or the standalone YouTube player. putLinks,
 * hasLinks and getLinks share the MAIN_LINKS key, so a LinkType-to-string map stored by startMain
 * can be detected and read back by the receiving activity.
 */
package de.belrivik.reddot.droid.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

import de.belrivik.reddot.droid.DataTestActivity;
import de.belrivik.reddot.droid.DetailActivity;
import de.belrivik.reddot.droid.DeveloperPreferenceActivity;
import de.belrivik.reddot.droid.MainActivity;
import de.belrivik.reddot.droid.RouteCreateActivity;
import de.belrivik.reddot.droid.WebviewActivity;
import de.belrivik.reddot.droid.data.vo.DebugVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.menu.MenuId;
import de.belrivik.reddot.droid.util.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class IntentManager {
	public static final String MAIN_STARTUP = "main_startup";
	/**
	 * Request code for startRouteCreate; the result reaches the calling activity's
	 * onActivityResult with this value.
	 */
	public static final int ROUTE_CREATE_STATE = 1;
	private static final String MAIN_LINKS = "main_links";

	/**
	 * Restarts the app and clears everything. The activity that was supposed to open with menu destination id will open
	 * It will receive the menu id under the KEY_RESTART_MENU_ID key through ((getIntent().getExtras().get(KEY_RESTART_MENU_ID));
	 * @param context
	 * @param restartTargetMenu menu id of activity to open after restart
	 */
	public static void restartApp(Context context, MenuId restartTargetMenu) {
		// Uses the package's own launch intent, so the restart enters through the app's launcher
		// activity; CLEAR_TOP and CLEAR_TASK drop the existing activity stack.
		Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The menu id travels as its toString text, so the receiver has to turn the string back
		// into a MenuId.
		restartIntent.putExtra("KEY_RESTART_MENU_ID", restartTargetMenu.toString());

		context.startActivity(restartIntent);
	}

	public static void startWorldItem(Context context, WorldItemVO vo) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_WORLD_ITEM_VO);
		detailIntent.putExtra("key_detail_data", vo);
		context.startActivity(detailIntent);
	}

	public static void startDebug(Context context, DebugVO vo) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_DEBUG_VO);
		detailIntent.putExtra("key_detail_data", vo);
		context.startActivity(detailIntent);
	}

	public static void startRouteCreate(Activity activity) {
		Intent routeCreateIntent = new Intent(activity, RouteCreateActivity.class);
		// Started for a result, so RouteCreateActivity can report back to the calling activity.
		activity.startActivityForResult(routeCreateIntent, ROUTE_CREATE_STATE);
	}

	public static void startJuryOverview(Context context, Integer selectedPageIdx) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_JURY_OVERVIEW);
		detailIntent.putExtra("key_detail_data", selectedPageIdx);
		context.startActivity(detailIntent);
	}

	public static void startYoutube(Activity context, String clipId) {
		// Start time 0 plays from the beginning; the two true flags request autoplay and lightbox
		// mode, following createVideoIntent's parameter order.
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(
				context,
				"YOUR_YOUTUBE_API_KEY",
				clipId,
				0,
				true,
				true);

		context.startActivity(intent);
	}

	public static void startLinkDetails(Context context, LinkType linkType, Integer id) {
		// Defaults autoScroll to false.
		startLinkDetails(context, linkType, id, false);
	}

	public static void startLinkDetails(Context context, LinkType linkType, Integer id, boolean autoScroll) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_LINK);
		detailIntent.putExtra("key_detail_autoscroll", autoScroll);
		// LinkType goes in as a Serializable extra, matching how the browser dialog passes it in
		// its arguments.
		detailIntent.putExtra("key_link_type", linkType);
		detailIntent.putExtra("key_link_id", id);
		context.startActivity(detailIntent);
	}

	public static void startPinDetails(Context context, PinDetailsVO vo) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_PINDETAILS_VO);
		detailIntent.putExtra("key_detail_data", vo);
		context.startActivity(detailIntent);
	}

	public static void startDesignerPortrait(Context context, int id) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_DESIGNERPORTRAIT_ID);
		detailIntent.putExtra("key_detail_data", id);
		context.startActivity(detailIntent);
	}

	public static void startVipPortrait(Context context, int id) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_VIPPORTRAIT_ID);
		detailIntent.putExtra("key_detail_data", id);
		context.startActivity(detailIntent);
	}

	public static void startJuryPortrait(Context context, int id) {
		Intent detailIntent = new Intent(context, DetailActivity.class);
		detailIntent.putExtra("key_detail_type", DetailActivity.TYPE_JURYPORTRAIT_ID);
		detailIntent.putExtra("key_detail_data", id);
		context.startActivity(detailIntent);
    }

	/**
	 * Only builds and returns the intent; nothing is started here, so the caller must launch it.
	 */
	public static Intent startDeveloperSettings(Context context) {
		return new Intent(context, DeveloperPreferenceActivity.class);
	}

	public static void startDataTest(Context context) {
		Intent intent = new Intent(context, DataTestActivity.class);
		context.startActivity(intent);
	}

	public static void startMain(Context context, MenuId menuId) {
		Bundle extras = new Bundle();
		HashMap<LinkType, String> links = new HashMap<>();
		// A single MENU entry holding the menu id's text, which the receiver can read back through
		// getLinks.
		links.put(LinkType.MENU, menuId.toString());
		putLinks(extras, links);

		// Flags 0 add nothing, so MainActivity starts with default task behaviour.
		startActivity(context, MainActivity.class, extras, 0);
	}

	public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> activityClass, Bundle extras, int flags) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtras(extras);
		intent.addFlags(flags);
		context.startActivity(intent);
	}

	public static void startWebLink(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Whatever app handles ACTION_VIEW for this URI opens it; if no app handles it,
		// startActivity throws ActivityNotFoundException.
		intent.setData(Uri.parse(link));
		context.startActivity(intent);
	}

	public static void startWebLinkEmbed(Context context, String url) {
		Intent webviewEmbedIntent = new Intent(context, WebviewActivity.class);
		webviewEmbedIntent.putExtra("key_url", url);
		context.startActivity(webviewEmbedIntent);
	}

	public static void startPhoneLink(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW on a tel: URI shows the number in the dialer without calling it; the link is
		// appended unchanged, so 0123 becomes tel:0123.
		intent.setData(Uri.parse("tel:" + link));
		context.startActivity(intent);
	}

	public static void startCalendarLink(Context context, String link, Map<String, Object> extras) {

		// Opens the calendar's insert screen with the link text as the event title; the extras
		// fill in optional fields.
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setType("vnd.android.cursor.item/event")
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, link);

		if (extras != null) {
			if (extras.containsKey("start")) {
				// The start and end values are cast to String, so they must be strings that
				// Helper.UTCtoCalendar parses; the calendar expects epoch milliseconds.
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Helper.UTCtoCalendar((String) extras.get("start")).getTimeInMillis());
			}

			if (extras.containsKey("end")) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Helper.UTCtoCalendar((String) extras.get("end")).getTimeInMillis());
			}

			if (extras.containsKey("location")) {
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, (String) extras.get("location"));
			}

			if (extras.containsKey("description")) {
				intent.putExtra(CalendarContract.Events.DESCRIPTION, (String) extras.get("description"));
			}
		}

		// force all day
		intent.putExtra(CalendarContract.Events.ALL_DAY, true);

		context.startActivity(intent);
	}

	public static void startMapLink(Context context, String link, Map<String, Object> extras) {

		Intent intent = new Intent(Intent.ACTION_VIEW);

		String linkParam = null;
		try {
			// Encodes the label so spaces and brackets cannot break the query; Red Dot becomes
			// Red+Dot.
			linkParam = URLEncoder.encode(link, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Missing coordinates stay at 0.
		double lat = 0;
		double lng = 0;

        if (extras != null && extras.containsKey("lat")) {
            // The cast unboxes a Double, so lat and lng must be stored as Double; an Integer value
            // would throw ClassCastException.
            lat = (double) extras.get("lat");
        }

		if (extras != null && extras.containsKey("lng")) {
			lng = (double) extras.get("lng");
		}

		// Builds a geo query with a labelled pin; lat 53.5, lng 10.0 and label Red Dot give
		// geo:0,0?q=53.5,10.0(Red+Dot).
		intent.setData(Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + linkParam + ")"));

		context.startActivity(intent);
	}

	public static Intent createMain(Context context, Class<?> startUpActivity, MenuId openMenuId, int flags) {
		Intent intent = new Intent(context, startUpActivity);
		// Unlike startMain, passes the MenuId itself under openMenuId instead of a MAIN_LINKS map,
		// and returns the intent without starting it.
		intent.putExtra("openMenuId", openMenuId);
		intent.addFlags(flags);
		return intent;
	}


	public static Bundle putLinks(Bundle bundle, HashMap<LinkType, String> links) {
		// Stores the map as a Serializable HashMap under MAIN_LINKS, the key that hasLinks and
		// getLinks look up.
		bundle.putSerializable(MAIN_LINKS, links);
		return bundle;
	}

	public static boolean hasLinks(Intent intent) {
		// Checks the intent rather than a bundle; startActivity copies the bundle into the
		// intent's extras, so maps stored by putLinks are found here.
		return intent.hasExtra(MAIN_LINKS);
	}

	public static HashMap<LinkType, String> getLinks(Bundle bundle) {
		// Unchecked cast; returns null when the bundle has no MAIN_LINKS entry.
		return (HashMap<LinkType, String>) bundle.getSerializable(MAIN_LINKS);
	}
}
