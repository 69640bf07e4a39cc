package com.mobile.android.siamsport.news;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.comscore.analytics.comScore;
import com.mobile.android.siamsport.news.json.JSONParser;
import com.mobile.android.siamsport.news.listener.HttpConnectionListener;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.mobile.android.siamsport.news.utils.APIs;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.UtilHttpConnection;
import com.mobile.android.siamsport.news.view.AlertDialog;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Splash screen that shows the cached menu, or downloads it if needed, and then starts
 * HomeActivity.
 */
public class SplashActivity extends AppCompatActivity implements AlertDialog.AlertDialogListener,HttpConnectionListener {

    private AQuery aq;
    private Dialog dialog = null;
    private static int imgResources1 = R.mipmap.splash_sreen;
    private boolean forcedStop = false;
    private String menu_data = "";
    private boolean LOGGER = false;
    /**
     * Static, so the two-press exit window survives the activity being recreated.
     */
    private static long back_pressed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        forcedStop = true;
    }

    @Override
    public void onBackPressed() {

        // A second press within 2000 ms exits. For example, presses at t and t+1500 exit, while
        // t+2500 only shows the toast again.
        if (back_pressed + 2000 > System.currentTimeMillis())
        {
            finish();
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        else {
            Toast.makeText(getBaseContext(), getString(R.string.alert_backpress),
                    Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each toast starts a new 2000 ms window.
        back_pressed = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        comScore.setAppContext(this.getApplicationContext());

        // Android Query Instance
        aq = new AQuery(this);

        /* Hide the progress status bar*/
        aq.id(R.id.splashloading_frame).visibility(View.GONE);

        initFade();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //  Tracking the page view count in comScore activity
        comScore.getCore().setCurrentActivityName(getClass().getSimpleName());
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    /**
     * Init fade splash screen
     */
    private void initFade() {

        final ImageView splash = (ImageView)aq.id(R.id.splashimage).getView();

        // The splash image is swapped in at 1500 ms and fades in over 1500 ms. The menu check
        // fires at 3000 ms, as the fade ends.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                splash.setImageResource(imgResources1);
                splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in);
                anim.setDuration(1500);
                anim.setFillAfter(true);
                splash.startAnimation(anim);
            }
        }, 1500);

        // Add Post handling when timeout
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //  Execute this part when is going to startup the menu from local memory
                if(forcedStop == false) {
                    forcedStop = true;

                    aq.id(R.id.splashloading_frame).visibility(View.VISIBLE);

                    checkMenuDataUpdate();
                }
            }
        }, 3000);
    }

    private void checkMenuDataUpdate(){
        menu_data  = AppSharedPreferences.getInstance(this).getAppMenuData();

        // An empty string means no menu has been cached yet.
        if (menu_data.equalsIgnoreCase("")) {

            // Download the menu data from the main URL and store in the local storage
            loadMenuData2LocalStore();
        }else{

            //see if it is over 12 hour, then start update the menu data
            if(Global.checkCacheTimeout(AppSharedPreferences.getInstance(this).getAppMenuLastupdateDate(),AppSharedPreferences.TIMEOUT_APPMENU)){
                // The cache is cleared before downloading. If the download fails, nothing stays
                // cached and the next launch downloads again.
                AppSharedPreferences.getInstance(this).removeAppMenuData();
                AppSharedPreferences.getInstance(this).removeAppMenuLastupdateDate();

                loadMenuData2LocalStore();
            }else{
                // start the App
                startApplication();
            }
        }
    }
    /**
     * Download Menu Data from server in JSON compile and convert into HashMap & store into local storage
     */

    private void loadMenuData2LocalStore(){

        // Call API download Menu Data from Web server
        UtilHttpConnection.getInstance(this).get(String.valueOf(APIs.API_APP_MENU.hashCode()), APIs.API_APP_MENU, this);
    }
    /**
     * Start Home Activity
     */
    private void startApplication(){
        // CLEAR_TOP together with finish() keeps the splash out of the back stack.
        startActivity(new Intent(SplashActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
    /**
     * Show the alert dialog customized
     *
     * @param msg - Message to be displayed
     */
    private void showAlertDialog(String msg){

        dialog = Global.showAlertDialog(this,msg,this);
        dialog.show();
    }
    /**
     * Handles when pressing on OK button
     */
    @Override
    public void onAlertClick() {
        if(dialog != null) {
            dialog.dismiss();
        }
        dialog = null;

    }

    @Override
    public void onHttpSuccess(String key, final String data, AjaxStatus status) {
        // Parsing, saving and starting the next activity all run on the UI thread, whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            try {
                JSONParser json = new JSONParser(data);
                HashMap<String, Object> jsonObj = json.convertJson2HashMap();

                //  Save google ADS count into local sharepreferences
                AppSharedPreferences.getInstance(SplashActivity.this).setADSCountLimit(Integer.parseInt(String.valueOf(jsonObj.get("google_ads_count"))));

                //  Save google Ads id into local sharepreferences
                AppSharedPreferences.getInstance(SplashActivity.this).setAppAdsUtitId(String.valueOf(jsonObj.get("google_ads_id")));

                //  Save google ADS interstitial ID into local sharepreferences
                AppSharedPreferences.getInstance(SplashActivity.this).setAppAdsInterstitialId(String.valueOf(jsonObj.get("google_ads_interstitial_id")));

                //  Save the menu-data as string into the local storage
                long currentTime = System.currentTimeMillis();
                // The raw JSON is stored only after the ad settings have been read, and its
                // timestamp drives the 12-hour check.
                AppSharedPreferences.getInstance(SplashActivity.this).setAppMenuData(data);
                AppSharedPreferences.getInstance(SplashActivity.this).setAppMenuLastupdateDate(currentTime);
                // start the App
                startApplication();
            } catch (JSONException e) {

                // On a parse failure nothing is cached and the app stays on the splash behind the
                // dialog.
                showAlertDialog(getString(R.string.error_txt_001));
            }
            }
        });

    }

    @Override
    public void onHttpError(String key, final String error_message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no retry: the loading indicator is hidden and the user stays on the
                // splash.
                showAlertDialog(error_message);
                aq.id(R.id.splashloading_frame).visibility(View.GONE);
            }
        });
    }


}
