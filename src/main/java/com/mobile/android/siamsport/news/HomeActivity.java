/*
 * Hosts the app's main screen: a navigation drawer built from menu JSON stored in shared
 * preferences, a content frame that shows one view per menu row, and an interstitial ad. onCreate
 * sets up analytics and the ad. It then calls init, which wires the toolbar and drawer toggle and
 * calls settingupMenu. That method builds a flat list of category headers and rows, appends a
 * final settings row, and shows the preselected row. onMenuClick and onCountClickListener both
 * pass through adsCount, which requests a new interstitial when a persisted counter reaches its
 * limit, and a loaded ad shows itself. Each row's view is built once and kept in view_caching,
 * keyed by its Thai title, while screen views are reported to Google Analytics, Countly and
 * comScore together in setTracker.
 */
package com.mobile.android.siamsport.news;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.comscore.analytics.comScore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobile.android.siamsport.news.adapter.MenuAdapter;
import com.mobile.android.siamsport.news.json.JSONParser;
import com.mobile.android.siamsport.news.model.MenuCategory;
import com.mobile.android.siamsport.news.model.MenuRowItem;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.view.AlertDialog;
import com.mobile.android.siamsport.news.view.ViewSelected;
import com.mobile.android.siamsport.news.view.ViewSetting;
import com.mobile.android.siamsport.news.view.listener.OnViewFeedListener;
import com.mobile.android.siamsport.news.view.listener.OnViewSettingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.api.Countly;

import org.json.JSONException;

/**
 * Implements the listener interfaces so the menu adapter, feed views, alert dialogs and settings
 * view can all call back into this activity.
 */
@SuppressWarnings("unchecked")
public class HomeActivity extends AppCompatActivity implements
		MenuAdapter.OnMenuListener, OnViewFeedListener,
		AlertDialog.AlertDialogListener, OnViewSettingListener {

	private Tracker mTracker;
	/**
	 * Time in milliseconds of the last back press; being static, it keeps its value across
	 * instances of this activity in the same process.
	 */
	private static long back_pressed;
	private DrawerLayout home_menu_drawer_layout;
	private ListView home_left_menu_drawer;
	private AQuery aq;
	private List<Object> menuList = null;
	private ActionBarDrawerToggle mDrawerToggle;
	private MenuAdapter adapter;
	private boolean LOGGER = false;
	private boolean first_time = true;
	/**
	 * Set to true in onCreate; this class never sets it back to false.
	 */
	static boolean isRunning = false;
	/**
	 * Flat index, headers included, of the row currently shown in the content frame.
	 */
	private int mAvtiveMenuSelected = 0;

	private JSONParser json;
	private HashMap<String, Object> result;
	private HashMap<String, String> segmentation;
	private String currentPage;
	private String title = "";
	private String title_en = "";
	/**
	 * Flat index of the row to show at startup; zero also means "not chosen yet", which works
	 * because index 0 is always a category header once any category exists.
	 */
	private int menu_selected_index = 0;

	private PublisherInterstitialAd interstitial;
	private PublisherAdRequest adRequest;

	private String mTitle = "";
	private HashMap<String, Object> menuConfig = null;
	private List<HashMap<String, Object>> menuListObj = null;
	/**
	 * Maps a row's Thai title to the view built for it and is created lazily; two rows with the
	 * same Thai title would share one view.
	 */
	private HashMap<String, Object> view_caching = null;
	private Dialog dialog = null;
	
	private String eventKey = "View";

	/**
	 * Creates a single tracker on first use; synchronized so two concurrent first calls cannot
	 * build two trackers.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the previous one finishes the activity, otherwise a
		// toast is shown. back_pressed is updated in both branches, so presses at t=0 and t=1500
		// exit, while presses at t=0 and t=2500 only show the toast twice.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		} else {
			Toast.makeText(getBaseContext(),
					getString(R.string.alert_backpress), Toast.LENGTH_SHORT)
					.show();
		}
		back_pressed = System.currentTimeMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// ////// COMSCORE ///////
		comScore.setAppContext(this.getApplicationContext());
		// ////// COMSCORE ///////
		segmentation = new HashMap<>();

		// Used as the segmentation key for Countly and the label name for comScore in setTracker.
		currentPage = getString(R.string.com_mobile_android_siamsport_news_HomeActivity);
		// COUNTLY SDK
		Countly.sharedInstance().init(this, "http://stats.example",
				getString(R.string.thaimobile_stat_api_key));
		// Must exist before setProgressbarVisibility and init, which both look views up through
		// it.
		aq = new AQuery(this);
		isRunning = true;
		// Read before init, which opens the drawer on a first launch and then stores false.
		first_time = AppSharedPreferences.getInstance(this).getFirstTime();

		setProgressbarVisibility(false);
		// The ad click counter restarts from zero each time the activity is created.
		AppSharedPreferences.getInstance(HomeActivity.this).setADSCount(0);

		mTracker = getDefaultTracker();

		// Create the interstitial.
		interstitial = new PublisherInterstitialAd(this);
		interstitial.setAdUnitId(AppSharedPreferences.getInstance(this)
				.getAppAdsInterstitialId());
		// The interstitial shows once its ad has loaded.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the ad as soon as any load completes, so each successful
				// requestNewInterstitial ends in a shown ad.
				interstitial.show();
			}
		});
		// Requesting here means an interstitial can also appear right at launch.
		requestNewInterstitial();

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.getCore().setCurrentActivityName(getClass().getSimpleName());
		comScore.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	protected void onStart() {
		super.onStart();
		comScore.start();
	}

	/**
	 * Finds the drawer views, installs the toolbar as the action bar, pads it by the status bar
	 * height, attaches the drawer toggle, then builds the menu.
	 */
	private void init() {
		home_left_menu_drawer = (ListView) aq.id(R.id.home_left_menu_drawer)
				.getView();
		home_left_menu_drawer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		home_menu_drawer_layout = (DrawerLayout) aq.id(
				R.id.home_menu_drawer_layout).getView();
		home_menu_drawer_layout.setDrawerShadow(R.mipmap.drawer_shadow,
				GravityCompat.START);

		setSupportActionBar((Toolbar) aq.id(R.id.toolbar).getView());
		getSupportActionBar().setTitle(R.string.app_name);
		((Toolbar) aq.id(R.id.toolbar).getView()).setTitleTextColor(Color.WHITE);
		((Toolbar) aq.id(R.id.toolbar).getView())
				.setSubtitleTextColor(Color.WHITE);

		((Toolbar) aq.id(R.id.toolbar).getView()).setPadding(0, Global.getStatusBarHeight(this), 0, 0);

		// On close the toggle restores the selected row's title from mTitle; on open it shows the
		// app name.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		home_menu_drawer_layout, /* DrawerLayout object */
		(Toolbar) aq.id(R.id.toolbar).getView(), R.string.drawer_open, /*
																		 * "open
																		 * drawer"
																		 * description
																		 */
		R.string.drawer_close /* "close drawer" description */
		) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				syncState();
				getSupportActionBar().setTitle(mTitle);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
				syncState();
				getSupportActionBar().setTitle(R.string.app_name);
			}
		};

		home_menu_drawer_layout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// Runs after the toolbar is installed, because settingupMenu sets the action bar title.
		settingupMenu();

		// Show openning Menu on first time
		if (first_time) {
			home_menu_drawer_layout.openDrawer(home_left_menu_drawer);
			AppSharedPreferences.getInstance(this).setFirstTime(false);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's restored open or closed state.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	/**
	 * Parses the stored menu JSON, whose "category" list holds entries with title_th, title_en and
	 * a "subcategory" list of rows.
	 */
	private void settingupMenu() {
		// Create Menu
		String menu = AppSharedPreferences.getInstance(this).getAppMenuData();

		try {
			json = new JSONParser(menu);
			menuConfig = json.convertJson2HashMap();
			menuListObj = (List<HashMap<String, Object>>) menuConfig
					.get("category");

			if (menuListObj != null && menuListObj.size() > 0) {
				menuList = new ArrayList<Object>();
				for (int i = 0; i < menuListObj.size(); i++) {
					HashMap<String, Object> category = menuListObj.get(i);
					menuList.add(new MenuCategory(String.valueOf(category.get("title_th")), String.valueOf(category.get("title_en"))));

					String catTitle = String.valueOf(category.get("title_th"));
					String catTitle_en = String.valueOf(category.get("title_en"));
					List<HashMap<String, Object>> subcategoryList = (List<HashMap<String, Object>>) category.get("subcategory");

					// The flat list holds each category header followed by its rows. A row marked
					// "selected" = "true" records its flat index, and the last such row wins; with
					// none marked, the first row is used. For example, with headers A and B of two
					// rows each, the second row of B is index 5.
					for (int j = 0; j < subcategoryList.size(); j++) {
						HashMap<String, Object> obj = subcategoryList.get(j);
						// Saves each row's own JSON under its Thai title; setContentFrame reads it
						// back by that same key.
						AppSharedPreferences.getInstance(HomeActivity.this).setObjectbyKey(String.valueOf(obj.get("title_th")), JSONParser.convertData2JSON(obj));

						menuList.add(new MenuRowItem(String.valueOf(obj.get("title_th")),
								String.valueOf(obj.get("title_en")), String.valueOf(obj.get("icon")),
								catTitle, catTitle_en));

						if (menu_selected_index == 0 || String.valueOf(obj.get("selected"))
								.equalsIgnoreCase("true")) {
							menu_selected_index = menuList.size() - 1;
						}

					}
				}
			}

			// The settings header and row always come last, and setContentFrame recognises the
			// settings row only by its being the final index.
			menuList.add(new MenuCategory(getString(R.string.category_007),getString(R.string.category_007_en)));
			menuList.add(new MenuRowItem(
					getString(R.string.menu_007_001),
					getString(R.string.menu_007_001_en),
					getString(R.string.menu_007_icon),
					getString(R.string.category_007),
					getString(R.string.category_007_en)));
			
			adapter = new MenuAdapter(this, menuList, home_left_menu_drawer,this);
			adapter.setSelected(menu_selected_index);

			// Casting works when the config holds at least one row, since menu_selected_index is
			// only ever set to a row's index.
			setActionbartitle((MenuRowItem) menuList.get(menu_selected_index));
			// A null menu skips the analytics event, so the startup selection records only a
			// screen view.
			setContentFrame(menu_selected_index, null);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps both titles so onSwitchLanguage can retitle without the row; language "th" picks the
	 * Thai title and any other value the English one.
	 */
	private void setActionbartitle(MenuRowItem item) {
		this.title = item.mTitle;
		this.title_en = item.mTitle_en;

		if(AppSharedPreferences.getInstance(HomeActivity.this).getLanguage().equalsIgnoreCase("th")){
			mTitle = item.mTitle;
		} else {
			mTitle = item.mTitle_en;
		}
		
		getSupportActionBar().setTitle(mTitle);
	}

	private void setContentFrame(int position, Object menu) {
		mAvtiveMenuSelected = position;

		MenuRowItem rowItem = (MenuRowItem) menuList.get(mAvtiveMenuSelected);
		try {
			
			// Setting Google Analytics Event Tracker
			if(menu != null){
				if(AppSharedPreferences.getInstance(HomeActivity.this).getLanguage().equalsIgnoreCase("th")){
					setTrackEvent(getString(R.string.ga_category_001),getString(R.string.ga_action_001), ((MenuRowItem) menu).mTitle,position);
				} else {
					setTrackEvent(getString(R.string.ga_category_001),getString(R.string.ga_action_001), ((MenuRowItem) menu).mTitle_en,position);
				}
			}
			
			// The settings view is rebuilt on every visit, tracked as "Setting", and never cached.
			if(position == (menuList.size()-1)){
				setTracker("Setting");
				
				try {
					((FrameLayout) aq.id(R.id.home_content_frame).getView()).removeAllViews();
				} catch (Exception e) {
				}
				
				getSupportActionBar().setElevation(Global.ELEVATION);
				((FrameLayout) aq.id(R.id.home_content_frame).getView()).addView(new ViewSetting(HomeActivity.this, this));
			} else {
				// Other rows reload the config that settingupMenu saved under the row's Thai
				// title.
				JSONParser json = new JSONParser(AppSharedPreferences.getInstance(HomeActivity.this).getObjectbyKey(rowItem.mTitle));
				HashMap<String, Object> obj = json.convertJson2HashMap();
	
				setTracker(String.valueOf(obj.get("ga_keyword")));
	
				if (view_caching == null) {
					view_caching = new HashMap<>();
				}
	
				try {
					((FrameLayout) aq.id(R.id.home_content_frame).getView()).removeAllViews();
				} catch (Exception e) {
				}
	
				// Rows without a "spinner" key get the standard elevation back if it was zero; a
				// spinner row drops elevation to zero only when its view is already cached.
				if(getSupportActionBar().getElevation() == 0 && !obj.containsKey("spinner")){
					getSupportActionBar().setElevation(Global.ELEVATION);
				} else if (obj.containsKey("spinner") && view_caching.containsKey(rowItem.mTitle)){
					getSupportActionBar().setElevation(0);
				}
				
				// The view is built by ViewSelected on the first visit only, and later visits
				// reattach the same instance with its state. A null result is cached as well, and
				// then nothing is added.
				if (!view_caching.containsKey(rowItem.mTitle)) {
					view_caching.put(rowItem.mTitle, ViewSelected.getView(this, obj, this));
				}
	
				try {
					if (view_caching.get(rowItem.mTitle) != null) {
						((FrameLayout) aq.id(R.id.home_content_frame).getView()).addView((View)view_caching.get(rowItem.mTitle));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set progressbar
	 * 
	 * @param visibility
	 */
	private void setProgressbarVisibility(boolean visibility) {
		if (visibility) {
			aq.id(R.id.home_content_progressbar)
					.visibility(View.VISIBLE);
		} else {
			aq.id(R.id.home_content_progressbar)
					.visibility(View.GONE);
		}
	}

	@Override
	public void onMenuClick(int position, Object menu) {		
		// Order: retitle, check the row, close the drawer, count toward the ad, then swap the
		// content.
		setActionbartitle((MenuRowItem) menu);
		
		home_left_menu_drawer.setSelection(position);
		home_left_menu_drawer.setItemChecked(position, true);
		home_menu_drawer_layout.closeDrawer(home_left_menu_drawer);

		// Interstitial Advertisement
		adsCount();
		
		setContentFrame(position, menu);
	}

	
	private void showAlertDialog(String message) {
		dialog = Global.showAlertDialog(this, message, this);
		dialog.show();
	}
	
	@Override
	public void onAlertClick() {
		if(dialog != null){
			dialog.dismiss();
		}
		dialog = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setProgressVisibility(boolean enable) {
		setProgressbarVisibility(enable);
	}

	@Override
	public void showMessageDialog(String message) {
		showAlertDialog(message);
	}

	@Override
	public void onCountClickListener() {
		adsCount();
	}

	/**
	 * Increments the persisted counter and acts only when it exactly equals the limit; with a
	 * limit of 5, the fifth call requests an ad and resets the count to 0.
	 */
	public void adsCount() {
		AppSharedPreferences.getInstance(HomeActivity.this).incrADSCount();

		int count = AppSharedPreferences.getInstance(HomeActivity.this).getADSCount();
		if (count == AppSharedPreferences.getInstance(HomeActivity.this).getADSCountLimit()) {
			requestNewInterstitial();
			AppSharedPreferences.getInstance(HomeActivity.this).setADSCount(0);
		}
	}

	private void requestNewInterstitial() {
		// Builds a fresh request for every load; the listener set in onCreate shows the result.
		adRequest = new PublisherAdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	/**
	 * Tracking screen view
	 * 
	 * @param ga_keyword
	 */
	private void setTracker(String ga_keyword) {

		// The shared segmentation map is reused, and its currentPage key is overwritten, so each
		// Countly event carries only the latest keyword.
		if (mTracker != null) {
			mTracker.setScreenName(ga_keyword);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			// Register View with Countly
			segmentation.put(currentPage, ga_keyword);
			Countly.sharedInstance().recordEvent(eventKey , segmentation, 1);

			// ComScore Tagging
			comScore.setLabel(currentPage, ga_keyword);
		}
	}

	/**
	 * Tracking menu selection event
	 */
	private void setTrackEvent(String category, String action, String label, int position){
		// The event value is the flat drawer position, which counts header entries too.
		if(mTracker != null){
			mTracker.send(new HitBuilders.EventBuilder()
	        .setCategory(category)
	        .setAction(action)
	        .setLabel(label)
	        .setValue(position)
	        .build());
		}
	}
	
	@Override
	public void onSwitchLanguage() {
		// Uses the titles saved by setActionbartitle and asks the adapter to redraw its rows in
		// the new language.
		if(AppSharedPreferences.getInstance(this).getLanguage().equalsIgnoreCase("th")){
			mTitle = title;		
		} else {
			mTitle = title_en;
		}
		
		getSupportActionBar().setTitle(mTitle);		
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onSettingShowAlertDialog(String message) {
		showAlertDialog(message);
	}

}
