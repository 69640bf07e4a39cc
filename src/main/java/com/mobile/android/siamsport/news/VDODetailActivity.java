/*
 * Shows one video news item, passed in as two serialized maps, with a banner ad, a toolbar title,
 * the topic, the category, a relative time, the detail text, a logo and a thumbnail. onCreate
 * unpacks the intent extras "newsdata" and "menudata", decodes the two placeholder bitmaps, sets
 * up the tracker and AQuery, and only then calls init, because init reads all of them. init fills
 * the views and wires the thumbnail and play button to onClick only when the item has a clip.
 * onClick picks a YouTube or Brightcove player from the clip URL. Analytics run alongside: a
 * Google Analytics screen view and a Countly event from init, a Google Analytics event on each
 * play tap, and comScore foreground calls in the lifecycle methods.
 */
package com.mobile.android.siamsport.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.comscore.analytics.comScore;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.SerializerObject;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class VDODetailActivity extends AppCompatActivity implements View.OnClickListener {
	private AQuery aq;
	private Bundle extras;
	private Toolbar toolbar;
	private HashMap<String, Object> newsdata;
	private HashMap<String, Object> menudata;
	/**
	 * These are static, so they are shared by every instance; each is overwritten just before a
	 * Picasso load with the size of that load's placeholder bitmap.
	 */
	private static int width_template = 0;
	private static int height_template = 0;
	private String img_url = "", currentPage, tracker_key;
	/**
	 * Decoded only so their pixel sizes can be read as resize targets.
	 */
	private Bitmap thumb_Icon= null,thumb_newsImage= null;
	private Tracker mTracker;
	private HashMap<String, String> segmentation;
	private PublisherAdRequest adRequest;
	private PublisherAdView mAdView;
	private String eventKey="View";

	/**
	 * Creates the tracker on first call and returns the same one afterwards; synchronized so two
	 * callers racing on first use still share one instance.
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
		// mAdView is assigned in init; destroying it releases the ad view before the activity goes
		// away.
		mAdView.destroy();
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vdodetail);

		comScore.setAppContext(this.getApplicationContext());

		segmentation = new HashMap<>();
		// Used as the segmentation key when setTracker records the Countly event.
		currentPage = getString(R.string.com_mobile_android_siamsport_news_VDODetailActivity);
		Countly.sharedInstance().init(this, "http://stats-cloud.example",
				getString(R.string.thaimobile_stat_api_key));

		extras = getIntent().getExtras();
		// Both extras must be byte arrays holding serialized HashMaps; any other object makes the
		// cast fail.
		newsdata = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[]) extras.get("newsdata"));
		menudata = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[]) extras.get("menudata"));
		thumb_newsImage = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb_big);
		thumb_Icon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_setting);
		mTracker =	getDefaultTracker();
		aq = new AQuery(this);
		
		// Runs last because it reads newsdata, menudata, aq, the placeholder bitmaps and mTracker.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		comScore.getCore().setCurrentActivityName(this.getClass().getSimpleName());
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
	
	private void init() {
		mAdView = (PublisherAdView) aq.id(R.id.viewvdodetail_banner_frame).getView();
		adRequest = new PublisherAdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		toolbar = (Toolbar)aq.id(R.id.viewvdodetail_toolbar).getView();
		// The stored language "th" picks title_th; any other value falls back to title_en.
		if(AppSharedPreferences.getInstance(this).getLanguage().equalsIgnoreCase("th")) {
			toolbar.setTitle(String.valueOf(menudata.get("title_th")));
		}else {
			toolbar.setTitle(String.valueOf(menudata.get("title_en")));
		}
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		aq.id(R.id.viewvdodetail_text_title).text(Global.convertHtmlEntity2Text(String.valueOf(newsdata.get("topic"))));

		// String.valueOf turns a missing key into "null", so checking for both "" and "null"
		// treats absent and blank values alike; the fallback always uses the Thai menu title.
		if(!String.valueOf(newsdata.get("subcategory_name")).trim().equalsIgnoreCase("") && !String.valueOf(newsdata.get("subcategory_name")).trim().equalsIgnoreCase("null")) {
			aq.id(R.id.viewvdodetail_text_category).text(String.valueOf(newsdata.get("subcategory_name")));
		}else {
			aq.id(R.id.viewvdodetail_text_category).text(String.valueOf(menudata.get("title_th")));
		}

		// With no time the view is emptied and set to GONE, so it takes no layout space.
		if(!String.valueOf(newsdata.get("time")).trim().equalsIgnoreCase("null") && !String.valueOf(newsdata.get("time")).trim().equalsIgnoreCase("")) {
			aq.id(R.id.viewvdodetail_text_time).text(Global.convertDateTime2TimeAgoFormat(String.valueOf(newsdata.get("time"))));
			aq.id(R.id.viewvdodetail_text_time).getTextView().setVisibility(View.VISIBLE);
		}else {
			aq.id(R.id.viewvdodetail_text_time).text("");
			aq.id(R.id.viewvdodetail_text_time).getTextView().setVisibility(View.GONE);
		}

		aq.id(R.id.viewvdodetail_text_detail).text(String.valueOf(newsdata.get("detail")));
		
		// Without a usable icon the logo view keeps whatever the layout gives it.
		if(menudata.containsKey("icon") && !String.valueOf(menudata.get("icon")).trim().equalsIgnoreCase("") && !String.valueOf(menudata.get("icon")).trim().equalsIgnoreCase("null")) {
			img_url = String.valueOf(menudata.get("icon"));
			// For example, a 96x96 icon_setting bitmap makes Picasso resize and center-crop the
			// remote logo to 96x96.
			width_template = thumb_Icon.getWidth();
			height_template = thumb_Icon.getHeight();
			Picasso.with(this)
			.load(img_url)
			.resize(width_template, height_template)
			.centerCrop()
			.placeholder(R.mipmap.icon_setting)
			.error(R.mipmap.icon_setting)
			.into((ImageView)aq.id(R.id.viewvdodetail_img_logo).getView());
		}
		
		if(newsdata.containsKey("pic") && !String.valueOf(newsdata.get("pic")).trim().equalsIgnoreCase("") && !String.valueOf(newsdata.get("pic")).trim().equalsIgnoreCase("null")) {
			// pic is expected to be a nested map whose "original" entry holds the full image URL.
			HashMap<String, Object> picObj = (HashMap<String, Object>)newsdata.get("pic");
			img_url = String.valueOf(picObj.get("original"));
			width_template = thumb_newsImage.getWidth();
			height_template = thumb_newsImage.getHeight();
			Picasso.with(this)
			.load(img_url)
			.resize(width_template, height_template)
			.centerCrop()
			.placeholder(R.mipmap.thumb_big)
			.error(R.mipmap.thumb_big)
			.into((ImageView)aq.id(R.id.viewvdodetail_cardview_img).getView());
		}
		
		// Unlike the checks above, this one does not trim; listeners are attached only here, so
		// onClick never fires for items without clips.
		if(newsdata.containsKey("clips") && !String.valueOf(newsdata.get("clips")).equalsIgnoreCase("") && !String.valueOf(newsdata.get("clips")).equalsIgnoreCase("null")) {
			aq.id(R.id.viewvdodetail_cardview_img).clicked(this);
			aq.id(R.id.viewvdodetail_cardview_btn_play).clicked(this);
		}
		
		// The key has the form "<page name>:<topic>" and serves as both the screen name and the
		// Countly segmentation value.
		tracker_key = getString(R.string.com_mobile_android_siamsport_news_VDODetailActivity)+":"+newsdata.get("topic");
		setTracker(tracker_key);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.newsdetail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the home and share items, which are fully handled here.
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;

			case R.id.action_shared:
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, Global.convertHtmlEntity2Text(String.valueOf(newsdata.get("topic"))));
				// The link is trimmed so stray whitespace from the feed does not reach the
				// receiving app.
				shareIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(newsdata.get("url")).trim());
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewvdodetail_cardview_img:
		case R.id.viewvdodetail_cardview_btn_play:
			// The item id is sent as the event value, so "id" must be an integer string; otherwise
			// parseInt throws NumberFormatException before the player opens.
			setTrackEvent(getString(R.string.ga_category_002),getString(R.string.ga_action_001),  Global.convertHtmlEntity2Text(String.valueOf(newsdata.get("topic"))), Integer.parseInt(String.valueOf(newsdata.get("id"))));
				// YouTube links go to the in-app player; every other clip URL is handed to the
				// Brightcove player.
				if(Global.isYoutubeURL(String.valueOf(newsdata.get("clips")))) {
					Global.openVDOPlayer(this, newsdata);
				}else {
					Global.openBrightcoveVideo(this, newsdata);
				}
			break;
		}
		
	}

	private void setTracker(String ga_keyword) {
		if (mTracker != null) {
			mTracker.setScreenName(ga_keyword);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			// The same segmentation map is reused, and the entry under currentPage is replaced on
			// each call before a count of 1 is recorded.
			segmentation.put(currentPage, ga_keyword);
			Countly.sharedInstance().recordEvent(eventKey, segmentation, 1);
		}
	}
	
	/**
	 * The caller's position becomes the Google Analytics event value.
	 */
	private void setTrackEvent(String category, String action, String label, int position) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(action)
			.setLabel(label)
			.setValue(position)
			.build());
		}
	}
}
