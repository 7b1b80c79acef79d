/*
 * Shows one detail screen chosen by an int type in the launching intent, filling a top bar
 * fragment and either a recycler of content objects or a dedicated fragment. Some types carry
 * their value object in the intent and render at once; the others carry an id, add the bar, fetch
 * data through PreloadManager and DataRequest, and fill the screen in the success callback,
 * setting the bar title with an EventBus SetTitle event. The content paths share the same steps:
 * set recycler content, add overlay fragments for link blocks, post tracking events, and
 * optionally arm an auto-scroll. Share and bookmark fields filled by the handlers are read later
 * when the bar posts OnShare or OnBookmark, and the bundle keeps them across recreation.
 */
package de.belrivik.reddot.droid;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.bookmark.BookmarksDbOpenHelper;
import de.belrivik.reddot.droid.competition.CompetitionFragment;
import de.belrivik.reddot.droid.content.ContentRecyclerView;
import de.belrivik.reddot.droid.data.DataCallback;
import de.belrivik.reddot.droid.data.DataParser;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.DebugVO;
import de.belrivik.reddot.droid.data.vo.bookmark.BookmarkItemVO;
import de.belrivik.reddot.droid.data.vo.competition.CompetitionDetailsVO;
import de.belrivik.reddot.droid.data.vo.content.AwardVO;
import de.belrivik.reddot.droid.data.vo.content.LinkblockVO;
import de.belrivik.reddot.droid.data.vo.content.RouteDetailsVO;
import de.belrivik.reddot.droid.data.vo.content.TrackingblockVO;
import de.belrivik.reddot.droid.data.vo.map.PinDetailsVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.device.TheDevice;
import de.belrivik.reddot.droid.eventbus.EventAnalytics;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.eventbus.EventContent;
import de.belrivik.reddot.droid.eventbus.EventOverlay;
import de.belrivik.reddot.droid.link.LinkBuilder;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.maps.RedMapsFragment;
import de.belrivik.reddot.droid.menu.MenuId;
import de.belrivik.reddot.droid.menu.MenuManager;
import de.belrivik.reddot.droid.overlay.OverlayFragment;
import de.belrivik.reddot.droid.preload.PreloadManager;
import de.belrivik.reddot.droid.preload.PreloadType;
import de.belrivik.reddot.droid.redbar.RedBarFragment;
import de.belrivik.reddot.droid.redbar.RedBarFragment.Buttons;
import de.belrivik.reddot.droid.util.RedGlobalLayoutListener;
import de.belrivik.reddot.droid.util.Rog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bar buttons post EventBar events that arrive in the onEvent methods at the end; the share and
 * bookmark fields below carry what those methods need.
 */
public class DetailActivity extends RedFragmentActivity {

	private final String TAG = "REDDOT_DETAILACTIVITY";

	/**
	 * Intent extra keys for callers: KEY_DETAIL_TYPE picks one of the TYPE_ constants,
	 * KEY_DETAIL_DATA holds the Serializable payload whose class must match that type, and the
	 * KEY_LINK_ pair is read only for TYPE_LINK.
	 */
	public static final String KEY_DETAIL_TYPE = "key_detail_type";
	public static final String KEY_DETAIL_AUTOSCROLL = "key_detail_autoscroll";
	public static final String KEY_DETAIL_DATA = "key_detail_data";
	public static final String KEY_LINK_TYPE = "key_link_type";
	public static final String KEY_LINK_ID = "key_link_id";
	public static final String KEY_RECYCLER_DATA = "KEY_RECYCLER_DATA";

	/**
	 * Values for KEY_DETAIL_TYPE. Types 1, 2 and 8 expect the matching value object as data, 3 to
	 * 6 expect an Integer, and 7 takes its input from the link extras instead.
	 */
	public static final int TYPE_WORLD_ITEM_VO = 1;
	public static final int TYPE_PINDETAILS_VO = 2;
	public static final int TYPE_DESIGNERPORTRAIT_ID = 3;
	public static final int TYPE_JURY_OVERVIEW = 4;
	public static final int TYPE_JURYPORTRAIT_ID = 5;
	public static final int TYPE_VIPPORTRAIT_ID = 6;
	public static final int TYPE_LINK = 7;
	public static final int TYPE_DEBUG_VO = 8;

	/**
	 * Bundle keys used only by this activity's saved state; each mirrors one share or bookmark
	 * field.
	 */
	private static final String TAG_REDBAR_FRAGMENT = "tag_redbar_fragment";
	private static final String KEY_SHARE_TITLE = "key_share_title";
	private static final String KEY_SHARE_LINK = "key_share_link";
	private static final String KEY_SHARE_TYPE = "key_share_type";
	private static final String KEY_BOOKMARK_ID = "key_bookmark_id";
	private static final String KEY_BOOKMARK_IMAGEID = "key_bookmark_imageid";
	private static final String KEY_BOOKMARK_TYPE = "key_bookmark_type";
	private static final String KEY_BOOKMARK_LABEL = "key_bookmark_label";
	private static final String KEY_BOOKMARK_SUBLABEL = "key_bookmark_sublabel";
	private static final String KEY_BOOKMARK_INTERNDRAWABLE = "key_bookmark_interndrawable";

	/**
	 * Share state read by onEvent(OnShare); while the type is LinkType.NONE a share press does
	 * nothing.
	 */
	private String mShareLink = "";
	private String mShareTitle = "";
	private LinkType mShareType = LinkType.NONE;

	/**
	 * Bookmark state read by onEvent(OnBookmark); it is filled by the pin path and by product,
	 * project or concept link details, and otherwise stays NONE so a bookmark press is ignored.
	 */
	private int mBookmarkId;
	private int mBookmarkImageId;
	private LinkType mBookmarkType = LinkType.NONE;
	private String mBookmarkLabel;
	private String mBookmarkSublabel;
	private boolean mBookmarkInternDrawable = false;

	private ViewGroup mStaticContainer;
	private ContentRecyclerView mRecyclerContainer;

	/**
	 * Taken from the intent on first creation and checked by listenOnLayout.
	 */
	private boolean mAutoScroll;

	/**
	 * Content list last handed to the recycler; it is put in the saved state so a recreated
	 * activity shows it without a new request, which needs its elements to be Serializable.
	 */
	private ArrayList<Object> mRecyclerData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// Settings on DataCallback applied before any handler below starts a request: a timeout of
		// 5000 and gzip enabled.
		DataCallback.setTimeout(5000);
		DataCallback.setGZip(true);

		this.mStaticContainer = (ViewGroup) findViewById(R.id.detail_container_content_default);
		this.mRecyclerContainer = (ContentRecyclerView) findViewById(R.id.detail_recyclerview);
		// Turns drags on the content list into overlay events while the list itself keeps
		// scrolling.
		this.mRecyclerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ContentRecyclerView recyclerView = (ContentRecyclerView) v;

				// The later branches measure drag as this start y minus the current y, divided by
				// the view height, so a positive fraction means the finger moved up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchScreenPosY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP && (
						(mTouchScreenPosY - event.getY()) / recyclerView.getHeight() < .15f)) {
					// Any release with less than 15% upward drag cancels the overlay, e.g. height
					// 1000, down at 800, up at 700 gives 100/1000 = 0.1 < 0.15; a release after a
					// downward drag gives a negative fraction and also cancels.
					EventBus.getDefault().post(new EventOverlay.Cancel());
				} else if (event.getAction() == MotionEvent.ACTION_MOVE && !ViewCompat
						.canScrollVertically(recyclerView, 1)) {
					// Only while the list cannot scroll further down: upward drag beyond 15% pulls
					// the overlay, e.g. down at 800, now at 600 with height 1000 gives 0.2 > 0.15;
					// a finger below its start point cancels it; between 0 and 0.15 nothing is
					// posted.
					if ((mTouchScreenPosY - event.getY()) / recyclerView.getHeight() > .15f) {
						EventBus.getDefault().post(new EventOverlay.PullDown());
					} else if ((mTouchScreenPosY - event.getY()) / recyclerView.getHeight() < .0f) {
						EventBus.getDefault().post(new EventOverlay.Cancel());
					}
				}
				// Returning false leaves the touch to the recycler, so normal scrolling still
				// works alongside these overlay events.
				return false;
			}
		});

		// On a developer device logging is switched on, the parser uses developer mode and the
		// screen stays on.
		if (TheDevice.getInstance(this).isDeveloperDevice()) {
			Rog.ENABLED = true;
			DataParser.Mood = DataParser.MoodType.DEVELOPER;

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// On recreation the type handlers are not run again; the share and bookmark fields and the
		// recycler content come back from the bundle, while fragments added earlier come back
		// through the fragment manager's own state restore in super.onCreate.
		if (savedInstanceState != null) {
			this.mShareTitle = savedInstanceState.getString(KEY_SHARE_TITLE);
			this.mShareLink = savedInstanceState.getString(KEY_SHARE_LINK);
			this.mShareType = (LinkType) savedInstanceState.getSerializable(KEY_SHARE_TYPE);
			this.mBookmarkId = savedInstanceState.getInt(KEY_BOOKMARK_ID);
			this.mBookmarkImageId = savedInstanceState.getInt(KEY_BOOKMARK_IMAGEID);
			this.mBookmarkType = (LinkType) savedInstanceState.getSerializable(KEY_BOOKMARK_TYPE);
			this.mBookmarkLabel = savedInstanceState.getString(KEY_BOOKMARK_LABEL);
			this.mBookmarkSublabel = savedInstanceState.getString(KEY_BOOKMARK_SUBLABEL);
			this.mBookmarkInternDrawable = savedInstanceState.getBoolean(KEY_BOOKMARK_INTERNDRAWABLE);

			// onSaveInstanceState always writes this key, but its value is null for screens that
			// never filled the recycler, such as the jury overview or the map, hence the null
			// check.
			if (savedInstanceState.containsKey(KEY_RECYCLER_DATA)) {
				this.mRecyclerData = (ArrayList<Object>) savedInstanceState.getSerializable(KEY_RECYCLER_DATA);
				if (this.mRecyclerData != null) this.mRecyclerContainer.setContent(this.mRecyclerData);
			}
		} else {
			Intent intent = getIntent();

			// -1 matches no case, so an intent without a type leaves only the bare layout.
			final int intentType = intent.getIntExtra(KEY_DETAIL_TYPE, -1);
			final Serializable intentData = intent.getSerializableExtra(KEY_DETAIL_DATA);

			// Defaults to false, so listenOnLayout arms nothing unless the caller asks for it.
			this.mAutoScroll = intent.getBooleanExtra(KEY_DETAIL_AUTOSCROLL, false);

			switch (intentType) {

				case DetailActivity.TYPE_WORLD_ITEM_VO:
					setScreenName(getResources().getString(R.string.tracking_detail_world_item));
					handleWorldDetails((WorldItemVO) intentData);
					break;

				case DetailActivity.TYPE_PINDETAILS_VO:
					setScreenName(getResources().getString(R.string.tracking_detail_pin_details));
					handlePinDetails((PinDetailsVO) intentData);
					break;

				case DetailActivity.TYPE_DESIGNERPORTRAIT_ID:
					setScreenName(getResources().getString(R.string.tracking_detail_portrait_designer));
					// The payload is cast to Integer and unboxed to the int parameter, so the data
					// extra must hold an Integer for this and the next three types.
					this.handleDesignerPortraitById((Integer) intentData);
					break;

				case DetailActivity.TYPE_JURY_OVERVIEW:
					setScreenName(getResources().getString(R.string.tracking_detail_jury));
					this.handleJuryOverview((Integer) intentData);
					break;

				case DetailActivity.TYPE_JURYPORTRAIT_ID:
					setScreenName(getResources().getString(R.string.tracking_detail_portrait_jury));
					this.handleJuryPortraitById((Integer) intentData);
					break;

				case DetailActivity.TYPE_VIPPORTRAIT_ID:
					setScreenName(getResources().getString(R.string.tracking_detail_portrait_vip));
					this.handleVipPortraitById((Integer) intentData);
					break;

				case DetailActivity.TYPE_LINK:
					// The data extra is not used for links; type and id come from their own
					// extras, with the id falling back to -1 when absent.
					LinkType linkType = (LinkType) intent.getSerializableExtra(KEY_LINK_TYPE);
					int linkId = intent.getIntExtra(KEY_LINK_ID, -1);

					setScreenName(getResources().getString(R.string.tracking_detail_link, linkType.toString()));

					// Map links, route links and pin details each have their own loader; every
					// other link type is loaded as competition details.
					switch (linkType) {
						case MAP_DETAIL:
							this.handleLinkMapDetail(linkType, linkId);
							break;

						case ROUTE_DETAILS:
							handleRouteDetails(linkId);
							break;

						case PIN_DETAILS:
							handlePinDetails(linkId);
							break;

						default:
							this.handleLinkDetailsById(linkType, linkId);
							break;
					}

					break;

				case DetailActivity.TYPE_DEBUG_VO:
					setScreenName(getResources().getString(R.string.tracking_detail_debug_details));
					handleDebugDetails((DebugVO) intentData);
					break;

			}
		}
	}

	private float mTouchScreenPosY;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_SHARE_TITLE, mShareTitle);
		outState.putString(KEY_SHARE_LINK, mShareLink);
		outState.putSerializable(KEY_SHARE_TYPE, mShareType);

		outState.putInt(KEY_BOOKMARK_ID, mBookmarkId);
		outState.putInt(KEY_BOOKMARK_IMAGEID, mBookmarkImageId);
		outState.putSerializable(KEY_BOOKMARK_TYPE, mBookmarkType);
		outState.putString(KEY_BOOKMARK_LABEL, mBookmarkLabel);
		outState.putString(KEY_BOOKMARK_SUBLABEL, mBookmarkSublabel);
		outState.putBoolean(KEY_BOOKMARK_INTERNDRAWABLE, mBookmarkInternDrawable);

		// Put with putSerializable, so the whole list and its elements are serialized into the
		// bundle.
		outState.putSerializable(KEY_RECYCLER_DATA, this.mRecyclerData);
	}

	/**
	 * Shows the jury overview as a competition fragment opened at the given page index, under a
	 * bar titled with the jury menu label; the recycler stays empty and no share or bookmark is
	 * set.
	 */
	private void handleJuryOverview(Integer selectedPageIdx) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		MenuManager mm = new MenuManager(this);
		RedBarFragment redbar = RedBarFragment.newInstance(mm.getLabelById(MenuId.JURY), null, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

		CompetitionFragment competitionFragment = CompetitionFragment.newInstance(PreloadType.OVERVIEW_JURY,
				selectedPageIdx, false);
		// Bar and competition fragment go in the same transaction, so both appear together.
		transaction.add(R.id.detail_container_content_default, competitionFragment);

		transaction.commit();
	}

	/**
	 * Renders a DebugVO straight from the intent: label and sublabel become the bar texts and its
	 * content fills the recycler, with close as the only button.
	 */
	private void handleDebugDetails(DebugVO vo) {
		new StringBuilder("Show details for an DebugVO ").append(vo);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		RedBarFragment redbar = RedBarFragment.newInstance(vo.label, vo.sublabel, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);
		transaction.commit();

		this.mRecyclerData = vo.content;
		this.mRecyclerContainer.setContent(this.mRecyclerData);
		this.setOverlayFragment(this.mRecyclerData);
		this.findTracking(this.mRecyclerData);

		listenOnLayout();
	}

	/**
	 * Renders a WorldItemVO from the intent; the bar shows its sublabel as title with no second
	 * line and only a close button.
	 */
	private void handleWorldDetails(WorldItemVO vo) {
		new StringBuilder("Show details for an WorldItemVO ").append(vo);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		RedBarFragment redbar = RedBarFragment.newInstance(vo.sublabel, null, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);
		transaction.commit();

		this.mRecyclerData = vo.content;
		this.mRecyclerContainer.setContent(this.mRecyclerData);
		this.setOverlayFragment(this.mRecyclerData);
		this.findTracking(this.mRecyclerData);

		listenOnLayout();
	}

	/**
	 * Renders pin details already in memory, used both from the intent and after the id loader
	 * below fetches them; sets the bar, content, overlays, tracking, and the bookmark and share
	 * state for this pin.
	 */
	private void handlePinDetails(PinDetailsVO vo) {
		final boolean hasBookmark;
		new StringBuilder("Show details for an PinDetailsVO ").append(vo);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		BookmarksDbOpenHelper db = new BookmarksDbOpenHelper(this);
		// A stored bookmark for this pin id picks the active bookmark icon, e.g. a bookmarked pin
		// gets CLOSE | BOOKMARK_ACTIVE | SHARE and an unbookmarked one CLOSE | BOOKMARK | SHARE.
		hasBookmark = db.getBookmark(vo.id, LinkType.PIN_DETAILS) != null;
		RedBarFragment redbar = RedBarFragment.newInstance(
				vo.label, null,
				(hasBookmark
						? Buttons.CLOSE | Buttons.BOOKMARK_ACTIVE
						: Buttons.CLOSE | Buttons.BOOKMARK)
						| Buttons.SHARE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);
		transaction.commit();

		this.mRecyclerData = vo.content;
		this.mRecyclerContainer.setContent(this.mRecyclerData);
		this.setOverlayFragment(this.mRecyclerData);
		this.findTracking(this.mRecyclerData);

		this.mBookmarkId = vo.id;
		// Pins bookmark with a bundled drawable, flagged by mBookmarkInternDrawable, while link
		// details store the first slideshow image id instead.
		this.mBookmarkImageId = R.drawable.pin_bookmarks_icon;
		this.mBookmarkType = LinkType.PIN_DETAILS;
		this.mBookmarkLabel = vo.label;
		this.mBookmarkInternDrawable = true;

		// The share link is built from the pin type and id, and onEvent(OnShare) later formats it
		// into the pin share text.
		this.mShareLink = LinkBuilder.getLink(LinkType.PIN_DETAILS, vo.id);
		this.mShareTitle = vo.label;
		this.mShareType = LinkType.PIN_DETAILS;

		listenOnLayout();
	}

	/**
	 * Fetches pin details by id and then hands them to the overload above; unlike the other id
	 * loaders, no bar is added until the data arrives, because that overload adds it.
	 */
	private void handlePinDetails(final int pinId) {
		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<PinDetailsVO> callback = new DataCallback<PinDetailsVO>(PinDetailsVO.class, this) {
					@Override
					public void successCallback(String url, PinDetailsVO vo, AjaxStatus status) {
						handlePinDetails(vo);
					}
				};

				DataRequest.getPinDetails(DetailActivity.this, pinId, callback);
			}
		};
	}

	/**
	 * Loads a route by id: the bar is added first with null texts and only a close button, and the
	 * success callback sets its title through EventBar.SetTitle instead of touching the fragment.
	 */
	private void handleRouteDetails(final int id) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		RedBarFragment redbar = RedBarFragment.newInstance(null, null, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

		transaction.commit();

		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<RouteDetailsVO> callback =
						new DataCallback<RouteDetailsVO>(RouteDetailsVO.class, this) {
							@Override
							public void successCallback(String url, RouteDetailsVO vo, AjaxStatus status) {
								EventBus.getDefault().post(new EventBar.SetTitle(vo.label, vo.sublabel));

								// Same content steps as the in-memory handlers; a route sets no
								// share or bookmark state, so those bar events stay ignored.
								mRecyclerData = vo.content;
								mRecyclerContainer.setContent(mRecyclerData);

								setOverlayFragment(mRecyclerData);
								findTracking(mRecyclerData);
								vo.content.toString();

								listenOnLayout();
							}
						};

				DataRequest.getRouteDetails(DetailActivity.this, id, callback);
			}
		};
	}


	/**
	 * Loads a designer portrait by id with the same flow as the route loader; the bar starts with
	 * an empty title and later gets label and category.
	 */
	private void handleDesignerPortraitById(final int portraitId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		RedBarFragment redbar = RedBarFragment.newInstance("", null, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

		transaction.commit();

		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<CompetitionDetailsVO> callback = new DataCallback<CompetitionDetailsVO>(
						CompetitionDetailsVO.class, this) {
					@Override
					public void successCallback(String url, CompetitionDetailsVO vo, AjaxStatus status) {
						EventBus.getDefault().post(new EventBar.SetTitle(vo.label, vo.category));

						mRecyclerData = vo.content;
						mRecyclerContainer.setContent(mRecyclerData);

						setOverlayFragment(mRecyclerData);
						findTracking(mRecyclerData);

						listenOnLayout();
					}
				};

				DataRequest.getDesignerPortrait(DetailActivity.this, portraitId, callback);
			}
		};
	}

	/**
	 * Same flow as the designer portrait loader, differing only in the request, getJuryPortrait.
	 */
	private void handleJuryPortraitById(final int portraitId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		RedBarFragment redbar = RedBarFragment.newInstance("", null, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

		transaction.commit();

		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<CompetitionDetailsVO> callback = new DataCallback<CompetitionDetailsVO>(
						CompetitionDetailsVO.class, this) {
					@Override
					public void successCallback(String url, CompetitionDetailsVO vo, AjaxStatus status) {
						EventBus.getDefault().post(new EventBar.SetTitle(vo.label, vo.category));

						mRecyclerData = vo.content;
						mRecyclerContainer.setContent(mRecyclerData);

						setOverlayFragment(mRecyclerData);
						findTracking(mRecyclerData);

						listenOnLayout();
					}
				};

				DataRequest.getJuryPortrait(DetailActivity.this, portraitId, callback);
			}
		};
	}

	/**
	 * Same flow as the designer portrait loader, differing only in the request, getVipPortrait.
	 */
	private void handleVipPortraitById(final int portraitId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		RedBarFragment redbar = RedBarFragment.newInstance("", null, Buttons.CLOSE);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

		transaction.commit();

		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<CompetitionDetailsVO> callback = new DataCallback<CompetitionDetailsVO>(
						CompetitionDetailsVO.class, this) {
					@Override
					public void successCallback(String url, CompetitionDetailsVO vo, AjaxStatus status) {
						EventBus.getDefault().post(new EventBar.SetTitle(vo.label, vo.category));

						mRecyclerData = vo.content;
						mRecyclerContainer.setContent(mRecyclerData);

						setOverlayFragment(mRecyclerData);
						findTracking(mRecyclerData);

						listenOnLayout();
					}
				};

				DataRequest.getVipPortrait(DetailActivity.this, portraitId, callback);
			}
		};
	}

	/**
	 * Loads competition details for any other link type; the button mask is fixed before the
	 * request, while share and bookmark fields are filled only once the data arrives.
	 */
	private void handleLinkDetailsById(final LinkType linkType, final int linkId) {
		final boolean hasBookmark, hasShare;
		new StringBuilder("Show details for an link ").append(linkId).append(" ").append(linkType);
		int buttonMask = 0;
		RedBarFragment redbar;
		// Share and bookmark apply to the same three types, e.g. PRODUCT_PD not yet bookmarked
		// gives CLOSE | SHARE | BOOKMARK, while any other type gives CLOSE alone.
		hasShare = linkType == LinkType.PRODUCT_PD || linkType == LinkType.PROJECT_CD || linkType == LinkType.CONCEPT_DC;
		hasBookmark = linkType == LinkType.PRODUCT_PD || linkType == LinkType.PROJECT_CD || linkType == LinkType.CONCEPT_DC;

		buttonMask = Buttons.CLOSE;
		if (hasShare) buttonMask |= Buttons.SHARE;
		if (hasBookmark) {
			BookmarksDbOpenHelper db = new BookmarksDbOpenHelper(this);
			if (db.getBookmark(linkId, linkType) != null) {
				buttonMask |= Buttons.BOOKMARK_ACTIVE;
			} else {
				buttonMask |= Buttons.BOOKMARK;
			}
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		redbar = RedBarFragment.newInstance("", null, buttonMask);
		transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

		transaction.commit();

		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<CompetitionDetailsVO> callback = new DataCallback<CompetitionDetailsVO>(
						CompetitionDetailsVO.class, this) {
					@Override
					public void successCallback(String url, CompetitionDetailsVO vo, AjaxStatus status) {
						// An empty category falls back to the sublabel as the bar's second line.
						final String s = vo.category.length() > 0 ? vo.category : vo.sublabel;
						EventBus.getDefault().post(new EventBar.SetTitle(vo.label, s));

						if (hasShare) {
							mShareLink = LinkBuilder.getLink(linkType, linkId);
							mShareTitle = vo.label;
							mShareType = linkType;
						}

						if (hasBookmark) {
							mBookmarkId = linkId;
							// Bookmark image is the first image of the first slideshow, or -1 when
							// there is none; mBookmarkInternDrawable is not set here.
							mBookmarkImageId = findFirstImage(vo.content);
							mBookmarkType = linkType;
							mBookmarkLabel = vo.label;

							// Null when the content holds no award; with several awards the last
							// one's label is used.
							mBookmarkSublabel = findAward(vo.content);
						}

						mRecyclerData = vo.content;
						mRecyclerContainer.setContent(mRecyclerData);

						setOverlayFragment(mRecyclerData);
						findTracking(mRecyclerData);

						listenOnLayout();
					}
				};

				DataRequest.getLinkDetails(DetailActivity.this, linkType, linkId, callback);
			}
		};
	}

	/**
	 * Label of the pin loaded by handleLinkMapDetail, set in its success callback.
	 */
	public String pinLabel = "";

	/**
	 * Loads a pin by id and shows it on a map fragment instead of the recycler, adding bar and map
	 * in one transaction once the data arrives; no share or bookmark state is set.
	 */
	private void handleLinkMapDetail(final LinkType linkType, final int linkId) {
		new PreloadManager(this.findViewById(R.id.compound_preload_root)) {
			@Override
			public void loadData() {
				DataCallback<PinDetailsVO> callback =
						new DataCallback<PinDetailsVO>(PinDetailsVO.class, this) {
							@Override
							public void successCallback(String url, PinDetailsVO pinDetails, AjaxStatus status) {
								pinLabel = pinDetails.label;
								new StringBuilder("pindetail ").append(pinLabel);
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction transaction = fragmentManager.beginTransaction();

								RedBarFragment redbar = RedBarFragment.newInstance(pinLabel, null, Buttons.CLOSE);
								transaction.add(R.id.detail_redbar_container, redbar, TAG_REDBAR_FRAGMENT);

								RedMapsFragment redMapsFragment = RedMapsFragment.newInstance(pinDetails);
								transaction.add(R.id.detail_container_content_default, redMapsFragment);

								transaction.commit();

								listenOnLayout();
							}
						};

				DataRequest.getPinDetails(DetailActivity.this, linkId, callback);
			}
		};
	}

	/**
	 * Each content element whose runtime class is exactly LinkblockVO gets its own overlay
	 * fragment in its own transaction, so two link blocks add two overlays to the same container;
	 * a subclass instance would not match this check.
	 */
	private void setOverlayFragment(ArrayList<Object> content) {
		for (Object contentObject : content) {
			if (contentObject.getClass().isAssignableFrom(LinkblockVO.class)) {
				OverlayFragment overlayFragment = OverlayFragment.newInstance((LinkblockVO) contentObject, true);

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.detail_container_overlay, overlayFragment);

				transaction.commit();
			}
		}
	}


	/**
	 * Stops at the first SlideshowVO even when its item list is empty, so a later slideshow is
	 * never consulted; -1 means no image found.
	 */
	private int findFirstImage(ArrayList<Object> content) {
		int firstImage = -1;
		for (Object contentObject : content) {
			if (contentObject.getClass().isAssignableFrom(SlideshowVO.class)) {
				SlideshowVO slideshowVO = (SlideshowVO) contentObject;
				if (!slideshowVO.items.isEmpty()) {
					firstImage = slideshowVO.items.get(0).image;
				}
				break;
			}
		}
		return firstImage;
	}

	/**
	 * Posts one analytics event per TrackingblockVO, in content order, each with that block's
	 * category, action and label.
	 */
	private void findTracking(ArrayList<Object> content) {
		for (Object contentObject : content) {
			if (contentObject.getClass().isAssignableFrom(TrackingblockVO.class)) {
				TrackingblockVO trackingblockVO = (TrackingblockVO) contentObject;
				EventBus.getDefault().post(new EventAnalytics.TrackEvent(trackingblockVO.category, trackingblockVO.action, trackingblockVO.label));
			}
		}
	}

	/**
	 * Scans the whole list without stopping, so the last AwardVO wins; returns null when there is
	 * none.
	 */
	private String findAward(ArrayList<Object> content) {
		String award = null;
		for (Object contentObject : content) {
			if (contentObject.getClass().isAssignableFrom(AwardVO.class)) {
				AwardVO awardVO = (AwardVO) contentObject;
				award = awardVO.label;
			}
		}
		return award;
	}

	/**
	 * When auto-scroll was requested, waits through layout passes of the recycler until the
	 * fragment manager holds at least two fragments and all of them are resumed, then fires the
	 * slideshow scroll once.
	 */
	private void listenOnLayout() {
		if (this.mAutoScroll) {
			new RedGlobalLayoutListener(this.mRecyclerContainer) {
				@Override
				public void onGlobalLayout() {
					List<Fragment> fragments = getSupportFragmentManager().getFragments();

					// Fewer than two fragments means the bar and content are not both added yet;
					// the listener stays armed for the next layout pass.
					if (fragments.size() < 2) {
						return;
					}

					// Every fragment must be resumed; a single one that is not keeps result false
					// and the check repeats on a later pass.
					boolean result = true;
					for (Fragment f : fragments) {
						result = f.isResumed() && result;
					}

					if (result) {
						// Posting after 250 ms lets the resumed fragments settle before
						// onEvent(SlideshowAttentionClick) scrolls the list.
						final Handler handler = new Handler(getMainLooper());

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new EventContent.SlideshowAttentionClick());
							}
						}, 250L);

						// Removing the listener here keeps the scroll from firing again on later
						// layouts.
						dismissListener();
					}
				}
			};
		}
	}

	/**
	 * Toggles the bookmark for the current item: if the database has no entry for this id and type
	 * a new one is built from the bookmark fields and added, otherwise the existing entry is
	 * deleted; a toast reports which happened.
	 */
	public void onEvent(EventBar.OnBookmark event) {
		if (mBookmarkType != LinkType.NONE) {
			BookmarksDbOpenHelper db = new BookmarksDbOpenHelper(this);

			BookmarkItemVO vo = db.getBookmark(mBookmarkId, mBookmarkType);
			if (vo == null) {
				vo = new BookmarkItemVO();
				vo.id = mBookmarkId;
				vo.imageId = mBookmarkImageId;
				vo.linkType = mBookmarkType;
				vo.label = mBookmarkLabel;
				vo.sublabel = mBookmarkSublabel;
				vo.internDrawable = mBookmarkInternDrawable;

				db.addBookmark(vo);
				Toast.makeText(this, R.string.bookmark_add, Toast.LENGTH_SHORT).show();
			} else {
				db.deleteBookmark(vo);
				Toast.makeText(this, R.string.bookmark_delete, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the system chooser with a plain text share whose subject is the title and whose text
	 * is the type's share string formatted with the link; types other than pin, product, project
	 * or concept leave shareTextId at -1 and nothing is sent.
	 */
	public void onEvent(EventBar.OnShare event) {
		if (mShareType != LinkType.NONE) {
			final String intentTitle = getResources().getString(R.string.share_title);
			int shareTextId = -1;

			switch (mShareType) {
				case PIN_DETAILS:
					shareTextId = R.string.share_text_pindetails;
					break;

				case PRODUCT_PD:
					shareTextId = R.string.share_text_product;
					break;

				case PROJECT_CD:
					shareTextId = R.string.share_text_project;
					break;

				case CONCEPT_DC:
					shareTextId = R.string.share_text_concept;
					break;

				default:
					break;
			}

			if (shareTextId >= 0) {
				final String shareText = String.format(getResources().getString(shareTextId), mShareLink);

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, intentTitle));
			}

		}
	}

	/**
	 * The bar's close button goes through onBackPressed, so it behaves like the back key.
	 */
	public void onEvent(EventBar.OnClose event) {
		onBackPressed();
	}

	/**
	 * Scrolls the content list down by two thirds of the display height, e.g. a height of 1920
	 * gives (int) (1920 * 0.66) = 1267 pixels.
	 */
	public void onEvent(EventContent.SlideshowAttentionClick event) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;

		mRecyclerContainer.smoothScrollBy(0, (int) (height * 0.66f));
	}
}
