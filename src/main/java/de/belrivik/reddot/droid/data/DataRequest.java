package de.belrivik.reddot.droid.data;

import android.content.Context;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.gms.maps.model.LatLng;

import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.body.AssetPostBody;
import de.belrivik.reddot.droid.data.body.CacheStatePostBody;
import de.belrivik.reddot.droid.data.body.CategoryOverviewPostBody;
import de.belrivik.reddot.droid.data.body.CategoryPagePostBody;
import de.belrivik.reddot.droid.data.body.DesignerDetailsPostBody;
import de.belrivik.reddot.droid.data.body.DesignerPortraitPostBody;
import de.belrivik.reddot.droid.data.body.DesignerRoutesPostBody;
import de.belrivik.reddot.droid.data.body.EventListPostBody;
import de.belrivik.reddot.droid.data.body.FindBoundsPostBody;
import de.belrivik.reddot.droid.data.body.FindCountPostBody;
import de.belrivik.reddot.droid.data.body.FindLocationsPostBody;
import de.belrivik.reddot.droid.data.body.ImageConfigPostBody;
import de.belrivik.reddot.droid.data.body.JuryPortraitPostBody;
import de.belrivik.reddot.droid.data.body.LinkDetailsPostBody;
import de.belrivik.reddot.droid.data.body.ManufacturerDetailsPostBody;
import de.belrivik.reddot.droid.data.body.OverviewPostBody;
import de.belrivik.reddot.droid.data.body.PinDetailsPostBody;
import de.belrivik.reddot.droid.data.body.PinListPostBody;
import de.belrivik.reddot.droid.data.body.PostBody;
import de.belrivik.reddot.droid.data.body.ProductDetailsPostBody;
import de.belrivik.reddot.droid.data.body.RouteDetailsPostBody;
import de.belrivik.reddot.droid.data.body.SearchPostBody;
import de.belrivik.reddot.droid.data.body.SlideshowPostBody;
import de.belrivik.reddot.droid.data.body.TitlesOfHonourPostBody;
import de.belrivik.reddot.droid.data.body.TutorialPostBody;
import de.belrivik.reddot.droid.data.body.VipPortraitPostBody;
import de.belrivik.reddot.droid.data.body.WorkDetailsPostBody;
import de.belrivik.reddot.droid.data.body.WorldPostBody;
import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.data.vo.BaseVO;
import de.belrivik.reddot.droid.data.vo.CacheStateVO;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.competition.CategoriesVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionDetailsVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemsVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsVO;
import de.belrivik.reddot.droid.data.vo.map.BaseSearchVO;
import de.belrivik.reddot.droid.data.vo.map.BoundsVO;
import de.belrivik.reddot.droid.data.vo.map.MarkerCountVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.map.RoutesVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.data.vo.titlesofhonour.TitlesOfHonourVO;
import de.belrivik.reddot.droid.data.vo.tutorial.TutorialsVO;
import de.belrivik.reddot.droid.data.vo.world.WorldVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.MarkerGroup;
import de.belrivik.reddot.droid.maps.MarkerSet;
import de.belrivik.reddot.droid.util.Helper;

import java.util.ArrayList;

/**
 * Helper class for API-CLI request. Easy creation of requests and naming back responses via DataCallback.
 */
public class DataRequest {

	private static final String TAG = "REDDOT_DATA_REQUEST";

	/**
	 * Starts one request for the given body and reports the result through callback. Asset bodies
	 * are read by AssetLoader_. All other bodies go through RedQuery, and their cacheable URL is
	 * the key in the request database.
	 */
	private static <T> void getData(Context context, PostBody postBody, DataCallback<T> callback) {

		final String url = postBody.getCacheableURL();
	
		// Asset bodies never touch the request database, the file cache or the network check
		// below.
		if (postBody.getClass().isAssignableFrom(AssetPostBody.class)) {
			if (((AssetPostBody) postBody).isAsync()) {
				AssetLoader_.getInstance_(context).LoadAsync(url, callback);
			} else {
				AssetLoader_.getInstance_(context).LoadSync(url, callback);
			}

		} else {

			final RequestDbOpenHelper requestDb = new RequestDbOpenHelper(context);
			// Seconds since the epoch. Stored timestamps and postBody.getExpire() are compared in
			// this unit, and Expire.getSecond() yields it.
			final int currentTime = (int) (System.currentTimeMillis() / 1000);

			boolean needsRequest = false;

			/**
			 * Only do that if we got network !
			 */
			if (Helper.isNetworkAvailable(context) && !postBody.isForceNoCache()) {

				if (requestDb.exists(url)) {
					/**
					 * Request db stores and checks timeout of cacheable urls
					 */
					int requestAge = currentTime - requestDb.getTimestamp(url);

					// Example: stored 1000, now 4600, so the age is 3600. With an expire of 3600
					// the entry still counts as fresh, because only an age strictly greater than
					// the expire sets needsRequest.
					if (requestAge > postBody.getExpire()) {
						needsRequest = true;
					}
				} else {
					// A URL that was never stored counts as stale.
					needsRequest = true;
				}

				// A stale or unknown URL skips the file cache and asks the server; a successful
				// parse then refreshes the stored timestamp. The answer still goes into the file
				// cache.
				if (needsRequest) {
					callback.refresh(true);

					// Registered before ajax() starts, so the listener is in place when the
					// response is parsed.
					callback.addOnParserListener(new OnParserListener<T>() {
						@Override
						public void success(String responseUrl, T data, AjaxStatus status) {
							// Stores the time the request started, not the time the response
							// arrived.
							requestDb.updateUrl(url, currentTime);
						}

						@Override
						public void failure(String responseUrl, FailureVO data, AjaxStatus status) {
							/**
							 * should we do something on failure ?
							 */
						}
					});
				}
			}

			final RedQuery redQuery = new RedQuery(context);
			// DataTransformer only parses when the requested type is Object.class, which is why
			// ajax() below passes Object.class. Any other type yields a FailureVO.
			redQuery.transformer(new DataTransformer(postBody.getNormalizeResult()));
			// Bodies that force no cache skip the file cache as well as the timestamp bookkeeping
			// above.
			if (!postBody.isForceNoCache()) {
				redQuery.fileCache(true);
			}
			// The JSON body has to be set before ajax() sends the request.
			redQuery.postJson(postBody.getJson());
			redQuery.ajax(url, Object.class, callback);
		}

	}

	/**
	 * Gets the current cache state
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static CacheStatePostBody getCacheState(Context context, DataCallback<CacheStateVO> callback) {
		// Like every builder below, this creates the body, starts the request and returns the body
		// at once. The result arrives later through callback.
		CacheStatePostBody body = new CacheStatePostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets the home slideshow content
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static SlideshowPostBody getSlideshowHome(Context context, DataCallback<SlideshowVO> callback) {
		SlideshowPostBody body = new SlideshowPostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets 'World' package content.
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static WorldPostBody getWorld(Context context, DataCallback<WorldVO> callback) {
		WorldPostBody body = new WorldPostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets titles of honour
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static TitlesOfHonourPostBody getTitlesOfHonour(Context context, DataCallback<TitlesOfHonourVO> callback) {
		TitlesOfHonourPostBody body = new TitlesOfHonourPostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets relations for horizontal filter tags and main categories. No content data like additional properties! Gets
	 * all categories the passed competition CompetitionId has.
	 * 
	 * @param context
	 * @param competitionId
	 * @param callback
	 * @return
	 */
	public static CategoryOverviewPostBody getCategoryOverview(Context context, CompetitionId competitionId,
			DataCallback<CategoriesVO> callback) {
		// Same as the overload with preload set to false.
		return getCategoryOverview(context, competitionId, false, callback);
	}

	/**
	 * Gets relations for horizontal filter tags and main categories. No content data like additional properties!
	 * 
	 * @param context
	 * @param competitionId
	 * @param preload
	 * @param callback
	 * @return
	 */
	public static CategoryOverviewPostBody getCategoryOverview(Context context, CompetitionId competitionId,
			boolean preload, DataCallback<CategoriesVO> callback) {
		CategoryOverviewPostBody body = new CategoryOverviewPostBody(TheDevice.getInstance(context), competitionId,
				preload);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets main category items
	 * 
	 * @param context
	 * @param competitionId
	 * @param categoryId
	 * @param limit
	 * @param offset
	 * @param callback
	 * @return
	 */
	public static CategoryPagePostBody getCategoryPage(Context context, CompetitionId competitionId, int categoryId,
			int limit, int offset, DataCallback<CompetitionItemsVO> callback) {
		CategoryPagePostBody body = new CategoryPagePostBody(TheDevice.getInstance(context), competitionId, categoryId,
				limit, offset);
		getData(context, body, callback);
		return body;
	}

	public static OverviewPostBody getOverview(Context context, LinkType linkType, DataCallback<OverviewVO> callback) {
		OverviewPostBody body = new OverviewPostBody(TheDevice.getInstance(context), linkType);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Search list over all competition data
	 * 
	 * @param context
	 * @param searchTerm
	 * @param competitionId
	 * @param callback
	 * @return
	 */
	public static SearchPostBody getSearchResult(Context context, String searchTerm, CompetitionId competitionId,
			DataCallback<SearchResultVO> callback) {
		SearchPostBody body = new SearchPostBody(TheDevice.getInstance(context), searchTerm, competitionId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get product details. Product details has the same vo as competition details
	 * 
	 * @param context
	 * @param productId
	 * @param callback
	 * @return
	 */
	public static ProductDetailsPostBody getProductDetails(Context context, int productId,
			DataCallback<CompetitionDetailsVO> callback) {
		ProductDetailsPostBody body = new ProductDetailsPostBody(TheDevice.getInstance(context), productId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get work details. Work details has the same vo as competition details
	 * 
	 * @param context
	 * @param workId
	 * @param callback
	 * @return
	 */
	public static WorkDetailsPostBody getWorkDetails(Context context, int workId,
			DataCallback<CompetitionDetailsVO> callback) {
		WorkDetailsPostBody body = new WorkDetailsPostBody(TheDevice.getInstance(context), workId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get link details. Link details has the same vo as competition details
	 * 
	 * @param context
	 * @param linkType
	 * @param linkId
	 * @param callback
	 * @return
	 */
	public static LinkDetailsPostBody getLinkDetails(Context context, LinkType linkType, int linkId,
			DataCallback<CompetitionDetailsVO> callback) {
		LinkDetailsPostBody body = new LinkDetailsPostBody(TheDevice.getInstance(context), linkType, linkId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get designer details. Designer details has the same vo as competition details
	 * 
	 * @param context
	 * @param designerId
	 * @param callback
	 * @return
	 */
	public static DesignerDetailsPostBody getDesignerDetails(Context context, int designerId,
			DataCallback<CompetitionDetailsVO> callback) {
		DesignerDetailsPostBody body = new DesignerDetailsPostBody(TheDevice.getInstance(context), designerId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get manufacturer details. Manufacturer details has the same vo as competition details
	 * 
	 * @param context
	 * @param manufacturerId
	 * @param callback
	 * @return
	 */
	public static ManufacturerDetailsPostBody getManufacturerDetails(Context context, int manufacturerId,
			DataCallback<CompetitionDetailsVO> callback) {
		ManufacturerDetailsPostBody body = new ManufacturerDetailsPostBody(TheDevice.getInstance(context),
				manufacturerId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get designers portrait page. Designers portrait page has the same vo as competition details
	 * 
	 * @param context
	 * @param portraitId
	 * @param callback
	 * @return
	 */
	public static DesignerPortraitPostBody getDesignerPortrait(Context context, int portraitId,
			DataCallback<CompetitionDetailsVO> callback) {
		DesignerPortraitPostBody body = new DesignerPortraitPostBody(TheDevice.getInstance(context), portraitId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get jury portrait. Jury portrait page has the same vo as competition details
	 * 
	 * @param context
	 * @param portraitId
	 * @param callback
	 * @return
	 */
	public static JuryPortraitPostBody getJuryPortrait(Context context, int portraitId,
			DataCallback<CompetitionDetailsVO> callback) {
		JuryPortraitPostBody body = new JuryPortraitPostBody(TheDevice.getInstance(context), portraitId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Get vip portrait. Vip portrait page has the same vo as competition details
	 * 
	 * @param context
	 * @param portraitId
	 * @param callback
	 * @return
	 */
	public static VipPortraitPostBody getVipPortrait(Context context, int portraitId,
			DataCallback<CompetitionDetailsVO> callback) {
		VipPortraitPostBody body = new VipPortraitPostBody(TheDevice.getInstance(context), portraitId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Marker search function for getting markers inside map bounds
	 * 
	 * @param context
	 * @param geoLat
	 * @param geoLng
	 * @param geoRad
	 * @param zoom
	 * @param markerSet
	 * @param groups
	 * @param excludeCluster
	 * @param search
	 * @param callback
	 * @return
	 */
	public static FindLocationsPostBody getFindLocations(Context context, double geoLat, double geoLng, double geoRad,
			float zoom, MarkerSet markerSet, ArrayList<MarkerGroup> groups, ArrayList<Integer> excludeCluster,
			String search, DataCallback<MarkersVO> callback) {

		FindLocationsPostBody body = new FindLocationsPostBody(TheDevice.getInstance(context), geoLat, geoLng, geoRad,
				zoom, markerSet, groups, excludeCluster, search);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets global count markers per marker group
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static FindCountPostBody getFindCount(Context context, DataCallback<MarkerCountVO> callback) {
		FindCountPostBody body = new FindCountPostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets all markers with paging enabled
	 * 
	 * @param context
	 * @param limit
	 * @param offset
	 * @param callback
	 * @return
	 */
	public static FindLocationsPostBody getFindLocationsAll(Context context, int limit, int offset,
			DataCallback<MarkersVO> callback) {
		FindLocationsPostBody body = new FindLocationsPostBody(TheDevice.getInstance(context), limit, offset);
		getData(context, body, callback);
		return body;
	}

	/**
	 * Gets the fast dummy set of markers
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static FindLocationsPostBody getFindLocationsDummyFast(Context context, DataCallback<MarkersVO> callback) {
		// Built by a static factory instead of a constructor.
		FindLocationsPostBody body = FindLocationsPostBody.getDummyFast(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Marker search function for getting markers and calculating bounds that encompass all markers
	 * 
	 * @param context
	 * @param groups
	 * @param search
	 * @param callback
	 * @return
	 */
	public static FindBoundsPostBody getFindBounds(Context context, ArrayList<MarkerGroup> groups, String search,
			DataCallback<BoundsVO> callback) {
		FindBoundsPostBody body = new FindBoundsPostBody(TheDevice.getInstance(context), groups, search);
		getData(context, body, callback);
		return body;
	}

	public static PinDetailsPostBody getPinDetails(Context context, int pinId, DataCallback<PinDetailsVO> callback) {
		PinDetailsPostBody body = new PinDetailsPostBody(TheDevice.getInstance(context), pinId);
		getData(context, body, callback);
		return body;
	}

	/**
	 * 
	 * @param context
	 * @param request Request object for location or date
	 * @param search Search term
	 * @param limit Page limit
	 * @param offset Page offset
	 * @param callback
	 * @return
	 */
	public static PostBody getFloatingList(Context context, FloatingListRequest request, String search, int limit, int offset,
			DataCallback<BaseSearchVO> callback) {
		// The request object must be a LatLng or a String. For any other type postBody stays null,
		// and getData throws a NullPointerException on it.
		PostBody postBody = null;

		// getRequestObject() turns the stored coordinate array back into a LatLng, so this
		// exact-class check matches a request created from a LatLng.
		if(request.getRequestObject().getClass() == LatLng.class) {
			LatLng latLng = (LatLng) request.getRequestObject();
			postBody = new PinListPostBody(TheDevice.getInstance(context), latLng.latitude, latLng.longitude, search,
					limit, offset);
		}
		
		if(request.getRequestObject().getClass() == String.class) {
			String date = (String) request.getRequestObject();
			postBody = new EventListPostBody(TheDevice.getInstance(context), date, search, limit,
					offset);
		}
		
		getData(context, postBody, callback);
		return postBody;
	}

	/**
	 * 
	 * @param context
	 * @param date Requested date
	 * @param search Search term
	 * @param limit Page limit
	 * @param offset Page offset
	 * @param callback
	 * @return
	 */
	public static PostBody getEventList(Context context, String date, String search,
			int limit, int offset, DataCallback<BaseSearchVO> callback) {
		EventListPostBody body = new EventListPostBody(TheDevice.getInstance(context), date, search, limit,
				offset);
		getData(context, body, callback);
		return body;
	}

	public static DesignerRoutesPostBody getDesignerRoutes(Context context, DataCallback<RoutesVO> callback) {
		DesignerRoutesPostBody body = new DesignerRoutesPostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	public static RouteDetailsPostBody getRouteDetails(Context context, int routeId,
			DataCallback<RouteDetailsVO> callback) {
		RouteDetailsPostBody body = new RouteDetailsPostBody(TheDevice.getInstance(context), routeId);
		getData(context, body, callback);
		return body;
	}

	public static TutorialPostBody getTutorial(Context context, DataCallback<TutorialsVO> callback) {
		TutorialPostBody body = new TutorialPostBody(TheDevice.getInstance(context));
		getData(context, body, callback);
		return body;
	}

	/**
	 * Loads data from the APK assets.
	 * 
	 * @param context
	 * @param file
	 * @param isAsync
	 * @param callback
	 * @return
	 */
	public static <T extends BaseVO> AssetPostBody getAsset(Context context, String file, boolean isAsync,
			DataCallback<T> callback) {

		// Asset bodies carry no device information, only the file name and the async flag that
		// picks LoadAsync or LoadSync.
		AssetPostBody body = new AssetPostBody(file, isAsync);
		getData(context, body, callback);

		return body;
	}

	/**
	 * Loads an image through the API image configuration into the given view
	 * 
	 * @param imageView
	 * @param imageId
	 * @param memCache
	 * @param fileCache
	 * @param imageWidth
	 * @param imageHeight
	 * @param fitWidthAndAspectRatio
	 * @param callback
	 * @return
	 */
	public static ImageConfigPostBody getImage(ImageView imageView, int imageId, boolean memCache, boolean fileCache,
			int imageWidth, int imageHeight, boolean fitWidthAndAspectRatio, BitmapAjaxCallback callback) {

		Context context = imageView.getContext();

		// Does not go through getData, so image loads are never recorded in the request database.
		ImageConfigPostBody config = new ImageConfigPostBody(TheDevice.getInstance(context), imageWidth, imageHeight,
				fitWidthAndAspectRatio, imageId);

		RedQuery aq = new RedQuery(context);
		// imageHeight reaches only the config body. The image call itself is given imageWidth.
		aq.id(imageView).postJson(config.getJson()).image(config.getCacheableURL(), memCache, fileCache, imageWidth, 0,
				callback);

		return config;
	}
}
