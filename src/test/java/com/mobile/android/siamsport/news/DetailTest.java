/*
 * Robolectric tests that go from the home screen to the analysis, news-detail, clip-detail and
 * player screens by tapping rows, as a user does. They check the texts the test news API supplies,
 * toolbar behaviour on scroll, the share and browser intents, and the item each player receives.
 * Every test starts through AppHost.openHome or AppHost.boot, which restart the server and reset
 * the shared preferences singleton, so tests do not depend on each other. The helpers chain
 * together: clip opens the clip menu and taps a row, and player then taps that clip's picture.
 */
package com.mobile.android.siamsport.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.mobile.android.siamsport.news.utils.SerializerObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import newsapi.NewsApiServer;

/** The detail screens and players, reached by tapping rows and cards as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Taps the card of the row at pos on the shown page and starts the screen the app asks for. */
    private static Activity tap(HomeActivity home, int pos) {
        // Rows exist only near the visible range. So the list is scrolled to pos and the looper is
        // run until a holder for pos exists; otherwise the lookup below returns null.
        RecyclerView list = home.findViewById(R.id.viewnews_newsfeed_listview);
        list.scrollToPosition(pos);
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        View card = row.findViewById(R.id.row_cardview);
        (card != null ? card : row.findViewById(R.id.row_matchlist_cardview)).performClick();
        // The tap only asks the app for a screen. awaitNext runs the looper until that intent
        // appears, then starts it under Robolectric.
        return AppHost.awaitNext();
    }

    private static Activity clip(int pos) {
        HomeActivity home = AppHost.openHome();
        AppHost.openMenuRow(home, "คลิป");
        return tap(home, pos);
    }

    private static Activity player(int pos) {
        // Tapping the picture asks for a player screen. Which player opens depends on the clip, as
        // the two player tests show.
        clip(pos).findViewById(R.id.viewvdodetail_cardview_img).performClick();
        return AppHost.awaitNext();
    }

    /**
     * Unlike AppHost.next, this only reads the next intent the app asked for and starts nothing.
     * Tests use it for browser and share intents.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Scrolls as a finger does; Robolectric draws no frames, so the frame's scroll dispatch is done here. */
    private static void scrollTo(Activity a, int scroll, int y) throws Exception {
        ScrollView view = a.findViewById(scroll);
        // scrollTo only moves the view. Listeners registered on the ViewTreeObserver hear about it
        // only when dispatchOnScrollChanged runs, which is private, so it is called by reflection.
        view.scrollTo(0, y);
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(view.getViewTreeObserver());
        // One step lets work that the scroll posted run.
        AppHost.step();
    }

    @Test
    public void analysisRowOpensAnalysis() throws Exception {
        HomeActivity home = AppHost.openHome();
        AppHost.openMenuRow(home, "วิเคราะห์บอล");
        Activity a = tap(home, 0);
        assertTrue(a instanceof AnalyzeActivity);
        List<String> texts = AppHost.texts(a.findViewById(R.id.analyze_scrollview));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("พรีเมียร์ลีก", "20/12/2025 (19:30)",
                "แมนฯ ยูไนเต็ด", "ท็อตแนม", "ชนะ 3 เสมอ 1 แพ้ 1", "ชนะ 2 เสมอ 1 แพ้ 2", "บรูโน่ แฟร์นันด์ส",
                "เจมส์ แมดดิสัน", "ปีศาจแดงฟอร์มในบ้านดีกว่า & เกมรุกคมกว่า", "ต่อ 0.5", "2-1")));
        View toolbar = a.findViewById(R.id.analyze_toolbar);
        // The analysis toolbar starts invisible and must show once the view is scrolled down 200
        // px.
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        scrollTo(a, R.id.analyze_scrollview, 200);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // The up arrow must finish the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void newsCardOpensNewsDetail() {
        HomeActivity home = AppHost.openHome();
        Activity a = tap(home, 0);
        assertTrue(a instanceof NewsDetailActivity);
        List<String> texts = AppHost.texts(a.findViewById(R.id.viewnewsdetail_scrollview));
        String topic = "แมนฯ ยูไนเต็ด & ลิเวอร์พูล แบ่งแต้มสุดมันส์ 2-2";
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(topic, "พรีเมียร์ลีก",
                "สองทีมยักษ์ใหญ่เสมอกันในเกมที่โอลด์ แทรฟฟอร์ด", "ทั้งสองทีมผลัดกันยิงตลอด 90 นาที ก่อนจบด้วยผลเสมอ 2-2")));
        // The shown relative time depends on when the test runs against the server's timestamp, so
        // both neighbouring minutes pass.
        assertTrue(texts.toString(), texts.contains("12 minutes ago") || texts.contains("13 minutes ago"));

        // Row 0 has a link, so the more button shows and opens the link in a browser. Row 1 has no
        // link and hides the button, as checked at the end.
        View more = a.findViewById(R.id.viewnewsdetail_btn_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent browse = started();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(NewsApiServer.base() + "web/page/table", browse.getDataString());

        shadowOf(a).clickMenuItem(R.id.action_shared);
        // The share action starts a chooser. The wrapped intent carries the topic as subject and
        // the news URL as text.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(topic, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(NewsApiServer.base() + "news/101", share.getStringExtra(Intent.EXTRA_TEXT));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // The home screen is still running after back, so a second row can be tapped on it.
        Activity noLink = tap(home, 1);
        assertEquals(View.GONE, noLink.findViewById(R.id.viewnewsdetail_btn_more).getVisibility());
    }

    @Test
    public void detailToolbarHidesAgainAtTop() throws Exception {
        Activity a = tap(AppHost.openHome(), 0);
        View toolbar = a.findViewById(R.id.viewnewsdetail_toolbar);
        scrollTo(a, R.id.viewnewsdetail_scrollview, 200);
        // Waits for the show animation to end at translation 0.
        AppHost.runUntil(() -> toolbar.getTranslationY() == 0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(toolbar.getHeight() > 0);
        scrollTo(a, R.id.viewnewsdetail_scrollview, 0);
        AppHost.step();
        // Back at the top, the toolbar first stays in place. The next line waits until it slides
        // up by its own height.
        assertEquals(0f, toolbar.getTranslationY(), 0f);
        assertTrue(AppHost.runUntil(() -> toolbar.getTranslationY() == -toolbar.getHeight()));
    }

    @Test
    public void clipCardOpensVideoDetailAndPlayer() {
        Activity a = clip(0);
        assertTrue(a instanceof VDODetailActivity);
        List<String> texts = AppHost.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("ไฮไลท์ แมนฯ ยูไนเต็ด 2-2 ลิเวอร์พูล",
                "คลิปไฮไลท์", "ชมไฮไลท์ทุกประตูจากเกมนี้")));
        assertTrue(texts.toString(), texts.contains("20 minutes ago") || texts.contains("21 minutes ago"));
        a.findViewById(R.id.viewvdodetail_cardview_img).performClick();
        // Clip 301 leads to the web player, which receives the clip item serialized under
        // "newsdata".
        Activity web = AppHost.awaitNext();
        assertTrue(web instanceof VDOWebViewActivity);
        assertEquals("301", newsdata(web).get("id"));

        // The clip in row 2 shows the label "คลิป" and hides its time. Its play button opens the
        // native player with item 303.
        Activity plain = clip(2);
        texts = AppHost.texts(plain.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("คลิป"));
        assertEquals(View.GONE, plain.findViewById(R.id.viewvdodetail_text_time).getVisibility());
        plain.findViewById(R.id.viewvdodetail_cardview_btn_play).performClick();
        Activity mp4 = AppHost.awaitNext();
        assertTrue(mp4 instanceof BrightcoveVideoActivity);
        assertEquals("303", newsdata(mp4).get("id"));
    }

    private static HashMap<?, ?> newsdata(Activity a) {
        // Reads the item back the same way the app's screens receive it.
        return (HashMap<?, ?>) SerializerObject.deserializeObject(a.getIntent().getByteArrayExtra("newsdata"));
    }

    @Test
    public void youtubeClipPlaysInWebPlayer() {
        Activity a = player(0);
        WebView web = a.findViewById(R.id.vdowebview_body);
        String url = shadowOf(web).getLastLoadedUrl();
        // The web player's page gets the clip link and the picture link as query parameters.
        assertEquals("https://www.youtube.com/watch?v=sport301", Uri.parse(url).getQueryParameter("clip"));
        assertEquals(NewsApiServer.base() + "img/pic.png", Uri.parse(url).getQueryParameter("image"));
        // Calls the page's alert hook directly, as a script alert would. The app must show the
        // message in its own dialog.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "Clip unavailable", new JsResult(r -> { }));
        assertTrue(AppHost.dialogTexts().contains("Clip unavailable"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void nativePlayerPlaysCatalogClipAndMp4() throws Exception {
        clip(1).findViewById(R.id.viewvdodetail_cardview_img).performClick();
        Intent[] next = {null};
        // Polls started() instead of calling awaitNext, so the controller stays here and can be
        // paused and resumed.
        AppHost.runUntil(() -> (next[0] = started()) != null);
        ActivityController<BrightcoveVideoActivity> controller = Robolectric.buildActivity(BrightcoveVideoActivity.class, next[0]).setup();
        Activity a = controller.get();
        VideoView video = ((BrightcoveVideoView) a.findViewById(R.id.brightcove_video_view)).getVideoView();
        String clip = NewsApiServer.base() + "clip/302.mp4";
        // Waits until both the video URI is clip 302's MP4 and playback has begun.
        assertTrue(AppHost.runUntil(() -> clip.equals(shadowOf(video).getVideoURIString()) && video.isPlaying()));
        // The rewind control is looked up by name because its id belongs to the player library's
        // resources.
        assertEquals(View.GONE, a.findViewById(a.getResources().getIdentifier("rewind", "id", a.getPackageName())).getVisibility());
        // The private IMA component is read by reflection. Its first ads request must carry the
        // expected ad tag URL.
        List<?> ads = ((GoogleIMAComponent) AppHost.field(BrightcoveVideoActivity.class, "googleIMAComponent", a)).getAdsRequests();
        assertTrue(((AdsRequest) ads.get(0)).getAdTagUrl().startsWith("http://pubads.g.doubleclick.net/gampad/ads"));

        // Pausing the activity must pause the video, and resuming must restart it.
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
        // Playback completion must finish the screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());

        // Clip 303's MP4 is set as the video URI directly.
        Activity mp4 = player(2);
        VideoView video3 = ((BrightcoveVideoView) mp4.findViewById(R.id.brightcove_video_view)).getVideoView();
        assertEquals(NewsApiServer.base() + "clip/303.mp4", shadowOf(video3).getVideoURIString());
    }

    @Test
    public void unknownBrightcoveIdShowsCatalogError() {
        // Only boots the app. The player is started with a hand-built item instead of through the
        // home screen.
        AppHost.boot();
        HashMap<String, Object> item = new HashMap<>();
        item.put("id", "399");
        item.put("topic", "Missing clip");
        // The test server knows no video 999, so the lookup fails. Its message shows in a dialog
        // while the screen stays open.
        item.put("brightcove_id", "999");
        item.put("clips", NewsApiServer.base() + "clip/399.mp4");
        Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BrightcoveVideoActivity.class)
                .putExtra("newsdata", SerializerObject.serializeObject(item)));
        assertTrue(AppHost.runUntil(() -> AppHost.dialogTexts().contains("Video 999 was not found.")));
        assertFalse(a.isFinishing());
    }
}
