/*
 * Runs once per process before any activity: it starts Crashlytics through Fabric and gives
 * comScore its client ID, publisher secret and app name, so activities only need to set context
 * and report foreground changes.
 */
package com.mobile.android.siamsport.news;

import android.app.Application;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.mobile.android.siamsport.news.utils.APIs;

import io.fabric.sdk.android.Fabric;

public class SiamsportNewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Getting Fabric Crashlytics
        Fabric.with(this, new Crashlytics());

        // Start the comscore session
        comScore.setAppContext(this.getApplicationContext());
        comScore.setCustomerC2(APIs.COMSCORE_CLIENTID);
        comScore.setPublisherSecret(APIs.COMSCORE_SECRET_ID);
        comScore.setAppName(getString(R.string.app_name));


    }
}
