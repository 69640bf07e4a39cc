/*
 * Runs GET requests through AQuery from one shared instance. Each result is reported to a
 * listener, tagged with the caller's key. A non-null body goes to onHttpSuccess with its
 * AjaxStatus; a null body goes to onHttpError with a message built from that status.
 */
package com.mobile.android.siamsport.news.utils;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.mobile.android.siamsport.news.listener.HttpConnectionListener;

/**
 * Asynchronous HTTP GET through AQuery; results are delivered on the main thread.
 */
public class UtilHttpConnection {

    private static UtilHttpConnection instance = null;
    private Context context;

    /**
     * Each call overwrites the stored context with the given context's application context, so the
     * instance never holds on to the Activity that asked.
     */
    public static synchronized UtilHttpConnection getInstance(Context context) {
        if (instance == null) {
            instance = new UtilHttpConnection();
        }
        // Only the application context is kept, never an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The key lets one listener tell its parallel requests apart. The instance must come from
     * getInstance so that context is set.
     */
    public void get(final String key, String url, final HttpConnectionListener listener) {
        new AQuery(context).ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String data, AjaxStatus status) {
                if (data != null) {
                    listener.onHttpSuccess(key, data, status);
                } else {
                    listener.onHttpError(key, getErrorMessage(status));
                }
            }
        });
    }

    private static String getErrorMessage(AjaxStatus status) {
        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
            return "Cannot connect to the server. Please check your connection and try again.";
        }
        // Any other failure, for example code 404 with message "Not Found", gives "Server error
        // 404: Not Found". Without a message, only the code follows.
        return "Server error " + status.getCode() + (status.getMessage() != null ? ": " + status.getMessage() : "");
    }
}
