/*
 * Plays a news clip full-screen inside a WebView. onCreate hides the system bars in sticky
 * immersive mode and hides them again 3 seconds after they reappear, reads the clip and image URLs
 * from the deserialized "newsdata" extra, then calls init. init configures the WebView, records
 * the screen view, and loads a player page with both URLs as encoded query parameters. The
 * progress bar shows while pages load and is hidden by whichever load callback fires first.
 * JavaScript alerts are shown as an app dialog that onAlertClick dismisses, and a back press tears
 * down the WebView before finishing.
 */
package com.mobile.android.siamsport.news;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.comscore.analytics.comScore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.SerializerObject;
import com.mobile.android.siamsport.news.view.AlertDialog;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class VDOWebViewActivity extends AppCompatActivity implements AlertDialog.AlertDialogListener {
	private AQuery aq;
	private Bundle extras;
	private HashMap<String, Object> newsdata;
	private String clip_path = "", image_path = "", currentPage, tracker_key;
    /**
     * Holds the alert dialog currently on screen; it is reset to null once dismissed.
     */
    private Dialog dialog = null;
	/**
	 * Created on the main thread, so the delayed re-hide runs there too.
	 */
	private Handler mHideHandler = new Handler();

	private Tracker mTracker;
	private HashMap<String, String> segmentation;
	private String eventKey="View";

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
		// Stops and destroys the WebView before finish, so the page and anything it is playing are
		// torn down right away.
		if (aq != null) {
            aq.id(R.id.vdowebview_body).getWebView().getSettings().setAppCacheEnabled(false);
            aq.id(R.id.vdowebview_body).getWebView().stopLoading();
            aq.id(R.id.vdowebview_body).getWebView().destroy();
        }
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vdowebview);

        comScore.setAppContext(this.getApplicationContext());

        segmentation = new HashMap<>();
        currentPage = getString(R.string.com_mobile_android_siamsport_news_VDOWebViewActivity);
        Countly.sharedInstance().init(this, "http://stats-cloud.example",
                getString(R.string.thaimobile_stat_api_key));

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// Re-hide the system bars a few seconds after they become visible
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// A visibility of 0 means no hide flags are set, so the bars are showing;
						// 3000 ms later the same flags set at start are applied again.
						if (visibility == 0) {
							mHideHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getWindow().getDecorView().setSystemUiVisibility(
											View.SYSTEM_UI_FLAG_LAYOUT_STABLE
													| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
													| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
													| View.SYSTEM_UI_FLAG_FULLSCREEN
													| View.SYSTEM_UI_FLAG_LOW_PROFILE
													| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
								}
							}, 3000);
						}
					}
				});


		extras = getIntent().getExtras();
		newsdata = (HashMap<String, Object>) SerializerObject.deserializeObject((byte[]) extras.get("newsdata"));
		// pic must be a map, and clips is read with String.valueOf, so a missing clip becomes the
		// text "null" in the player URL.
		HashMap<String,Object> picObj = (HashMap<String, Object>) newsdata.get("pic");
		clip_path = String.valueOf(newsdata.get("clips"));
		image_path = String.valueOf(picObj.get("original"));
		// Set before init, because setTracker skips all tracking while mTracker is null.
		mTracker = getDefaultTracker();
		aq = new AQuery(this);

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
		setProgressbarVisibility(true);
		// Clearing the cache makes each open fetch the player page fresh.
		aq.id(R.id.vdowebview_body).getWebView().clearCache(true);
		// JavaScript is enabled for the player page; its alert() calls reach onJsAlert below.
		aq.id(R.id.vdowebview_body).getWebView().getSettings().setJavaScriptEnabled(true);
		aq.id(R.id.vdowebview_body).getWebView().getSettings().setDefaultTextEncodingName("UTF-8");
		aq.id(R.id.vdowebview_body).getWebView().getSettings().setLoadWithOverviewMode(true);
		aq.id(R.id.vdowebview_body).getWebView().setVerticalScrollBarEnabled(true);
		aq.id(R.id.vdowebview_body).getWebView().setVerticalScrollbarOverlay(true);
		aq.id(R.id.vdowebview_body).getWebView().setScrollContainer(true);
		aq.id(R.id.vdowebview_body).getWebView().setBackgroundColor(Color.TRANSPARENT);
		aq.id(R.id.vdowebview_body).getWebView().setWebViewClient(getWebViewClient());
		aq.id(R.id.vdowebview_body).getWebView().setWebChromeClient(getWebChromeClient());
        tracker_key = getString(R.string.com_mobile_android_siamsport_news_VDOWebViewActivity)+":"+newsdata.get("topic");
        setTracker(tracker_key);
		
		// Both values are URL-encoded into the query.
		aq.id(R.id.vdowebview_body).getWebView().loadUrl("http://video.example/player/player.php?clip="+Uri.encode(clip_path)+"&image="+Uri.encode(image_path));
	}

	private void setProgressbarVisibility(boolean enabled) {
		if(enabled) 
			aq.id(R.id.vdowebview_progressbar).visibility(View.VISIBLE);
		else
			aq.id(R.id.vdowebview_progressbar).visibility(View.GONE);
	}
	
	private WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
        	public boolean shouldOverrideUrlLoading (WebView view, String url) {
				setProgressbarVisibility(true);
				Global.printLog(true, "shouldOverrideUrlLoading", String.valueOf(url));
				aq.id(R.id.vdowebview_body).getWebView().loadUrl(url);
				return true;
        	}
			@Override
			public void onLoadResource(WebView view, String url) {
				
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
			}
			@Override
			public void onPageFinished(WebView view, String url) {
                // Only the main body WebView controls the spinner.
                if(view.getId()==aq.id(R.id.vdowebview_body).getWebView().getId()) {
					setProgressbarVisibility(false);
                }
			}
		};
	}

	private WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
            public void onProgressChanged(WebView view, int progress) {
				// Either this callback or onPageFinished may hide the spinner first; hiding it
				// twice has no further effect.
				if(progress == 100){
					setProgressbarVisibility(false);
				}
			}
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                onJSAlert(message);
                result.cancel();
                return true;
            }

		};
	}

    private void onJSAlert(String message) {
        // Passing this activity as the listener routes the dialog's button to onAlertClick.
        dialog = Global.showAlertDialog(this, message, this);
        dialog.show();
    }

    @Override
    public void onAlertClick() {
        // The check covers a click arriving when no dialog is stored.
        if(dialog !=null) {
            dialog.dismiss();
        }
        dialog = null;
    }

	private void setTracker(String ga_keyword) {
		if (mTracker != null) {
			mTracker.setScreenName(ga_keyword);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			segmentation.put(currentPage, ga_keyword);
			Countly.sharedInstance().recordEvent(eventKey, segmentation, 1);
		}
	}
}
