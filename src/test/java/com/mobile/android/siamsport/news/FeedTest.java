/*
 * Robolectric tests of the home screen's lists: news and clip feeds, category spinners that reload
 * the feed, match, analysis and programme lists, web pages with their spinner, paging, pull to
 * refresh, fetch failures and row reuse. Requests are checked against NewsApiServer.REQUESTS, a
 * growing list of request paths. A test records its size as a mark, and since returns the decoded
 * API paths sent after it. Spinner choices go through choose, which waits until a request matching
 * a pattern was sent and the list holds a given row count.
 */
package com.mobile.android.siamsport.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.mobile.android.siamsport.news.adapter.RecyclerAdapterNews.RecyclerAdapter.ViewRowMatchHolder;
import com.mobile.android.siamsport.news.adapter.RecyclerAdapterNews.RecyclerAdapter.ViewRowNewsHolder;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.mobile.android.siamsport.news.view.ViewList;
import com.mobile.android.siamsport.news.view.ViewSelected;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import newsapi.NewsApiServer;

/** Feeds, spinners, match lists and web pages with the stub news API. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The decoded path of page 1 of the default news feed.
     */
    private static final String PAGE_1 = "/api/feed?type=news&device=android&format=json&page_no=1";

    @Test
    public void newsFeedShowsFirstPageCards() {
        // The mark is taken before openHome, so the home screen's own first request counts.
        int mark = NewsApiServer.REQUESTS.size();
        HomeActivity home = AppHost.openHome();
        List<String> page = AppHost.texts(list(home));
        assertTrue(page.contains("แมนฯ ยูไนเต็ด & ลิเวอร์พูล แบ่งแต้มสุดมันส์ 2-2"));
        assertTrue(page.contains("พรีเมียร์ลีก"));
        assertTrue(page.stream().anyMatch(t -> t.matches("1[23] minutes ago")));
        assertTrue(since(mark).contains(PAGE_1));
        // News cards hide the play button, while clip cards show it.
        assertEquals(View.GONE, ((ViewRowNewsHolder) holder(list(home), 0)).row_cardview_btn_play.getVisibility());

        AppHost.openMenuRow(home, "คลิป");
        assertEquals(View.VISIBLE, ((ViewRowNewsHolder) holder(list(home), 0)).row_cardview_btn_play.getVisibility());
    }

    @Test
    public void spinnerChoicesReloadTheFeed() {
        HomeActivity home = AppHost.openHome();
        // Marked after home opens, so only the menu row's requests are seen.
        int mark = NewsApiServer.REQUESTS.size();
        AppHost.openMenuRow(home, "ฟุตบอลต่างประเทศ");
        List<String> sent = since(mark);
        // The spinner list is fetched first and the feed after it. The feed request carries an
        // empty category_id for the "all" choice.
        assertEquals("/api/spinner?list=world&key=NEWS_API_KEY&device=android&format=json", sent.get(0));
        assertTrue(sent.get(1), sent.get(1).matches("/api/feed\\?.*&category_id=&page_no=1"));
        Spinner spinner = home.findViewById(R.id.viewnews_spinner);
        assertEquals(Arrays.asList("ทั้งหมด", "พรีเมียร์ลีก", "ลาลีกา", "บุนเดสลีกา", "อื่นๆ"), items(spinner));
        assertTrue(AppHost.texts(spinner).contains("ทั้งหมด"));
        // Index 2 is the third item. choose waits for category_id=13 on page 1 and a one-row list.
        choose(home, spinner, 2, "&category_id=13&page_no=1", 1);
        assertTrue(AppHost.texts(list(home)).contains("บาร์เซโลนาชนะเรอัล มาดริด ในเอลกลาซิโก"));
        // The alternation accepts category_id and other in either order.
        choose(home, spinner, 4, "&(category_id=&other=1|other=1&category_id=)&page_no=1", 1);
        // a named choice after "other" sends its own, empty, other
        choose(home, spinner, 1, "&(category_id=11&other=|other=&category_id=11)&page_no=1", 4);
        assertTrue(AppHost.texts(list(home)).contains("แมนฯ ยูไนเต็ด & ลิเวอร์พูล แบ่งแต้มสุดมันส์ 2-2"));

        // This page filters by subcategory_id instead of category_id.
        AppHost.openMenuRow(home, "ฟุตบอลไทย");
        spinner = home.findViewById(R.id.viewnews_spinner);
        assertEquals(Arrays.asList("ทั้งหมด", "ไทยลีก", "ไทยลีก 2"), items(spinner));
        choose(home, spinner, 1, "&(subcategory_id=31&other=|other=&subcategory_id=31)&page_no=1", 1);
    }

    @Test
    public void matchListsShowScoresCommentsChannels() {
        HomeActivity home = AppHost.openHome();
        AppHost.openMenuRow(home, "ผลบอล");
        ViewRowMatchHolder row = (ViewRowMatchHolder) holder(list(home), 0);
        assertTrue(AppHost.texts(row.itemView).containsAll(Arrays.asList("อาร์เซนอล", "2", "1", "เชลซี")));
        // Result rows show the score frame and hide the channel frame.
        assertEquals(View.VISIBLE, row.row_matchlist_score_frame.getVisibility());
        assertEquals(View.GONE, row.row_matchlist_channel_frame.getVisibility());

        int mark = NewsApiServer.REQUESTS.size();
        AppHost.openMenuRow(home, "วิเคราะห์บอล");
        row = (ViewRowMatchHolder) holder(list(home), 0);
        assertTrue(AppHost.texts(row.itemView).contains("ต่อ 0.5"));
        // Row 0 shows an arrow and takes taps. The row at position 2 shows no arrow and is not
        // clickable.
        assertEquals(View.VISIBLE, row.row_matchlist_btn_arrow.getVisibility());
        assertTrue(row.row_matchlist_cardview.isClickable());
        list(home).scrollToPosition(2);
        row = (ViewRowMatchHolder) holder(list(home), 2);
        assertTrue(AppHost.texts(row.itemView).contains("นิวคาสเซิล"));
        assertEquals(View.INVISIBLE, row.row_matchlist_btn_arrow.getVisibility());
        assertFalse(row.row_matchlist_cardview.isClickable());
        // Ten steps give paging the chance to fire, yet page 2 must not be requested.
        steps();
        assertFalse(sent(mark, ".*page_no=2"));

        AppHost.openMenuRow(home, "โปรแกรมถ่ายทอดสด");
        row = (ViewRowMatchHolder) holder(list(home), 0);
        assertTrue(AppHost.texts(row.itemView).contains("ช่องกีฬา 1"));
        // Programme rows show a channel and no score frame.
        assertEquals(View.GONE, row.row_matchlist_score_frame.getVisibility());
    }

    @Test
    public void webPagesLoadReloadAndAlert() {
        HomeActivity home = AppHost.openHome();
        String base = NewsApiServer.base();
        // Uses tapMenuRow rather than openMenuRow. A web page holds no rows, so waiting for rows
        // would spend all 300 steps.
        AppHost.tapMenuRow(home, "เกี่ยวกับเรา");
        WebView web = home.findViewById(R.id.viewweb_webview);
        assertEquals(base + "web/page/about", shadowOf(web).getLastLoadedUrl());
        // onJsAlert must return true, since the app shows the message in its own dialog.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, base, "ขอบคุณที่ติดตาม", new JsResult(r -> { })));
        assertTrue(AppHost.dialogTexts().contains("ขอบคุณที่ติดตาม"));

        int mark = NewsApiServer.REQUESTS.size();
        AppHost.tapMenuRow(home, "สถิติ");
        WebView stats = home.findViewById(R.id.viewweb_webview);
        assertTrue(AppHost.runUntil(() -> (base + "web/page/table").equals(shadowOf(stats).getLastLoadedUrl())));
        // The page's spinner list is requested before the page itself loads.
        assertTrue(since(mark).get(0).startsWith("/api/spinner?list=web&"));
        Spinner spinner = home.findViewById(R.id.viewweb_spinner);
        assertEquals(Arrays.asList("ตารางคะแนน", "ดาวซัลโว"), items(spinner));
        select(spinner, 1);
        assertTrue(AppHost.runUntil(() -> (base + "web/page/scorers").equals(shadowOf(stats).getLastLoadedUrl())));
        // Loading about:blank first shows that refresh reloads the selected page rather than
        // leaving the last URL in place.
        stats.loadUrl("about:blank");
        refresh(home, R.id.viewweb_swiperefresh);
        assertEquals(base + "web/page/scorers", shadowOf(stats).getLastLoadedUrl());
    }

    @Test
    public void pagingStopsAtPageTotalAndRefreshReloadsPageOne() {
        HomeActivity home = AppHost.openHome();
        RecyclerView list = list(home);
        // Page 1 brings 5 items. Scrolling to the last one loads page 2, bringing the count to 9.
        assertEquals(5, list.getAdapter().getItemCount());
        int mark = NewsApiServer.REQUESTS.size();
        list.scrollToPosition(4);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 9));
        assertTrue(since(mark).contains(PAGE_1.replace("page_no=1", "page_no=2")));
        list.scrollToPosition(8);
        assertTrue(AppHost.texts(holder(list, 8).itemView).contains("วอลเลย์บอล ทีมชาติหญิง"));
        steps();
        // Page 3 must never be requested, even after ten more steps.
        assertFalse(sent(mark, ".*page_no=3"));

        list.scrollToPosition(0);
        AppHost.step();
        int from = NewsApiServer.REQUESTS.size();
        refresh(home, R.id.viewnews_swiperefresh);
        // Page 1 must arrive as the whole list, so the count ends at 5, not old rows plus new
        // ones.
        list.scrollBy(0, 300); // the user scrolls before the new page 1 arrives
        assertTrue(AppHost.runUntil(() -> since(from).contains(PAGE_1) && list.getAdapter().getItemCount() > 0));
        steps();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void failedFetchHidesProgressAndStopsRefreshing() {
        HomeActivity first = AppHost.openHome();
        AppSharedPreferences prefs = AppSharedPreferences.getInstance(first);
        // Rewrites the saved menu so that feed requests go to paths the test server does not
        // serve.
        prefs.setAppMenuData(prefs.getAppMenuData().replace("feed", "gone")); // feeds the stub doesn't serve
        // A second launch starts a new home screen that requests those paths and gets a 404.
        AppHost.launch();
        HomeActivity home = (HomeActivity) AppHost.awaitNext();
        assertTrue(AppHost.runUntil(() -> !AppHost.dialogTexts().isEmpty()));
        assertTrue(AppHost.dialogTexts().get(0).startsWith("Server error 404"));
        View progress = home.findViewById(R.id.home_content_progressbar);
        // After a failed fetch the progress bar must be gone. A refresh that fails again must also
        // clear the refresh indicator.
        assertEquals(View.GONE, progress.getVisibility());
        SwipeRefreshLayout swipe = home.findViewById(R.id.viewnews_swiperefresh);
        swipe.setRefreshing(true);
        refresh(home, R.id.viewnews_swiperefresh);
        assertTrue(AppHost.runUntil(() -> !swipe.isRefreshing()));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void reboundRowsKeepNoPictureLogoOrTapOfTheirLastItem() {
        HomeActivity home = AppHost.openHome();
        AppHost.openMenuRow(home, "แกลเลอรี");
        // Row 0's picture is loaded first and then row 0 is rebound to position 1. The holder must
        // not keep the earlier picture.
        ViewRowNewsHolder card = rebound(list(home), (ViewRowNewsHolder r) -> r.row_cardview_img, 1);
        assertTrue(AppHost.texts(card.itemView).contains("Fans of the week"));
        assertFalse(loaded(card.row_cardview_img));

        AppHost.openMenuRow(home, "โปรแกรมถ่ายทอดสด");
        ViewRowMatchHolder match = rebound(list(home), (ViewRowMatchHolder r) -> r.row_matchlist_logo_team_h, 1);
        assertTrue(AppHost.texts(match.itemView).contains("บีจี ปทุม"));
        assertFalse(loaded(match.row_matchlist_logo_team_h));

        AppHost.openMenuRow(home, "วิเคราะห์บอล");
        ViewRowMatchHolder analysis = rebound(list(home), (ViewRowMatchHolder r) -> r.row_matchlist_logo_team_h, 2);
        assertTrue(AppHost.texts(analysis.itemView).contains("นิวคาสเซิล"));
        // The rebound card must start nothing and stay unclickable, so row 0's tap handling must
        // not survive the rebind.
        analysis.row_matchlist_cardview.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(analysis.row_matchlist_cardview.isClickable());
    }

    /** The first row, once its image has loaded, bound to another position, as the list does when it reuses a row. */
    @SuppressWarnings("unchecked")
    private static <T extends RecyclerView.ViewHolder> T rebound(RecyclerView list, Function<T, ImageView> image, int position) {
        T row = (T) holder(list, 0);
        // Fails if the picture does not load within runUntil's 300 steps.
        assertTrue(AppHost.runUntil(() -> loaded(image.apply(row))));
        // Binds the same holder to another position, as the list does when it recycles a row.
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    /** Whether the image view shows a picture that Picasso downloaded. */
    private static boolean loaded(ImageView image) {
        // Picasso wraps downloaded images in its own drawable class, so any other drawable means
        // no downloaded picture is shown.
        return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void matchFilterAndServerMessage() {
        HomeActivity home = AppHost.openHome();
        int mark = NewsApiServer.REQUESTS.size();
        AppHost.openMenuRow(home, "ผลบอล");
        // The match list sends an empty filter for the "all" choice.
        assertTrue(sent(mark, "match\\?.*&filter=&page_no=1"));
        assertEquals(3, list(home).getAdapter().getItemCount());
        // The filter is the chosen item's own label, which gives 2 rows.
        choose(home, home.findViewById(R.id.viewnews_spinner), 1, "&filter=พรีเมียร์ลีก&page_no=1", 2);

        AppHost.openMenuRow(home, "ฟุตบอลต่างประเทศ");
        mark = NewsApiServer.REQUESTS.size();
        // Choice 3 asks for category 14. The server answers with a message that the app must show
        // in a dialog.
        select(home.findViewById(R.id.viewnews_spinner), 3);
        String message = "ไม่พบข่าวในหมวดที่เลือก / No news in this category";
        assertTrue(AppHost.runUntil(() -> AppHost.dialogTexts().contains(message)));
        assertTrue(sent(mark, "feed\\?.*&category_id=14&page_no=1"));
    }

    @Test
    public void viewTypeFollowsLiveAndActive() {
        HomeActivity home = AppHost.openHome();
        // Builds the list view for a news entry, with null as the last argument.
        ViewList view = (ViewList) ViewSelected.getView(home, entry("news_adapter", "type", "news"), null);
        // For match_adapter entries, live and active pick the type, and the values may be strings
        // or numbers. live 0 with active 1 gives results, live 1 with active 0 gives analysis, and
        // both 1 keeps match_adapter.
        assertEquals("match_result_adapter", view.getViewType(entry("match_adapter", "live", "0", "active", "1")));
        assertEquals("match_analytic_adapter", view.getViewType(entry("match_adapter", "live", 1, "active", 0)));
        assertEquals("match_adapter", view.getViewType(entry("match_adapter", "live", "1", "active", "1")));
        // A program_adapter entry keeps its own type.
        assertEquals("program_adapter", view.getViewType(entry("program_adapter", "live", "0")));
    }

    /**
     * Builds a menu entry from alternating name and value arguments. For example, entry("x",
     * "live", "0") has param {live=0} and api_domain set to the test server's feed path.
     */
    private static HashMap<String, Object> entry(String viewType, Object... param) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < param.length; i += 2) params.put((String) param[i], param[i + 1]);
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("view_type", viewType);
        entry.put("api_domain", NewsApiServer.base() + "api/feed");
        entry.put("param", params);
        return entry;
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.viewnews_newsfeed_listview);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Waits until the row is laid out. Returns null if it still is not after 300 steps.
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void steps() {
        for (int i = 0; i < 10; i++) AppHost.step();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        return out;
    }

    /** Reported once, after layout, as on a device (Robolectric's shadow would also report it at once). */
    private static void select(Spinner spinner, int position) {
        // The property makes Robolectric's spinner report the selection after layout instead of at
        // once. It is cleared so that later code gets the default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Picks an item; runs until that request (a pattern) was sent and the list holds its rows. */
    private static void choose(HomeActivity home, Spinner spinner, int position, String request, int rows) {
        int mark = NewsApiServer.REQUESTS.size();
        select(spinner, position);
        assertTrue(request, AppHost.runUntil(() -> sent(mark, ".*" + request) && list(home).getAdapter().getItemCount() == rows));
    }

    /** API requests (not pictures) since mark, decoded. */
    private static List<String> since(int mark) {
        // Works on a copy of the list. It drops picture requests under /img/ and decodes
        // percent-encoding, so Thai values compare as text.
        return new ArrayList<>(NewsApiServer.REQUESTS).stream().skip(mark).filter(r -> !r.startsWith("/img/"))
                .map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    private static boolean sent(int mark, String pattern) {
        // The pattern must match the whole decoded path after /api/, so callers start it with .*
        // or a path name.
        return since(mark).stream().anyMatch(r -> r.matches("/api/" + pattern));
    }

    /** The end of a pull-to-refresh gesture: the layout's listener. */
    private static void refresh(HomeActivity home, int id) {
        ((SwipeRefreshLayout.OnRefreshListener) AppHost.field(SwipeRefreshLayout.class, "mListener", home.findViewById(id))).onRefresh();
    }
}
