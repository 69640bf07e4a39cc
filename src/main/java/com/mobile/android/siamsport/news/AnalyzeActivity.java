/*
 * Shows one match analysis screen from a map serialized into the launching intent under
 * "analyzedata": league, kickoff, both teams, their comparisons, key players and commentary.
 * onCreate starts comScore and Countly, deserializes that map, gets the Google Analytics tracker
 * and an AQuery helper, then calls init. init fills the views, loads a banner ad, sets up the
 * toolbar and reports one screen view. The toolbar starts hidden. A scroll listener slides it in,
 * and once the page is back at the top it schedules the toolbar to slide out, coordinating through
 * the toolbar_visibility flag and the single pending runnable.
 */
package com.mobile.android.siamsport.news;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.comscore.analytics.comScore;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.SerializerObject;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class AnalyzeActivity extends AppCompatActivity {

  private Tracker mTracker;
  private PublisherAdView mAdView;
  private PublisherAdRequest adRequest;
  /**
   * Records whether the scroll listener has shown the toolbar; it starts false to match the
   * INVISIBLE toolbar set in init.
   */
  private boolean toolbar_visibility = false;
  /**
   * Created while the activity is constructed, so it posts to the main thread, where the toolbar
   * animations must run.
   */
  private Handler mHideHandler = new Handler();
  private AQuery aq;
  private Bundle extras;
  private HashMap<String, Object> analyzedata;
  /**
   * Holds the pending hide task, or null once it has run or been cancelled, so the scroll listener
   * knows whether there is anything to remove.
   */
  private Runnable runnable;
  private Toolbar toolbar;
  private String tracker_key;
  private HashMap<String, String> segmentation;
  private String currentPage;
  private String eventKey = "View";

  @Override
  public void onDestroy() {
    // Releases the banner ad view that init loaded before the activity goes away.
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
    setContentView(R.layout.activity_analyze);

    // comScore gets the application context before the start and foreground calls in onStart,
    // onResume and onPause.
    comScore.setAppContext(this.getApplicationContext());

    segmentation = new HashMap<>();
    currentPage = getString(R.string.com_mobile_android_siamsport_news_AnalyzeActivity);

    // Countly is initialised here so that setTracker, called from init, can record its view event.
    Countly.sharedInstance().init(this, "http://stat-server.example", getString(R.string.thaimobile_stat_api_key));

    extras = getIntent().getExtras();
    // The extra holds the bytes of a serialized HashMap; later reads of analyzedata use string
    // keys such as league_name, teamH_name and comment.
    analyzedata = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[]) extras.get("analyzedata"));

    mTracker = getDefaultTracker();
    aq = new AQuery(this);

    // Runs last because it reads analyzedata, aq and mTracker, all set above.
    init();
  }

  @Override
  protected void onResume(){
    super.onResume();
    // Names this screen to comScore before marking the app as in the foreground; onPause makes the
    // matching exit call.
    comScore.getCore().setCurrentActivityName(this.getClass().getSimpleName());
    comScore.onEnterForeground();
  }

  @Override
  protected void onPause(){
    super.onPause();
    comScore.onExitForeground();
  }

  @Override
  protected void onStart(){
    super.onStart();
    comScore.start();
  }

  private void init(){

    mAdView = (PublisherAdView) aq.id(R.id.analyze_banner_frame).getView();
    adRequest = new PublisherAdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    toolbar = (Toolbar) aq.id(R.id.analyze_toolbar).getView();
    toolbar.setTitle(String.valueOf(analyzedata.get("league_name")));
    toolbar.setTitleTextColor(Color.WHITE);
    // Hidden at first and pushed up by the posted runnable; onToolbarShow makes it visible on the
    // first scroll.
    toolbar.setVisibility(View.INVISIBLE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    runnable = new Runnable() {
      @Override
      public void run() {
        onToolbarHide();
        runnable = null;
      }
    };
    // Posted rather than run directly, so the hide happens after onCreate returns; the runnable
    // clears its own reference afterwards.
    mHideHandler.post(runnable);

    // String.valueOf turns a missing key into the text "null", which is then shown as is.
    aq.id(R.id.analyze_text_title).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("league_name"))));
    aq.id(R.id.analyze_text_time).text(Global.convertHtmlEntity2Text(analyzedata.get("date")+" ("+analyzedata.get("kickoff")+")"));
    aq.id(R.id.analyze_text_teamH).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("teamH_name"))));
    aq.id(R.id.analyze_text_teamA).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("teamA_name"))));

    aq.id(R.id.analyze_text_comparisonH).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("ComparisonH"))));
    aq.id(R.id.analyze_text_comparisonA).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("ComparisonA"))));

    aq.id(R.id.analyze_text_player_comparisonH).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("PlayerNameH"))));
    aq.id(R.id.analyze_text_player_comparisonA).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("PlayerNameA"))));

    aq.id(R.id.analyze_text_analyze).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("comment"))));
    aq.id(R.id.analyze_text_commentary).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("comment_text"))));
    aq.id(R.id.analyze_text_commentary_score).text(Global.convertHtmlEntity2Text(String.valueOf(analyzedata.get("comment_score"))));

    ((ScrollView)aq.id(R.id.analyze_scrollview).getView()).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
      @Override
      public void onScrollChanged(){
        final int scrollX=((ScrollView)aq.id(R.id.analyze_scrollview).getView()).getScrollX();
        final int scrollY=((ScrollView)aq.id(R.id.analyze_scrollview).getView()).getScrollY();

        // If the page is back at the very top and the toolbar is showing, this schedules a delayed
        // hide; scrolling away before Global.TIMEOUT_AUTO_TOOLBAR_HIDE passes cancels it in the
        // other branch.
        if(scrollX==0&&scrollY==0&& toolbar_visibility){
          toolbar_visibility = false;
          runnable = new Runnable() {
            @Override
            public void run() {
              onToolbarHide();
              runnable = null;
            }
          };
          mHideHandler.postDelayed(runnable, Global.TIMEOUT_AUTO_TOOLBAR_HIDE);
        }else {
          // Any scroll change while the toolbar is flagged hidden shows it, including one that
          // lands at (0, 0). For example, scrolling to y = 120 shows it, scrolling back to 0
          // schedules the hide, and scrolling to y = 40 before the timeout cancels that hide.
          if(!toolbar_visibility) {
            if (runnable != null) {
              mHideHandler.removeCallbacks(runnable);
              runnable = null;
            }
            toolbar_visibility = true;
            onToolbarShow();
          }
        }
      }
    });

    // Builds the page name, the league, then "home vs away", joined with colons; the result is
    // both the Analytics screen name and the Countly segment value.
    tracker_key = getString(R.string.com_mobile_android_siamsport_news_AnalyzeActivity) +":"+String.valueOf(analyzedata.get("league_name") + ":" + String.valueOf(analyzedata.get("teamH_name")+" vs "+analyzedata.get("teamA_name")));
    setTracker(tracker_key);
  }

  private void onToolbarHide(){
    // Slides the toolbar up by its own height, out of view, speeding up as it goes; it stays
    // VISIBLE and is only translated.
    toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2.0f));
  }

  private void onToolbarShow() {
    // Only the first show needs to switch visibility, because hiding translates the toolbar
    // instead of making it invisible.
    if(toolbar.getVisibility() == View.INVISIBLE) {
      toolbar.setVisibility(View.VISIBLE);
    }
    toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
  }

  /**
   * Sends one Analytics screen view and one Countly "View" event with count 1, segmented by this
   * page's name; nothing is sent when there is no tracker.
   */
  private void setTracker(String ga_keyword){
    if(mTracker != null) {
      mTracker.setScreenName(ga_keyword);
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
      segmentation.put(currentPage, ga_keyword);
      Countly.sharedInstance().recordEvent(eventKey, segmentation, 1);
    }
  }

  public synchronized Tracker getDefaultTracker() {
    // Creates the tracker on the first call only and reuses it afterwards; synchronized so two
    // concurrent first calls do not create two trackers.
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
    }
    return mTracker;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    boolean ret;
    switch (item.getItemId()){
      // The toolbar's up arrow closes this activity instead of navigating to a parent.
      case android.R.id.home:
        finish();
        ret = true;
        break;
      default:
        ret = super.onOptionsItemSelected(item);

    }

    return ret;
  }

}
