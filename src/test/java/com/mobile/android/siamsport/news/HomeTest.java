/*
 * Robolectric tests that open HomeActivity through AppHost and drive its side-menu drawer,
 * settings page, ad counter, analytics calls and back button, then check views, stored
 * preferences, log lines and toasts. Small helpers read the state: the action bar title, whether
 * the drawer is open after drawing a frame, the AppSharedPreferences instance, and a count of log
 * lines under the "Ads" tag. Every test starts with AppHost.openHome(). Tests that relaunch depend
 * on preferences written by the first home surviving into the next launch.
 */
package com.mobile.android.siamsport.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.comscore.analytics.comScore;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ly.count.android.api.Countly;

/** The home screen: side menu, settings, ads, usage tracking, first-run drawer and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Menu row titles exactly as the adapter renders them. openMenuRow finds rows by this text,
     * and after a switch the action bar title must equal it.
     */
    private static final String LATEST = "ข่าวล่าสุด", COLUMNS = "คอลัมน์";

    private static String title(HomeActivity home) {
        // String.valueOf turns the CharSequence title into a String, so assertEquals compares
        // content; a null title becomes "null" instead of throwing.
        return String.valueOf(home.getSupportActionBar().getTitle());
    }

    /** Draws a frame, as the display does (the drawer slides in computeScroll), then tells whether the drawer is open. */
    private static boolean drawerOpen(HomeActivity home) {
        View screen = home.getWindow().getDecorView();
        // The bitmap is the size of the decor view, and each draw runs one slide step. Calling
        // this repeatedly, as runUntil does, moves the drawer animation forward.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((DrawerLayout) home.findViewById(R.id.home_menu_drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static AppSharedPreferences prefs(HomeActivity home) {
        return AppSharedPreferences.getInstance(home);
    }

    /** Ad SDK log lines containing the text; the SDK logs each request and each show synchronously. */
    private static int adLogs(String text) {
        int n = 0;
        // ShadowLog keeps every line logged during the test, including those from openHome, so
        // callers take a count before an action and compare the difference.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    @Test
    public void sideMenuOpensSelectedRowAndSwitchesPages() {
        HomeActivity home = AppHost.openHome();
        ListView menu = home.findViewById(R.id.home_left_menu_drawer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Disabled rows are section headers. Prefixing them with "#" lets one list check both
            // the texts and which rows can be selected; texts gives a list, so each row prints as
            // "[...]".
            rows.add((menu.getAdapter().isEnabled(i) ? "" : "#") + AppHost.texts(menu.getAdapter().getView(i, null, menu)));
        }
        // Four sections with headers at positions 0, 5, 10 and 14. The last section's texts come
        // from resources. Position 1 is the first row that can be selected, which is why the
        // checked position below is 1.
        assertEquals(Arrays.asList("#[ข่าว]", "[ข่าวล่าสุด]", "[ฟุตบอลต่างประเทศ]", "[ฟุตบอลไทย]", "[คอลัมน์]",
                "#[มัลติมีเดีย]", "[คลิป]", "[แกลเลอรี]", "[เกี่ยวกับเรา]", "[สถิติ]",
                "#[ผลบอลและโปรแกรม]", "[ผลบอล]", "[วิเคราะห์บอล]", "[โปรแกรมถ่ายทอดสด]",
                "#[" + home.getString(R.string.category_007) + "]", "[" + home.getString(R.string.menu_007_001) + "]"), rows);

        View content = home.findViewById(R.id.home_content_frame);
        assertEquals(1, menu.getCheckedItemPosition());
        assertEquals(LATEST, title(home));
        assertTrue(AppHost.texts(content).contains("แมนฯ ยูไนเต็ด & ลิเวอร์พูล แบ่งแต้มสุดมันส์ 2-2"));
        // On the first launch the home opens the drawer by itself, before any row is picked.
        assertTrue(drawerOpen(home));
        // Kept so the test can check later that returning to this row reuses the same page view.
        View latestPage = ((ViewGroup) content).getChildAt(0);

        AppHost.openMenuRow(home, COLUMNS);
        // Picking a row starts the drawer closing. The slide only advances when frames are drawn,
        // so the test polls drawerOpen, which draws.
        assertTrue(AppHost.runUntil(() -> !drawerOpen(home)));
        assertEquals(COLUMNS, title(home));
        assertEquals(4, menu.getCheckedItemPosition());
        // Opening a feed page raises the ad counter from 0 to 1.
        assertEquals(1, prefs(home).getADSCount());
        assertTrue(AppHost.texts(content).contains("มองเกมรุกปืนใหญ่ & ปัญหากองหน้า"));

        AppHost.openMenuRow(home, LATEST);
        // Returning to LATEST puts back the identical child view rather than building a new one.
        assertSame(latestPage, ((ViewGroup) content).getChildAt(0));
    }

    @Test
    public void settingsSwitchLanguageAndShowNotificationAlert() {
        HomeActivity home = AppHost.openHome();
        AppHost.openMenuRow(home, home.getString(R.string.menu_007_001));
        View content = home.findViewById(R.id.home_content_frame);
        ListView menu = home.findViewById(R.id.home_left_menu_drawer);
        assertEquals(Arrays.asList(home.getString(R.string.setting_menu_02), home.getString(R.string.setting_menu_03)),
                AppHost.texts(content));

        home.findViewById(R.id.viewsetting_btn_language).performClick();
        // step lets the posted refresh run before the texts are read.
        AppHost.step();
        assertEquals("en", prefs(home).getLanguage());
        assertEquals(Arrays.asList(home.getString(R.string.setting_menu_02_en), home.getString(R.string.setting_menu_03_en)),
                AppHost.texts(content));
        assertEquals(home.getString(R.string.menu_007_001_en), title(home));
        // The language switch also renames menu rows. The last three laid-out rows are the end of
        // the broadcast section and the settings section.
        assertEquals(Arrays.asList("TV Schedule", "Settings", "App settings"), lastRows(menu));

        home.findViewById(R.id.viewsetting_btn_language).performClick();
        AppHost.step();
        // A second click toggles the language back, so the same button alternates between "th" and
        // "en".
        assertEquals("th", prefs(home).getLanguage());
        assertEquals(home.getString(R.string.setting_menu_02), AppHost.texts(content).get(0));
        assertEquals(home.getString(R.string.menu_007_001), title(home));
        assertEquals(Arrays.asList("โปรแกรมถ่ายทอดสด", "ตั้งค่า", "ตั้งค่าแอป"), lastRows(menu));

        home.findViewById(R.id.viewsetting_btn_notification).performClick();
        assertTrue(AppHost.dialogTexts().contains(home.getString(R.string.alert_out_of_service)));
    }

    /** The texts of the last three rows the menu list has laid out (the closed drawer itself is invisible). */
    private static List<String> lastRows(ListView menu) {
        List<String> out = new ArrayList<>();
        // Child indexes count the rows that are laid out, not adapter positions, so this reads the
        // tail of the list as it was drawn.
        for (int i = menu.getChildCount() - 3; i < menu.getChildCount(); i++) {
            out.addAll(AppHost.texts(menu.getChildAt(i)));
        }
        return out;
    }

    @Test
    public void interstitialAtExactlyTheLimitShowsOnceLoadedThenCountResets() {
        HomeActivity home = AppHost.openHome();
        assertEquals(5, prefs(home).getADSCountLimit()); // google_ads_count of the stub menu
        // Snapshots of the three log counts, so each later assertion measures only what this test
        // caused.
        int shows = adLogs("interstitial"), requests = adLogs("Starting ad request"), reloads = adLogs("Loading already");

        AppHost.openMenuRow(home, COLUMNS); // a new feed page: its banner is requested
        assertTrue(home.findViewById(R.id.viewnews_banner_frame) instanceof PublisherAdView);
        assertEquals(requests + 1, adLogs("Starting ad request"));
        // Trace: COLUMNS sets the counter to 1, and each LATEST open adds one, even when LATEST is
        // already selected. The fourth LATEST open reaches 5, the limit, and the counter resets to
        // 0.
        for (int count = 1; count < 5; count++) {
            assertEquals(count, prefs(home).getADSCount());
            AppHost.openMenuRow(home, LATEST);
        }
        assertEquals(0, prefs(home).getADSCount());
        assertEquals(reloads + 1, adLogs("Loading already")); // the interstitial is requested again
        assertEquals(shows, adLogs("interstitial")); // and not shown before it has loaded
        // as the ad SDK reports a loaded ad
        ((PublisherInterstitialAd) AppHost.field(HomeActivity.class, "interstitial", home)).getAdListener().onAdLoaded();
        assertEquals(shows + 1, adLogs("interstitial"));
    }

    @Test
    public void pagesAreTrackedInCountlyAndComScore() {
        // comScore and Countly keep static state across tests. Clearing the activity name, leaving
        // the foreground and emptying events and labels makes the counts below start from zero.
        comScore.getCore().setCurrentActivityName(null);
        comScore.onExitForeground();
        List<Countly.Event> events = Countly.sharedInstance().getEvents();
        events.clear();
        comScore.getLabels().clear();
        HomeActivity home = AppHost.openHome();
        String page = home.getString(R.string.com_mobile_android_siamsport_news_HomeActivity);
        // openHome records one "View" event for the first page. Its segmentation maps the
        // page-name resource to the row key "latest_news", and comScore gets the same label.
        assertEquals(1, events.size());
        assertEquals("View", events.get(0).key);
        assertEquals(Collections.singletonMap(page, "latest_news"), events.get(0).segmentation);
        assertEquals("latest_news", comScore.getLabels().get(page));

        AppHost.openMenuRow(home, COLUMNS);
        assertEquals(2, events.size());
        assertEquals(Collections.singletonMap(page, "columns"), events.get(1).segmentation);
        assertEquals("columns", comScore.getLabels().get(page));
        assertEquals("HomeActivity", comScore.getCore().getCurrentActivityName());
        assertTrue(comScore.isForeground());
        // Pausing through instrumentation runs onPause, which takes comScore out of the
        // foreground.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertFalse(comScore.isForeground());
    }

    @Test
    public void withNoRowMarkedSelectedTheFirstRowOpens() {
        HomeActivity first = AppHost.openHome();
        // Rewrites the stored menu JSON so no row says selected. The relaunched home reads the
        // menu from preferences, so the change reaches it.
        prefs(first).setAppMenuData(prefs(first).getAppMenuData().replace("\"selected\":\"true\"", "\"selected\":\"false\""));
        AppHost.launch();
        HomeActivity home = (HomeActivity) AppHost.awaitNext();
        assertEquals(LATEST, title(home));
        // With no row marked, the home falls back to position 1, the first row that can be
        // selected, not the header at 0.
        assertEquals(1, ((ListView) home.findViewById(R.id.home_left_menu_drawer)).getCheckedItemPosition());
        // The page content loads asynchronously, so the test polls until the expected headline
        // appears.
        assertTrue(AppHost.runUntil(() -> AppHost.texts(home.findViewById(R.id.home_content_frame))
                .contains("แมนฯ ยูไนเต็ด & ลิเวอร์พูล แบ่งแต้มสุดมันส์ 2-2")));
    }

    @Test
    public void drawerOpensByItselfOnFirstLaunchOnly() {
        HomeActivity first = AppHost.openHome();
        // The first home has already cleared the first-time flag, so the second home must leave
        // the drawer shut.
        assertFalse(prefs(first).getFirstTime());
        AppHost.launch();
        HomeActivity second = (HomeActivity) AppHost.awaitNext();
        assertFalse(drawerOpen(second));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        HomeActivity home = AppHost.openHome();
        // back_pressed holds the time of the previous press. Setting it to 0 puts the first press
        // far outside the two-second window, so that press only shows the toast; the second press
        // lands inside the window and finishes the activity.
        AppHost.setStatic(HomeActivity.class, "back_pressed", 0L);
        home.onBackPressed();
        assertEquals(home.getString(R.string.alert_backpress), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
