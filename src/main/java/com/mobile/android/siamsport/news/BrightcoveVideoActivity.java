/*
 * Plays one news video full screen. The video is either a Brightcove catalog video looked up by
 * the brightcove_id in the intent's serialized newsdata map or, when that id is empty or "null",
 * the MP4 at its clips path. onCreate enables immersive mode, reads the map and sets up the
 * tracker and AQuery. Then init reports the screen view, attaches a media controller with its
 * rewind button hidden, registers Google IMA ad handling and starts loading. The Brightcove event
 * emitter ties this together: lifecycle callbacks emit activity events to it, and its play, pause,
 * stop and completed events keep the wasPlaying flag that onPause and onResume use. A catalog
 * lookup error appears in an alert dialog, and this activity, as the dialog's listener, dismisses
 * it.
 */
package com.mobile.android.siamsport.news;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.event.Default;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.comscore.analytics.comScore;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.SerializerObject;
import com.mobile.android.siamsport.news.view.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.Countly;

@Emits(events = {"activityCreated", "activityDestroyed", "activityPaused", "activityRestarted", "activityResumed",
        "activitySaveInstanceState", "activityStarted", "activityStopped", "completed", "play", "pause", "stop",
        "rewind"})
@ListensFor(events = {"activityDestroyed", "activitySaveInstanceState"})
public class BrightcoveVideoActivity extends AppCompatActivity implements AlertDialog.AlertDialogListener {

    private final String TAG = this.getClass().getSimpleName();
    private AQuery aq;
    private BrightcoveVideoView brightcove_video_view;
    private BrightcoveMediaController controller;
    private Catalog catalog;
    private Analytics analytics;
    private HashMap<String, Object> newsdata;
    private Bundle extras;
    private Tracker mTracker;
    private ViewGroup vg_controller;
    private View lowgroup;
    // Resource id of the controller's rewind button, looked up by name with getIdentifier in init
    // and again on each progress event.
    int rewind_id = 0;
    private GoogleIMAComponent googleIMAComponent;
    private EventEmitter eventEmitter;
    private HashMap<String, String> segmentation;
    private String tracker_key;
    private String currentPage;
    private String eventKey = "View";
    // Stays empty until onCreate reads newsdata; the text "null" means the entry was missing or
    // null, and init treats it like an empty id.
    private String brightcove_id = "";
    private String clip_path = "";
    // Non-null only while the catalog error alert is open; onAlertClick dismisses it and clears
    // the field.
    private Dialog dialog = null;
    private Handler mHideHandler = new Handler();
    /**
     * Indicates if the video was playing when the onSaveInstanceState method was called on this activity.
     */
    protected static final String WAS_PLAYING = "wasPlaying";

    /**
     * A flag indicating if the video is playing; playback is resumed in onResume when set.
     */
    private boolean wasPlaying = false;
    private String[] googleAds = {"http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/AD_NETWORK_ID/AD_UNIT_ID&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]"};

    // Ad tag placed on each IMA ads request built in the adsRequestForVideo handler.
    private String adRulesURL = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/AD_NETWORK_ID/AD_UNIT_ID&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]";

    // Creates the tracker on the first call only and reuses it afterwards; synchronized so
    // concurrent first calls share one tracker.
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
        // A @Default listener is registered just before the emit, so after the other listeners see
        // activityDestroyed, the emitter removes all its listeners with off().
        if (eventEmitter != null) {
            eventEmitter.on("activityDestroyed", new EventListener() {

                @Override
                @Default
                public void processEvent(Event e) {
                    // Free up any resources used by the emitter.
                    eventEmitter.off();
                }
            });
            // Tell listeners that this activity is being destroyed.
            eventEmitter.emit("activityDestroyed");
        }
    }
    @Override
    public void onBackPressed() {
        if (brightcove_video_view != null && brightcove_video_view.isPlaying()) {
            brightcove_video_view.stopPlayback();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightcove);

        comScore.setAppContext(this.getApplicationContext());

        segmentation = new HashMap<>();
        currentPage = getString(R.string.com_mobile_android_siamsport_news_BrightcoveVideoActivity);

        Countly.sharedInstance().init(this, "http://stat-server.example", getString(R.string.thaimobile_stat_api_key));

        // Sticky immersive full screen: the status and navigation bars are hidden and the layout
        // is drawn behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int v) {
                // A value of 0 means none of the hiding flags remain, so the bars were revealed;
                // the same flags are applied again 3000 ms later, so a swipe that reveals the bars
                // has them hidden three seconds on.
                if(v == 0) {
                    mHideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                    }, 3000);
                }
            }
        });

        extras = getIntent().getExtras();
        newsdata = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[]) extras.get("newsdata"));
        // String.valueOf(Object) turns a missing or null entry into "null", which init treats like
        // an empty id.
        brightcove_id = String.valueOf(newsdata.get("brightcove_id"));
        clip_path = String.valueOf(newsdata.get("clips"));

        // The tracker and AQuery must exist before init, which reports the view and finds views
        // through aq.
        mTracker = getDefaultTracker();
        aq = new AQuery(this);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (eventEmitter != null) {
            // eventEmitter is set in init; when it is null, none of the player work below runs.
            if (wasPlaying && brightcove_video_view != null) // Video was playing. Resume playback.
            {
                brightcove_video_view.start();
            }
            eventEmitter.emit("activityResumed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause video playback.
        if (brightcove_video_view != null && brightcove_video_view.isPlaying()) {
            brightcove_video_view.pause();
            // The "pause" listener has just cleared the flag; playback resumes in onResume.
            wasPlaying = true;
        }

        if (eventEmitter != null) {
            eventEmitter.emit("activityPaused");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (eventEmitter != null) {
            eventEmitter.emit("activityRestarted");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped rather than paused, and then the emitter's listeners are told the
        // activity stopped.
        if (brightcove_video_view != null && brightcove_video_view.isPlaying()) {
            brightcove_video_view.stopPlayback();
        }
        if (eventEmitter != null) {
            eventEmitter.emit("activityStopped");
        }
    }

    private void init(){

        // The screen name is this page's name and the news topic joined by a colon.
        tracker_key = getString(R.string.com_mobile_android_siamsport_news_BrightcoveVideoActivity) +":"+String.valueOf(newsdata.get("topic"));
        setTracker(tracker_key);

        brightcove_video_view = (BrightcoveVideoView) aq.id(R.id.brightcove_video_view).getView();

        // Brightcove analytics for this view are reported under the app's Brightcove account id.
        analytics = brightcove_video_view.getAnalytics();
        analytics.setAccount(getString(R.string.brightcove_account_id));

        controller = new BrightcoveMediaController(brightcove_video_view);

        brightcove_video_view.setMediaController(controller);
        // The rewind button sits in the second child of the control bar and is hidden there.
        vg_controller = controller.getBrightcoveControlBar();
        lowgroup = vg_controller.getChildAt(1);
        rewind_id = getResources().getIdentifier("rewind","id", getPackageName());
        lowgroup.findViewById(rewind_id).setVisibility(View.GONE);

        aq.id(R.id.ad_frame).visibility(View.GONE);

        // The emitter must be fetched before setupGoogleIMA, which registers its listeners on it.
        eventEmitter = brightcove_video_view.getEventEmitter();

        setupGoogleIMA();

        // An id of "" or "null" (the latter from a missing key) takes the MP4 branch with
        // clip_path; any other id, for example "123", is looked up in the catalog.
        if(!brightcove_id.equalsIgnoreCase("") && !brightcove_id.equalsIgnoreCase("null")) {
            // The progress bar shows while the catalog lookup runs; onVideo hides it, while
            // onError leaves it in place and shows the message in an alert with this activity as
            // listener.
            setProgressbarVisibility(true);
            catalog = new Catalog(getString(R.string.brightcove_api_token));
            catalog.findVideoByID(brightcove_id, new VideoListener() {
                @Override
                public void onError(String s) {
                    dialog = Global.showAlertDialog(BrightcoveVideoActivity.this, s, BrightcoveVideoActivity.this);
                    dialog.show();
                }

                @Override
                public void onVideo(Video video) {
                    brightcove_video_view.add(video);
                    brightcove_video_view.start();
                    setProgressbarVisibility(false);
                }
            });
            // These state listeners are registered only in the catalog branch: play sets
            // wasPlaying, while pause and stop clear it.
            eventEmitter.on("play", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    wasPlaying = true;
                }
            });
            eventEmitter.on("pause", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    wasPlaying = false;
                }
            });
            eventEmitter.on("stop", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    wasPlaying = false;
                }
            });
            eventEmitter.on("completed", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    wasPlaying = false;
                    // When playback completes, the screen closes.
                    finish();
                }
            });
            eventEmitter.on("progress", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    // Hides the rewind button again on every progress event, which keeps it hidden
                    // while playback runs.
                    rewind_id = getResources().getIdentifier("rewind","id", getPackageName());
                    lowgroup.findViewById(rewind_id).setVisibility(View.GONE);
                }
            });
        } else {
            // No play, pause or stop listeners are registered in this branch, so wasPlaying
            // changes only through onPause.
            brightcove_video_view.add(Video.createVideo(clip_path, DeliveryType.MP4));
            brightcove_video_view.start();
        }

    }

    // Sends one Analytics screen view and one Countly "View" event segmented by this page's name;
    // both are skipped when there is no tracker.
    private void setTracker(String ga_keyword){
        if(mTracker != null) {
            mTracker.setScreenName(ga_keyword);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            segmentation.put(currentPage, ga_keyword);
            Countly.sharedInstance().recordEvent(eventKey, segmentation, 1);
        }
    }

    @Override
    public void onAlertClick() {
        // Dismisses the catalog error alert if it is open and drops the reference.
        if(dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    private void setupGoogleIMA() {
        ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        // Ad start, failure and completion events are only logged, under this class's simple name.
        eventEmitter.on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.v(TAG, event.getType());
            }
        });

        eventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.v(TAG, event.getType());
            }
        });

        eventEmitter.on("adCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.v(TAG, event.getType());
            }
        });

        // Answers the IMA component's request for ads: it builds one AdsRequest for adRulesURL,
        // displayed in the video view through the component's ad player, attaches it as the
        // event's adsRequests property and hands the event back with respond.
        eventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
                // googleIMAComponent is created at the end of this method, after these listeners,
                // and init calls this method before adding any video.
                container.setPlayer(googleIMAComponent.getVideoAdPlayer());
                container.setAdContainer(brightcove_video_view);

                AdsRequest adsRequest = sdkFactory.createAdsRequest();
                adsRequest.setAdTagUrl(adRulesURL);
                adsRequest.setAdDisplayContainer(container);

                ArrayList<AdsRequest> adsRequests = new ArrayList<AdsRequest>(1);
                adsRequests.add(adsRequest);
                event.properties.put("adsRequests", adsRequests);

                eventEmitter.respond(event);
            }
        });

        // Connects the IMA component to the video view and the same emitter whose listeners are
        // registered above.
        googleIMAComponent = new GoogleIMAComponent(brightcove_video_view, eventEmitter, true);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (eventEmitter != null) {
            outState.putBoolean(WAS_PLAYING, wasPlaying);
            // The superclass save runs inside this @Default listener, after the emit below passes
            // outState to the other listeners under "instanceState".
            eventEmitter.on("activitySaveInstanceState", new EventListener() {

                @Override
                @Default
                public void processEvent(Event e) {
                    // Save current activity's state.
                    BrightcoveVideoActivity.super.onSaveInstanceState(outState);
                }
            });
            // Tell listeners that this activity is being asked to save its state.
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("instanceState", outState);
            eventEmitter.emit("activitySaveInstanceState", properties);
        }

    }

    private void setProgressbarVisibility(boolean show){
        if(show)
            aq.id(R.id.brightcove_video_progressbar).visibility(View.VISIBLE);
        else
            aq.id(R.id.brightcove_video_progressbar).visibility(View.GONE);
    }

}
