/*
 * Robolectric tests of app start: setup of crash reporting and comScore in AppHost.boot,
 * SplashActivity's delayed menu check, the download and its cache in preferences, error dialogs,
 * back handling, and the JSONParser and Global helpers. advance moves the main looper's virtual
 * clock, while HTTP replies arrive from other threads, so tests wait for them with runUntil or
 * idle-and-sleep loops. menuRequests counts the "/api/menu" paths recorded by NewsApiServer, which
 * shows whether the splash downloaded the menu.
 */
package com.mobile.android.siamsport.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.mobile.android.siamsport.news.json.JSONParser;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.mobile.android.siamsport.news.utils.APIs;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.UtilHttpConnection;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import io.fabric.sdk.android.Fabric;
import newsapi.NewsApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600_000L;

    private static void advance(long ms) {
        // idleFor moves the main looper clock forward and runs delayed messages that fall due in
        // that span. Work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long menuRequests() {
        // Server threads may append while the test reads, so the stream runs with the list's lock
        // held.
        synchronized (NewsApiServer.REQUESTS) {
            return NewsApiServer.REQUESTS.stream().filter("/api/menu"::equals).count();
        }
    }

    private static boolean loadingShown(Activity splash) {
        return splash.findViewById(R.id.splashloading_frame).getVisibility() == View.VISIBLE;
    }

    @Test
    public void appStartSetsUpCrashReportingAndComScore() {
        AppHost.boot();
        assertTrue(Arrays.stream(Fabric.getKits()).anyMatch(k -> k instanceof Crashlytics));
        assertSame(RuntimeEnvironment.getApplication(), comScore.getAppContext());
        assertEquals(APIs.COMSCORE_CLIENTID, comScore.getCustomerC2());
        assertEquals(APIs.COMSCORE_SECRET_ID, comScore.getPublisherSecret());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), comScore.getAppName());
    }

    @Test
    public void splashDownloadsMenuStoresItAndStartsHome() throws Exception {
        AppHost.boot();
        long requests = menuRequests();
        long start = System.currentTimeMillis();
        // Robolectric's stand-in view animation would run the 1.5 s fade in one step and jump the clock
        ShadowView.setUseRealViewAnimations(true);
        Activity splash;
        try {
            splash = AppHost.launch();
            // Trace: at 2900 ms there is no loading frame and no new menu request; at 3000 ms the
            // loading frame shows, because the menu check waits 3 s. Real animations let the fade
            // follow the advancing clock.
            advance(2900);
            assertFalse(loadingShown(splash));
            assertEquals(requests, menuRequests());
            advance(100);
            assertTrue(loadingShown(splash));
        } finally {
            // This shadow setting is global, so it is restored even if an assertion fails, leaving
            // other tests on the default.
            ShadowView.setUseRealViewAnimations(false);
        }
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = {null};
        assertTrue(AppHost.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(requests + 1, menuRequests());
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AppSharedPreferences prefs = AppSharedPreferences.getInstance(splash);
        // These values come from the downloaded menu and replace the default limit of 8.
        assertEquals(5, prefs.getADSCountLimit());
        assertEquals("/0000/app_banner", prefs.getAppAdsUtitId());
        assertEquals("/0000/app_interstitial", prefs.getAppAdsInterstitialId());
        // Fetches the menu URL again to compare the stored body byte for byte. This extra request
        // comes after the request count was already checked.
        String menu = new String(new URL(APIs.API_APP_MENU).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(menu, prefs.getAppMenuData());
        long time = prefs.getAppMenuLastupdateDate();
        assertTrue(time >= start && time <= System.currentTimeMillis());
    }

    @Test
    public void alertDialogShowsMessageAndOkDismissesIt() {
        AppHost.boot();
        SplashActivity splash = (SplashActivity) AppHost.launch();
        assertFalse(Global.showAlertDialog(splash, "x", null).isShowing());
        // the splash as listener of a failing request, as it listens to its menu request
        UtilHttpConnection.getInstance(splash).get("k", NewsApiServer.base() + "nope", splash);
        // Up to 1000 rounds of 10 ms, about 10 s of wall time, waiting for the error dialog.
        for (int i = 0; i < 1000 && AppHost.dialogTexts().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle(); // no app time passes: the 3 s menu check stays away
            sleep();
        }
        // The dialog has two texts: a message containing the 404, and the OK button.
        assertEquals(2, AppHost.dialogTexts().size());
        assertTrue(AppHost.dialogTexts().get(0).contains("404"));
        assertEquals("OK", AppHost.dialogTexts().get(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.view_alert_btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storedSettingsDefaultsAndPerTitleMenuEntries() throws Exception {
        AppHost.boot();
        Activity splash = AppHost.launch();
        AppSharedPreferences prefs = AppSharedPreferences.getInstance(splash);
        assertEquals("th", prefs.getLanguage());
        assertTrue(prefs.getFirstTime());
        // Defaults before any menu is stored: limit 8, counter 0, first-time true. Once the next
        // activity starts, the flag reads false.
        assertEquals(8, prefs.getADSCountLimit());
        assertEquals(0, prefs.getADSCount());
        assertNotNull(AppHost.awaitNext());
        assertFalse(prefs.getFirstTime());
        // getObjectbyKey returns the stored JSON of the row with that title, parsed here into a
        // map. An unknown title gives "".
        HashMap<String, Object> row = new JSONParser(prefs.getObjectbyKey("คอลัมน์")).convertJson2HashMap();
        assertEquals("Columns", row.get("title_en"));
        assertEquals("column_adapter", row.get("view_type"));
        assertEquals("", prefs.getObjectbyKey("no such title"));
    }

    @Test
    public void menuCacheFreshStartsHomeAtOnceStaleIsDownloadedAgain() {
        AppHost.boot();
        SharedPreferences store = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppSharedPreferences.APP_SETTING_GLOBAL, 0);
        long requests = menuRequests();
        // Seeds the cache directly under the splash's own keys, with a timestamp 11 hours old.
        // That launch must start home after 3 s without a download.
        store.edit().putString(AppSharedPreferences.APP_SETTING_MENU, "{\"cached\":1}")
                .putLong(AppSharedPreferences.APP_SETTING_MENU_LASTUPDATE, System.currentTimeMillis() - 11 * HOUR).commit();
        Activity fresh = AppHost.launch();
        advance(3000);
        assertEquals(HomeActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fresh.isFinishing());

        // 13 hours old. This one must be downloaded again, so the freshness limit lies between 11
        // and 13 hours.
        long old = System.currentTimeMillis() - 13 * HOUR;
        store.edit().putLong(AppSharedPreferences.APP_SETTING_MENU_LASTUPDATE, old).commit();
        Activity stale = AppHost.launch();
        advance(3000);
        assertTrue(AppHost.runUntil(() -> shadowOf(stale).getNextStartedActivity() != null));
        assertEquals(requests + 1, menuRequests()); // only the stale cache was downloaded
        assertTrue(store.getString(AppSharedPreferences.APP_SETTING_MENU, "").contains("google_ads_count"));
        // old is about 13 hours ago, so a timestamp later than old + 12 h shows the cache time was
        // rewritten with the current time.
        assertTrue(store.getLong(AppSharedPreferences.APP_SETTING_MENU_LASTUPDATE, 0) > old + 12 * HOUR);
    }

    @Test
    public void httpErrorShowsItsMessageAndHidesLoading() {
        AppHost.boot();
        SplashActivity splash = (SplashActivity) AppHost.launch();
        advance(3000);
        assertTrue(loadingShown(splash));
        // Calls the error callback directly on the main thread to stand for a failed request.
        splash.onHttpError("k", "Server down");
        assertEquals(Arrays.asList("Server down", "OK"), AppHost.dialogTexts());
        assertFalse(loadingShown(splash));
    }

    @Test
    public void unparsableMenuShowsErrorAndStoresNothing() {
        AppHost.boot();
        SplashActivity splash = (SplashActivity) AppHost.launch();
        // A body that is not JSON fails to parse. The splash shows error_txt_001 and stores
        // nothing: the menu stays "", the time stays 0, the limit stays 8, and no home starts.
        splash.onHttpSuccess("k", "<html>not json</html>", null);
        assertEquals(Arrays.asList(splash.getString(R.string.error_txt_001), "OK"), AppHost.dialogTexts());
        AppSharedPreferences prefs = AppSharedPreferences.getInstance(splash);
        assertEquals("", prefs.getAppMenuData());
        assertEquals(0, prefs.getAppMenuLastupdateDate());
        assertEquals(8, prefs.getADSCountLimit());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsOnceShowsToastAndStartsNothingAfter() {
        AppHost.boot();
        Activity splash = AppHost.launch();
        // the app times presses by the wall clock: a press 2.1 s ago is outside the window
        AppHost.setStatic(SplashActivity.class, "back_pressed", System.currentTimeMillis() - 2100);
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.alert_backpress), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // the splash's 3 s timer, once it has gone, starts nothing
        for (int i = 0; i < 50; i++) AppHost.step();
        assertTrue(splash.isDestroyed());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void jsonRoundTripAndBadJson() throws Exception {
        HashMap<String, Object> inner = new HashMap<>();
        inner.put("a", "ข่าว");
        // Null values inside maps, and a list mixing a string, an Integer and a map, must all come
        // back equal after the round trip.
        inner.put("n", null);
        HashMap<String, Object> data = new HashMap<>();
        data.put("param", inner);
        data.put("list", new ArrayList<Object>(Arrays.asList("x", 2, inner)));
        data.put("empty", null);
        assertEquals(data, new JSONParser(JSONParser.convertData2JSON(data)).convertJson2HashMap());
        try {
            new JSONParser("{bad").convertJson2HashMap();
            // Reached only when parsing "{bad" does not throw JSONException.
            throw new AssertionError("no JSONException");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void timeAgoOfBangkokTime() {
        // Formats a time 5 minutes ago on the Asia/Bangkok clock as "yyyy-MM-dd HH:mm:ss". Text
        // the converter cannot parse is returned unchanged.
        String fiveAgo = LocalDateTime.now(ZoneId.of("Asia/Bangkok")).minusMinutes(5)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertTrue(Global.convertDateTime2TimeAgoFormat(fiveAgo).contains("5 minutes"));
        assertEquals("yesterday-ish", Global.convertDateTime2TimeAgoFormat("yesterday-ish"));
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }
}
