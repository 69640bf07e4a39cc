/*
 * Displays one news item handed over as two serialized maps from the calling screen. onCreate
 * deserializes the news and menu maps, and init fills the text, category, icon and picture views
 * and sets up the ad banner and the "more" button, which records an analytics event before opening
 * the item's link. The toolbar starts hidden and slides in on scrolling. Once the scroll view is
 * back at 0,0 the toolbar slides out after a delay, and runnable_toolbar holds that pending hide
 * so a later scroll can cancel it. Screen views go to Google Analytics and Countly through
 * setTracker, and comScore hears of foreground changes in onResume and onPause.
 */
package com.mobile.android.siamsport.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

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

public class NewsDetailActivity extends AppCompatActivity {

    private PublisherAdView mAdView;
    private PublisherAdRequest adRequest;
    private AQuery aq ;
    private Bundle extras;
    /**
     * News fields read by this screen: topic, subcategory_name, sport-th, sportsub-th, time,
     * description, detail, pic (itself a map holding "original"), link, id and url.
     */
    private HashMap<String, Object> newsdata;
    /**
     * Menu fields read here: title_th, title_en and icon.
     */
    private HashMap<String, Object> menudata;
    /**
     * Reused: holds the icon URL first, then is overwritten with the picture URL.
     */
    private String img_url = "";
    /**
     * Both bitmaps are decoded only so their width and height can serve as the Picasso resize
     * target.
     */
    private Bitmap thumb_Icon = null;
    private Bitmap thumb_newsImage = null;
    /**
     * Static, so shared by every instance; each is set right before the load that uses it.
     */
    private static int width_template = 0;
    private static int height_template = 0;
    private Toolbar toolbar;
    /**
     * The hide task waiting on mHideHandler, or null when none is pending; each hide task clears
     * it when it runs.
     */
    private Runnable runnable_toolbar;
    /**
     * True once a scroll has shown the toolbar; it drives the two branches of the scroll listener.
     */
    private boolean toolbar_visibility = false;

    //  Google analytics
    private Tracker mTracker;
    private String tracker_key;
    private HashMap<String, String> segmentation;
    private String currentPage;
    private String eventKey = "View";

    /**
     * Initialize screen tracking
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily on the first call; synchronized so two callers cannot each build a
        // tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    @Override
    public void onDestroy() {
        // mAdView is assigned in init, which onCreate runs, so it is set by the time the activity
        // is destroyed.
        mAdView.destroy();
        super.onDestroy();
    }

    /**
     * Handle onBackPresed event
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);

        comScore.setAppContext(this.getApplicationContext());

        segmentation = new HashMap<>();
        currentPage = getString(R.string.com_mobile_android_siamsport_news_NewsDetailActivity);
        // Countly must be initialised here, because init ends with setTracker, which records a
        // Countly event.
        Countly.sharedInstance().init(this, "http://stats.example", getString(R.string.thaimobile_stat_api_key));

        //  News and menu data are passed in serialized form by the calling activity
        extras = getIntent().getExtras();
        // The extras must carry "newsdata" and "menudata" as serialized HashMaps; the casts assume
        // that shape.
        newsdata = (HashMap<String, Object>) SerializerObject.deserializeObject ((byte[]) extras.get("newsdata"));
        menudata = (HashMap<String, Object>) SerializerObject.deserializeObject ((byte[]) extras.get("menudata"));

        // Decoded before init because init reads their sizes when it loads the images.
        thumb_newsImage= BitmapFactory.decodeResource (getResources (), R.mipmap.thumb_big);
        thumb_Icon = BitmapFactory.decodeResource (getResources (), R.mipmap.icon_setting);

        // Must come before init: setTracker at the end of init sends nothing while mTracker is
        // null.
        mTracker = getDefaultTracker();
        aq = new AQuery(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //  Set the current activity for the page view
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

        //  Start the comscore activities
        comScore.start();
    }

    private void init()
    {
        //  DFP Ads Configuration
        mAdView = (PublisherAdView) aq.id(R.id.viewnewsdetail_banner_frame).getView();
        adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //  Action Tool bar configuration
        toolbar = (Toolbar) aq.id(R.id.viewnewsdetail_toolbar).getView();

        // Only the language "th" (any case) picks title_th; any other stored language falls back
        // to title_en.
        if(AppSharedPreferences.getInstance(this).getLanguage().equalsIgnoreCase("th")) {
            toolbar.setTitle(String.valueOf(menudata.get("title_th")));
        }
        else
            toolbar.setTitle(String.valueOf(menudata.get("title_en")));

        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar starts INVISIBLE; onToolbarShow switches it to VISIBLE the first time it
        // slides in.
        toolbar.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        runnable_toolbar = new Runnable() {
            @Override
            public void run() {
                onToolbarHide();
                runnable_toolbar = null;
            }
        };
        // Posting defers the first hide to a later main-loop message instead of running it during
        // onCreate, so onToolbarHide reads the toolbar height later.
        mHideHandler.post(runnable_toolbar);



        //  Paste all the required value to the dashboard here
        aq.id(R.id.viewnewsdetail_text_title).text(Global.convertHtmlEntity2Text(
                String.valueOf(newsdata.get("topic"))));

        // String.valueOf turns a missing key or null value into "null", so each test rejects
        // absent, null and blank fields alike. Priority: subcategory_name, else sport-th with an
        // optional sportsub-th, else the category view is hidden. Example: sport-th "Football" and
        // sportsub-th " League " give "Football League".
        if(!String.valueOf(newsdata.get("subcategory_name")).trim().equalsIgnoreCase("null") && !String.valueOf(newsdata.get("subcategory_name")).trim().equalsIgnoreCase("")){
            aq.id(R.id.viewnewsdetail_text_category).visibility(View.VISIBLE);
            aq.id(R.id.viewnewsdetail_text_category).text(String.valueOf(newsdata.get("subcategory_name")));
        }else if(!String.valueOf(newsdata.get("sport-th")).trim().equalsIgnoreCase("null") && !String.valueOf(newsdata.get("sport-th")).trim().equalsIgnoreCase("")){
            StringBuffer categoryText = new StringBuffer();
            categoryText.append(String.valueOf(newsdata.get("sport-th")));
            categoryText.append(!String.valueOf(newsdata.get("sportsub-th")).trim().equalsIgnoreCase("null") && !String.valueOf(newsdata.get("sportsub-th")).trim().equalsIgnoreCase("") ?
                            " " + String.valueOf(newsdata.get("sportsub-th")).trim() : "");
            aq.id(R.id.viewnewsdetail_text_category).visibility(View.VISIBLE);
            aq.id(R.id.viewnewsdetail_text_category).text(categoryText.toString());
        }else{
            aq.id(R.id.viewnewsdetail_text_category).visibility(View.GONE);
        }

        // The raw time string is turned into relative "ago" text by Global.
        aq.id(R.id.viewnewsdetail_text_time).text(
                Global.convertDateTime2TimeAgoFormat(String.valueOf(newsdata.get("time"))));
        aq.id(R.id.viewnewsdetail_text_description).text(String.valueOf(newsdata.get("description")));
        aq.id(R.id.viewnewsdetail_text_detail).text(String.valueOf(newsdata.get("detail")));

        // The icon loads only when the key holds a non-blank, non-"null" value; otherwise the icon
        // view is left as the layout defines it.
        if(menudata.containsKey("icon") && !String.valueOf(menudata.get("icon")).trim().equalsIgnoreCase("") && !String.valueOf(menudata.get("icon")).trim().equalsIgnoreCase("null")){
            img_url = String.valueOf(menudata.get("icon"));
            width_template = thumb_Icon.getWidth();
            height_template =thumb_Icon.getHeight();

            // Resizes to the placeholder's pixel size and centre-crops to fill that box exactly;
            // the same placeholder also shows on failure.
            Picasso.with(this)
                    .load(img_url)
                    .resize(width_template, height_template)
                    .centerCrop()
                    .placeholder(R.mipmap.icon_setting)
                    .error(R.mipmap.icon_setting)
                    .into(((ImageView)(aq.id(R.id.viewnewsdetail_img_logo).getView())));
        }

        // Set picture of the newsdetail
        if(newsdata.containsKey("pic") && !String.valueOf(newsdata.get("pic")).trim().equalsIgnoreCase("") && !String.valueOf(newsdata.get("pic")).trim().equalsIgnoreCase("null")){

            // The check above only rules out an absent, null or blank "pic"; the value is then
            // cast to a nested map, and its "original" entry is the URL.
            img_url  = String.valueOf(((HashMap<String, Object>)newsdata.get("pic")).get("original"));

            width_template = thumb_newsImage.getWidth();
            height_template =thumb_newsImage.getHeight();

            Picasso.with(this)
                    .load(img_url)
                    .resize(width_template, height_template)
                    .centerCrop()
                    .placeholder(R.mipmap.thumb_big)
                    .error(R.mipmap.thumb_big)
                    .into(((ImageView)(aq.id(R.id.viewnewsdetail_cardview_img).getView())));
        }

        //  Check if there is the link
        if(newsdata.containsKey("link") && !String.valueOf(newsdata.get("link")).trim().equalsIgnoreCase("null")){
            // Only the "null" text is rejected here, so a blank link still shows the button.
            aq.id(R.id.viewnewsdetail_btn_more).visibility(View.VISIBLE);
            aq.id(R.id.viewnewsdetail_btn_more).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The event value is the news id parsed as an int; a non-numeric id throws
                    // NumberFormatException inside this click handler.
                    setTrackEvent(getString(R.string.ga_category_003),
                            getString(R.string.ga_action_001),
                            Global.convertHtmlEntity2Text(String.valueOf(newsdata.get("topic"))),
                            Integer.parseInt(String.valueOf(newsdata.get("id"))));

                    Global.openWebBrowser(NewsDetailActivity.this,String.valueOf(newsdata.get("link")));
                }
            });
        }else{
            aq.id(R.id.viewnewsdetail_btn_more).visibility(View.GONE);
        }


        //===== Bounding the tool bar handle =======
        ScrollView scrollview = (ScrollView)(aq.id(R.id.viewnewsdetail_scrollview).getView());
        // Fires on every scroll change of the news body and drives the toolbar show/hide state.
        scrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged()
            {
                int scrollX = ((ScrollView)(aq.id(R.id.viewnewsdetail_scrollview).getView())).getScrollX();
                int scrollY = ((ScrollView)(aq.id(R.id.viewnewsdetail_scrollview).getView())).getScrollY();

                // At 0,0 with the toolbar shown, a hide is scheduled after
                // Global.TIMEOUT_AUTO_TOOLBAR_HIDE. Any scroll event while the flag is false shows
                // it, even at the top. Shown and away from the top does nothing. Example:
                // scrolling to y=120 shows it, returning to 0 schedules a hide, and scrolling
                // again before the timeout cancels that hide.
                if(scrollX == 0 && scrollY == 0 && toolbar_visibility) {
                    toolbar_visibility =false;
                    runnable_toolbar = new Runnable() {
                        @Override
                        public void run() {
                            onToolbarHide();
                            runnable_toolbar = null;
                        }
                    };
                    mHideHandler.postDelayed(runnable_toolbar, Global.TIMEOUT_AUTO_TOOLBAR_HIDE);
                }else if(!toolbar_visibility){

                    // Cancel Timeout handler
                    if (runnable_toolbar != null) {
                        // Removing the pending hide stops it from sliding out the toolbar that is
                        // about to be shown.
                        mHideHandler.removeCallbacks(runnable_toolbar);
                        runnable_toolbar = null;
                    }
                    toolbar_visibility = true;
                    onToolbarShow();
                }
            }
        });
        // ======================================

        //  Set tracker
        tracker_key = getString(R.string.com_mobile_android_siamsport_news_NewsDetailActivity) +":"+newsdata.get("topic");
        // The screen name is the page label plus ":" plus the raw, undecoded topic.
        setTracker(tracker_key);
    }

    //  Hide toolbar
    private void onToolbarHide(){
        // Moves the toolbar up by its own height so it sits just above the screen, while staying
        // VISIBLE.
        toolbar.animate()
                .translationY(-toolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    //  Show toolbar
    private void onToolbarShow(){
        // Make toolbar visible
        if(toolbar.getVisibility() == View.INVISIBLE)
            toolbar.setVisibility(View.VISIBLE);

        // Translation 0 returns the toolbar to its laid-out position, undoing onToolbarHide.
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.newsdetail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow, enabled in init, closes this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_shared:

                // Shares the decoded topic as subject and the trimmed url field as text through a
                // chooser.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Global.convertHtmlEntity2Text(String.valueOf(newsdata.get("topic"))));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(newsdata.get("url")).trim());
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.share_to)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /*=============== Set tracking keyword to google analytics ====================*/
    private void setTracker(String ga_keyword){
        // Does nothing when there is no tracker, so Countly is skipped too.
        if(mTracker != null) {
            mTracker.setScreenName(ga_keyword);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            // segmentation is one shared map keyed by currentPage, so each call overwrites its
            // single entry before the event is counted once.
            segmentation.put(currentPage, ga_keyword);
            Countly.sharedInstance().recordEvent(eventKey, segmentation, 1);

        }
    }

    /**
     * position lands in the event value; the only caller passes the news id.
     */
    private void setTrackEvent(String category,String action,String label,int position){
        if(mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(position)
                            .build()
            );
        }
    }

    /*============ Hiding timeout handler =========================*/
    private Handler mHideHandler = new Handler();

}
