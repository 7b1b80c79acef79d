/*
 * Debug screen whose handlers each take the clicked View, run one operation and report the outcome
 * by rewriting that button's text. Some handlers clear the caches or the marker table and can
 * restart the app. Others build request bodies and render them through test_body, load one image
 * through RedQuery, or call DataRequest and record the outcome. The DataRequest handlers share one
 * StringBuilder between the method and an anonymous DataCallback: the request body is appended
 * after the DataRequest call returns, and the callbacks append their own blocks and redraw the
 * button. Marker rows go to MapsDbOpenHelper, either inline or through the InsertTask background
 * task.
 */
package de.belrivik.reddot.droid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.Expire;
import de.belrivik.reddot.droid.data.RedQuery;
import de.belrivik.reddot.droid.data.body.CacheStatePostBody;
import de.belrivik.reddot.droid.data.body.CategoryOverviewPostBody;
import de.belrivik.reddot.droid.data.body.CategoryPagePostBody;
import de.belrivik.reddot.droid.data.body.FindLocationsPostBody;
import de.belrivik.reddot.droid.data.body.ImageConfigPostBody;
import de.belrivik.reddot.droid.data.body.OverviewPostBody;
import de.belrivik.reddot.droid.data.body.PinDetailsPostBody;
import de.belrivik.reddot.droid.data.body.PostBody;
import de.belrivik.reddot.droid.data.body.ProductDetailsPostBody;
import de.belrivik.reddot.droid.data.body.SlideshowPostBody;
import de.belrivik.reddot.droid.data.body.WorldPostBody;
import de.belrivik.reddot.droid.data.database.RequestDbOpenHelper;
import de.belrivik.reddot.droid.data.vo.FailureVO;
import de.belrivik.reddot.droid.data.vo.competition.CategoriesVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionDetailsVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemsVO;
import de.belrivik.reddot.droid.data.vo.map.MarkersVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.map.RoutesVO;
import de.belrivik.reddot.droid.data.vo.overview.OverviewVO;
import de.belrivik.reddot.droid.data.vo.search.SearchResultVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.data.vo.world.WorldVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.intent.IntentManager;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.database.MapsDbOpenHelper;
import de.belrivik.reddot.droid.menu.MenuId;

/**
 * This Activity is used for debugging & documentation purpose.<br/>
 */
public class DataTestActivity extends Activity {

	private static final String TAG = "REDDOT_DATATESTACTIVITY";
	
	/* ************************************************************************************************************************
	 * 
	 * 		Android Activity LifeCycle
	 * 
	 ************************************************************************************************************************ */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout supplies the buttons and the ImageView with id datatest_imageView_getImage
		// that test_getImage looks up. No fields are set up here, so every handler creates its own
		// helpers, such as database helpers or RedQuery, on each click.
		setContentView(R.layout.activity_data_test);
	}
	
	/* ************************************************************************************************************************
	 * 
	 * 		- Developer Overrides -
	 * 
	 ************************************************************************************************************************ */
	
	/**
	 * Move to the MainActivity
	 *
	 * @param v
	 */
	public void test_gotoMainActivity(View v){
		// IntentManager.startMain is handed the activity and starts the main screen itself with
		// MenuId.HOME, while test_gotoDevSettings below only gets an Intent back and starts it
		// here.
		IntentManager.startMain(this, MenuId.HOME);
	}
	
	/**
	 * Move to the DeveloperPreferencesActivity
	 *
	 * @param v
	 */
	public void test_gotoDevSettings(View v){
		// startDeveloperSettings only returns the Intent; nothing happens until this activity
		// passes it to startActivity.
		this.startActivity(IntentManager.startDeveloperSettings(this));
	}
	
	/**
	 * Clear all cache. <br/>
	 * This includes.<br/>
	 * <br/>
	 * 1. AndroidQuery:<br/>
	 * AQUtility.cleanCacheAsync()<br/>
	 * <br/>
	 * 2. Maps Marker Table<br/>
	 * MapsDbOpenHelper.clearMarker()<br/>
	 * <br/>
	 * 3. RequestCache Table<br/>
	 * RequestDbOpenHelper.clear()<br/>
	 * 
	 * @param v
	 */
	public void test_clearCache(View v){
		// With AndroidQuery's trigger size and target size both 0, the file cache is cleaned as
		// soon as it holds anything and is cut down to nothing. The work is asynchronous, so the
		// button can say "cache cleaned" before the files are gone.
		AQUtility.cleanCacheAsync(this, 0, 0);
		// Each click opens fresh helper instances, and both table clears run synchronously on the
		// main thread, unlike the file cache cleanup above.
		MapsDbOpenHelper mapsDb = new MapsDbOpenHelper(this);
		mapsDb.clearMarker();
		RequestDbOpenHelper requestDb = new RequestDbOpenHelper(this);
		requestDb.clear();
		((Button)v).setText("cache cleaned");
	}
	
	/**
	 * Clear cache, restart activity<br/>
	 * 
	 * @param v
	 */
	public void test_clearCacheRestart(View v){
		// Same three clear steps as test_clearCache, followed by a relaunch of the package's own
		// launch activity.
		AQUtility.cleanCacheAsync(this, 0, 0);
		MapsDbOpenHelper mapsDb = new MapsDbOpenHelper(this);
		mapsDb.clearMarker();
		RequestDbOpenHelper requestDb = new RequestDbOpenHelper(this);
		requestDb.clear();
		((Button)v).setText("cache cleaned");
		
		//a generic way to restart any activity :-)
		Intent i = getBaseContext().getPackageManager()
		     .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the launch
		// activity in this task and brings it to the front, so this debug screen is removed from
		// the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/* ************************************************************************************************************************
	 * 
	 * 		- PostBody Tests -
	 * 
	 ************************************************************************************************************************ */
	
	/**
	 * Show the given PostBody
	 * 
	 * @param v
	 */
	public void test_body(View v, PostBody body){
		Button button = (Button)v;
		// The text is two labelled blocks separated by a blank line: the URL from getCacheableURL,
		// then the body from getString(2). Every test_create handler funnels through here, so
		// changing this format changes all of them at once.
		String text = "URL-Cacheable:\n" + body.getCacheableURL()
					+ "\n\n"
					+ "Body:\n" + body.getString(2);
		button.setText(text);
	}
	
	/**
	 * Create and show a simple PostBody
	 * 
	 * @param v
	 */
	public void test_createPostBody(View v){
		PostBody body;
		// The plain PostBody gets only the device object from TheDevice.getInstance(this), giving
		// a baseline to compare with the subclasses below.
		body = new PostBody(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a CacheStatePostBody
	 * 
	 * @param v
	 */
	public void test_createCacheStatePostBody(View v){
		PostBody body;
		body = new CacheStatePostBody(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show an ImageConfigPostBody
	 * 
	 * @param v
	 */
	public void test_createImagePostBody(View v){
		ImageConfigPostBody body;
		body = new ImageConfigPostBody(TheDevice.getInstance(this), 100, 200, true, 120312); 
		// The flag is set before test_body runs, so the URL and body shown are produced after
		// setForceNoCache(true) has taken effect on this object.
		body.setForceNoCache(true);
		test_body(v, body);
	}
	
	/**
	 * Create and show a SlideshowPostBody
	 * 
	 * @param v
	 */
	public void test_createSlideshowPostBody(View v){
		SlideshowPostBody body;
		body = new SlideshowPostBody(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a CategoryOverviewPostBody
	 * 
	 * @param v
	 */
	public void test_createCategoryOverviewPostBody(View v){
		CategoryOverviewPostBody body;
		// Uses CompetitionId.PRODUCT_DESIGN, the same competition that test_getCategoryOverview
		// requests through DataRequest.
		body = new CategoryOverviewPostBody(TheDevice.getInstance(this), CompetitionId.PRODUCT_DESIGN); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a CategoryPagePostBody
	 * 
	 * @param v
	 */
	public void test_createCategoryPagewPostBody(View v){
		CategoryPagePostBody body;
		// The three int arguments after the competition id are passed as given; keep them in step
		// with the constructor's parameter order when editing.
		body = new CategoryPagePostBody(TheDevice.getInstance(this), CompetitionId.PRODUCT_DESIGN, 0, 10, 20); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a WorldPostBody
	 * 
	 * @param v
	 */
	public void test_createWorldPostBody(View v){
		WorldPostBody body;
		body = new WorldPostBody(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a ProductDetailsPostBody
	 * 
	 * @param v
	 */
	public void test_createCompetitionDetailsPostBody(View v){
		ProductDetailsPostBody body;
		// The value 42035 is also passed to DataRequest.getProductDetails in
		// test_getCompetitionDetails, so the body shown here can be compared with the request sent
		// there.
		body = new ProductDetailsPostBody(TheDevice.getInstance(this), 42035); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a FindLocationsPostBody
	 * 
	 * @param v
	 */
	public void test_createFindLocationsPostBody_all(View v){
		FindLocationsPostBody body;
		body = new FindLocationsPostBody(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a full dummy FindLocationsPostBody
	 * 
	 * @param v
	 */
	public void test_createFindLocationsPostBody_full(View v){
		FindLocationsPostBody body;
		// Built by the static factory getDummyFull rather than the constructor used in
		// test_createFindLocationsPostBody_all.
		body = FindLocationsPostBody.getDummyFull(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a fast dummy FindLocationsPostBody
	 * 
	 * @param v
	 */
	public void test_createFindLocationsPostBody_fast(View v){
		FindLocationsPostBody body;
		// getDummyFast is the factory counterpart of DataRequest.getFindLocationsDummyFast used by
		// test_getFindLocations_fast and test_db_insertFew.
		body = FindLocationsPostBody.getDummyFast(TheDevice.getInstance(this)); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a PinDetailsPostBody
	 * 
	 * @param v
	 */
	public void test_createPinDetailsPostBody(View v){
		PinDetailsPostBody body;
		// The value 10186 matches the one test_getPinDetails sends, so both screens describe the
		// same request.
		body = new PinDetailsPostBody(TheDevice.getInstance(this), 10186); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a Overview for Designers
	 * 
	 * @param v
	 */
	public void test_createOverviewPostBody_designers(View v){
		PostBody body;
		// The four overview handlers differ only in the LinkType, and they pair with
		// test_getOverview_designers, _works, _manufacturer and _products, which send the same
		// LinkType values.
		body = new OverviewPostBody(TheDevice.getInstance(this), LinkType.DESIGNER_CD); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a Overview for Works
	 * 
	 * @param v
	 */
	public void test_createOverviewPostBody_works(View v){
		PostBody body;
		body = new OverviewPostBody(TheDevice.getInstance(this), LinkType.PROJECT_CD); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a Overview for Manufacturer
	 * 
	 * @param v
	 */
	public void test_createOverviewPostBody_manufacturer(View v){
		PostBody body;
		body = new OverviewPostBody(TheDevice.getInstance(this), LinkType.MANUFACTURER_PD); 
		test_body(v, body);
	}
	
	/**
	 * Create and show a Overview for Products
	 * 
	 * @param v
	 */
	public void test_createOverviewPostBody_products(View v){
		PostBody body;
		body = new OverviewPostBody(TheDevice.getInstance(this), LinkType.PRODUCT_PD); 
		test_body(v, body);
	}
	
	/* ************************************************************************************************************************
	 * 
	 * 		- Image Tests -
	 * 
	 ************************************************************************************************************************ */
	
	public void test_getImage(View v){
		final ImageConfigPostBody body;
		// Differs from test_createImagePostBody in its last argument, 48*1024 = 49152 instead of
		// 120312, and it does not call setForceNoCache.
		body = new ImageConfigPostBody(TheDevice.getInstance(this), 100, 200, true, 48*1024); 

		Button button = (Button) v;
		// Builds the same URL and body text that test_body would, written inline here because the
		// method goes on to load the image.
		String text = "URL-Cacheable:\n" + body.getCacheableURL()
				+ "\n\n"
				+ "Body:\n" + body.getString(2);
		button.setText(text);
		
		ImageView imageView = (ImageView) findViewById(R.id.datatest_imageView_getImage);
		RedQuery aq = new RedQuery(this);
		
		// Clearing first keeps a bitmap from an earlier click from showing while the new load is
		// pending, or if the load never calls back.
		imageView.setImageBitmap(null);
		// The same key is used for the cache lookup below and for the image call, so a bitmap
		// stored by one click is found by the next one.
		final String cacheableURL = body.getCacheableURL();
		
		// use the cached image if there is one
		Bitmap fastCached = aq.getCachedImage(cacheableURL);
		// A cache hit is shown directly and no request is made. On a miss, postJson attaches
		// body.getJson() while the result is cached under cacheableURL with the expiry from
		// Expire.seconds(2). In AndroidQuery's image(url, memCache, fileCache, targetWidth,
		// fallbackId, callback), true, true keeps the bitmap in both memory and file cache, 0
		// width means no downsampling and 0 means no fallback image.
		if (fastCached != null){
			// Cache hit: the bitmap is applied straight away and the postJson and expire chain is
			// skipped entirely.
			imageView.setImageBitmap(fastCached);
		} else {
			//now load the image
			aq.id(imageView).postJson(body.getJson()).expire(Expire.seconds(2).get()).image(cacheableURL, true, true,
                    0, 0, new BitmapAjaxCallback() {			
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,
                        AjaxStatus status) {
					// iv is the view bound through aq.id(imageView). The callback sets whatever
					// bitmap AndroidQuery hands it.
					iv.setImageBitmap(bm);
				}
			});
		}
	}
	
	/* ************************************************************************************************************************
	 * 
	 * 		- DataRequest Tests -
	 * 
	 ************************************************************************************************************************ */
	
	public void test_getHomeSlidehow(View v){
		// The class token is handed to the DataCallback constructor, and successCallback then
		// receives a SlideshowVO.
		final Class<SlideshowVO> c = SlideshowVO.class;
		final Button button = (Button) v;
		// The builder is final so the anonymous callback can capture it. The request section and
		// the callback sections all write into this single builder.
		final StringBuilder sb = new StringBuilder();
		
		// getSlideshowHome takes the callback and returns the PostBody it built. That body is what
		// this method prints under "Request:" below.
		PostBody body = DataRequest.getSlideshowHome(this, new DataCallback<SlideshowVO>(c) {

			@Override
			public void successCallback(String url, SlideshowVO object,
                    AjaxStatus status) {
				// The raw status message block is written only when a status object is present.
				// The parsed result is appended either way.
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				// The object is appended through string concatenation, so its toString decides
				// what appears, and a null object prints as "null".
				sb.append(object + "\n");
				
				// The whole builder is written back on each update, so the button always shows
				// every section gathered so far, in order.
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		// This section is appended only after getSlideshowHome has returned. Callback text already
		// present by then stays ahead of it.
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	/**
	 * Same request, callback and display pattern as test_getHomeSlidehow, only with
	 * DataRequest.getWorld and a WorldVO result.
	 */
	public void test_getWorld(View v){
		final Class<WorldVO> c = WorldVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		PostBody body = DataRequest.getWorld(this, new DataCallback<WorldVO>(c) {

			@Override
			public void successCallback(String url, WorldVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getCategoryOverview(View v){
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// The class token is passed inline here instead of through a local, with the same effect
		// as the c variable used elsewhere.
		PostBody body = DataRequest.getCategoryOverview(this, CompetitionId.PRODUCT_DESIGN, new DataCallback<CategoriesVO>(CategoriesVO.class) {

			@Override
			public void successCallback(String url, CategoriesVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getCategoryPage(View v){
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// The three int arguments are passed as given. Their order differs from the
		// CategoryPagePostBody example above, so check DataRequest.getCategoryPage's parameters
		// when changing them.
		PostBody body = DataRequest.getCategoryPage(this, CompetitionId.PRODUCT_DESIGN, 166, 10, 0, 
                new DataCallback<CompetitionItemsVO>(CompetitionItemsVO.class) {

			@Override
			public void successCallback(String url, CompetitionItemsVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getCompetitionDetails(View v){
		final Class<CompetitionDetailsVO> c = CompetitionDetailsVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// Sends the same 42035 used in test_createCompetitionDetailsPostBody, but through
		// getProductDetails with a CompetitionDetailsVO result.
		PostBody body = DataRequest.getProductDetails(this, 42035, new DataCallback<CompetitionDetailsVO>(c) {

			@Override
			public void successCallback(String url, CompetitionDetailsVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getFindLocations_fast(View v){
		final Class<MarkersVO> c = MarkersVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		PostBody body = DataRequest.getFindLocationsDummyFast(this, 
                new DataCallback<MarkersVO>(c) {

			@Override
			public void successCallback(String url, MarkersVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				// Only the number of markers is appended, not the list itself, so the button shows
				// a count such as "42" for a 42-entry result.
				sb.append(object.items.size() + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getFindLocations_all(View v){
		final Class<MarkersVO> c = MarkersVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// The two int arguments 100000 and 0 are forwarded unchanged to getFindLocationsAll.
		// test_db_insertAll sends the same pair.
		PostBody body = DataRequest.getFindLocationsAll(this, 100000, 0,
                new DataCallback<MarkersVO>(c) {

			@Override
			public void successCallback(String url, MarkersVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object.items.size() + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	/* ************************************************************************************************************************
	 * 
	 * 		- DB Tests -
	 * 
	 ************************************************************************************************************************ */
	
	public void test_db_clear(View v){
		// Clears only the marker table; the AndroidQuery file cache and the request cache table
		// are left alone, unlike in test_clearCache.
		MapsDbOpenHelper db = new MapsDbOpenHelper(this);
		db.clearMarker();
		((Button) v).setText("cleared");
	}
	
	public void test_db_getCount(View v){
		MapsDbOpenHelper db = new MapsDbOpenHelper(this);
		// The count is read synchronously on the main thread, so it reflects any InsertTask writes
		// completed before the click.
		int count = db.getMarkerCount();
		((Button) v).setText("count: "+ count);
	}
	
	public void test_db_printRows(View v){
	}
	
	public void test_db_insertFew(View v){
		final Class<MarkersVO> c = MarkersVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		// The helper is created before the request and captured by the callback, so the insert
		// goes through this same instance.
		final MapsDbOpenHelper db = new MapsDbOpenHelper(this);
		
		PostBody body = DataRequest.getFindLocationsDummyFast(this, 
                new DataCallback<MarkersVO>(c) {

			@Override
			public void successCallback(String url, MarkersVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object.items.size() + "\n");
				
				// After the count is shown, the markers are inserted directly inside
				// successCallback. test_db_insertAll instead passes the insertion to InsertTask.
				button.setText(sb.toString());
				
				//do insert
				db.addMarkers(object);
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_db_insertAll(View v){
		final Class<MarkersVO> c = MarkersVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		// Captured by the callback and then handed to InsertTask, which keeps it as its only
		// reference for the background insert.
		final MapsDbOpenHelper db = new MapsDbOpenHelper(this);
		
		PostBody body = DataRequest.getFindLocationsAll(this, 100000, 0,
                new DataCallback<MarkersVO>(c) {

			@Override
			public void successCallback(String url, MarkersVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object.items.size() + "\n");
				
				// The text is updated before the insert starts, so the count shown says nothing
				// about whether the insert later succeeds.
				button.setText(sb.toString());
				
				//do insert
				new InsertTask(db).execute(object);
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getPinDetails(View v){
		final Class<PinDetailsVO> c = PinDetailsVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// The 10186 sent here is the same value rendered by test_createPinDetailsPostBody.
		PostBody body = DataRequest.getPinDetails(this, 10186, new DataCallback<PinDetailsVO>(c) {

			@Override
			public void successCallback(String url, PinDetailsVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
				
				// Inside the anonymous callback, this refers to the DataCallback, so the outer
				// activity has to be named explicitly. The parsed object is passed straight on to
				// the pin details screen.
				IntentManager.startPinDetails(DataTestActivity.this, object);
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getDesignerRoutes(View v){
		final Class<RoutesVO> c = RoutesVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// Same pattern as the other DataRequest tests, with getDesignerRoutes taking no arguments
		// besides the context and the callback.
		PostBody body = DataRequest.getDesignerRoutes(this, new DataCallback<RoutesVO>(c) {

			@Override
			public void successCallback(String url, RoutesVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getOverview_products(View v){
		// The four getOverview handlers only choose a LinkType and share test_getOverviewGeneral
		// for the request and display.
		test_getOverviewGeneral(v, LinkType.PRODUCT_PD);
	}
	
	public void test_getOverview_manufacturer(View v){
		test_getOverviewGeneral(v, LinkType.MANUFACTURER_PD);
	}
	
	public void test_getOverview_works(View v){
		test_getOverviewGeneral(v, LinkType.PROJECT_CD);
	}
	
	public void test_getOverview_designers(View v){
		test_getOverviewGeneral(v, LinkType.DESIGNER_CD);
	}
	
	/**
	 * Shared by the four overview handlers. The request differs only by linkType, and the display
	 * logic is identical.
	 */
	private void test_getOverviewGeneral(View v, LinkType linkType){
		final Class<OverviewVO> c = OverviewVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		PostBody body = DataRequest.getOverview(this, linkType, new DataCallback<OverviewVO>(c) {

			@Override
			public void successCallback(String url, OverviewVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				// Prints total plus the sizes of the summary and items lists instead of the whole
				// object, so large overviews stay readable on the button.
				sb.append("total:" + object.total+ "\n");
				sb.append("summary:" + object.summary.size()+ "\n");
				sb.append("items:" + object.items.size()+ "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	public void test_getSearchPD(View v){
		// PD and CD searches differ only in the CompetitionId passed to test_getSearchGeneral.
		test_getSearchGeneral(v, CompetitionId.PRODUCT_DESIGN);
	}
	
	public void test_getSearchCD(View v){
		test_getSearchGeneral(v, CompetitionId.COMMUNICATION_DESIGN);
	}
	
	public void test_getSearchGeneral(View v, CompetitionId competitionId){
		final Class<SearchResultVO> c = SearchResultVO.class;
		final Button button = (Button) v;
		final StringBuilder sb = new StringBuilder();
		
		// The search term is fixed, so both competition searches query the same word.
		String searchTerm = "corporate";
		PostBody body = DataRequest.getSearchResult(this, searchTerm, competitionId, 
				new DataCallback<SearchResultVO>(c) {

			@Override
			public void successCallback(String url, SearchResultVO object,
                    AjaxStatus status) {
				if (status != null){
					sb.append("\n\n" + "SuccessRaw:\n");
					sb.append("--------------------------\n");
					sb.append(status.getMessage() + "\n");
				}				
				sb.append("\n\n" + "Success:\n");
				sb.append("--------------------------\n");
				sb.append(object + "\n");
				
				button.setText(sb.toString());
			}
			

			@Override
			public void failureCallback(String url, FailureVO failure,
                    AjaxStatus status) {
				sb.append("\n\n" + "Failure:\n");
				sb.append("--------------------------\n");
				sb.append(failure + "\n");
				
				button.setText(sb.toString());
			}
		});
		
		sb.append("Request:\n");
		sb.append("--------------------------\n");
		sb.append(body.getString(2));
		button.setText(sb.toString());
	}
	
	
	/**
	 * Being a static nested class, the task holds no reference to the activity, only to the
	 * database helper passed in. Its result type is Boolean.
	 */
	private static class InsertTask extends AsyncTask<MarkersVO, Integer, Boolean>{
		
		private final MapsDbOpenHelper mDb;
		
		/**
		 * The helper is stored in a final field and is the only state the task has.
		 */
		private InsertTask(MapsDbOpenHelper db){
			super();
			mDb = db;
		}

		@Override
		protected Boolean doInBackground(MarkersVO... params) {
			// Accepts exactly one MarkersVO. Zero or several arguments return false and insert
			// nothing; one argument is inserted and returns true.
			if (params.length != 1){
				return false;
			} else {
				// AsyncTask runs doInBackground off the main thread, so a large marker list is
				// written without blocking the UI.
				mDb.addMarkers(params[0]);
				return true;
			}
		}
		
		/**
		 * Receives the value doInBackground returned, true only when exactly one MarkersVO was
		 * passed; AsyncTask calls it on the main thread.
		 */
		@Override
		protected void onPostExecute(Boolean inserted){
			StringBuilder sb = new StringBuilder();
			sb.append("AsyncInsert: ").append(inserted);
		}
	}
}
