// Stand-in for the comScore analytics SDK: keeps what it is told, sends nothing.
package com.comscore.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * start, onEnterForeground and onExitForeground only set flags here, and setLabel only fills one
 * static map, where the comScore SDK sends measurement events.
 */
public class comScore {

    public static class Core {
        private String currentActivityName;

        public void setCurrentActivityName(String name) { currentActivityName = name; }
        public String getCurrentActivityName() { return currentActivityName; }
    }

    private static final Core core = new Core();
    private static final Map<String, String> labels = new HashMap<>();
    private static Context appContext;
    private static String customerC2, publisherSecret, appName;
    private static boolean started, foreground;

    public static void setAppContext(Context context) { appContext = context; }
    public static void setCustomerC2(String c2) { customerC2 = c2; }
    public static void setPublisherSecret(String secret) { publisherSecret = secret; }
    public static void setAppName(String name) { appName = name; }
    public static void start() { started = true; }
    public static void onEnterForeground() { foreground = true; }
    public static void onExitForeground() { foreground = false; }
    public static void setLabel(String name, String value) { labels.put(name, value); }
    public static Core getCore() { return core; }

    public static Context getAppContext() { return appContext; }
    public static String getCustomerC2() { return customerC2; }
    public static String getPublisherSecret() { return publisherSecret; }
    public static String getAppName() { return appName; }
    public static boolean isForeground() { return foreground; }
    public static Map<String, String> getLabels() { return labels; }
}
