/*
 * Static helpers for the screens: a cache-age check, a dialog built around the app's AlertDialog
 * view, screen metrics, HTML and date text conversion, and starters for the detail, player and
 * browser screens. Starters pass items as byte arrays from SerializerObject under the extras
 * "newsdata", "menudata" or "analyzedata", and the started screens read them back. No state is
 * kept.
 */
package com.mobile.android.siamsport.news.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Window;

import com.mobile.android.siamsport.news.AnalyzeActivity;
import com.mobile.android.siamsport.news.BrightcoveVideoActivity;
import com.mobile.android.siamsport.news.NewsDetailActivity;
import com.mobile.android.siamsport.news.VDODetailActivity;
import com.mobile.android.siamsport.news.VDOWebViewActivity;
import com.mobile.android.siamsport.news.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: dialogs, screen openers, text and date formatting.
 */
public class Global {

    public static final float ELEVATION = 8f;
    public static final int TIMEOUT_AUTO_TOOLBAR_HIDE = 3000;

    /** True once more than the given minutes have passed since lastUpdate. */
    public static boolean checkCacheTimeout(long lastUpdate, int minutes) {
        // The 1000L makes the product long, but minutes * 60 is computed in int first. For
        // example, 5 minutes gives 300000 ms. A lastUpdate of 0 counts as timed out for any
        // non-negative minutes.
        return System.currentTimeMillis() - lastUpdate > minutes * 60 * 1000L;
    }

    /** A dialog holding the app's AlertDialog view; not shown yet. */
    public static Dialog showAlertDialog(Context context, String message, AlertDialog.AlertDialogListener listener) {
        // The caller must call show() itself. The listener goes to the AlertDialog view, not to
        // the Dialog.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new AlertDialog(context, message, listener));
        return dialog;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the status-bar height up by name among the platform's resources and returns 0 when
        // no such dimension exists.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        // Screen size classes are ordered, so both large and xlarge count as tablet, while small
        // and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String convertHtmlEntity2Text(String text) {
        // Decodes entities such as &amp; and drops tags, leaving plain text.
        return Html.fromHtml(text).toString();
    }

    /** "yyyy-MM-dd HH:mm:ss" (Bangkok time) to e.g. "5 minutes ago"; other text is returned as it is. */
    public static String convertDateTime2TimeAgoFormat(String datetime) {
        try {
            // A new SimpleDateFormat is made on every call because that class is not thread-safe.
            // The fixed Bangkok zone decides which instant the server's wall-clock text means,
            // whatever zone the device is in.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            long time = format.parse(datetime).getTime();
            // Resolution is whole minutes, counted down: a time 12.5 minutes before now reads "12
            // minutes ago".
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            // Any failure returns the input unchanged instead of throwing, including text in
            // another pattern or null, which comes back as null.
            return datetime;
        }
    }

    public static void openNewsDetail(Context context, CardView view, HashMap<String, Object> item, HashMap<String, Object> menu) {
        // If serialization fails, the extra holds null, because serializeObject returns null then.
        context.startActivity(new Intent(context, NewsDetailActivity.class)
                .putExtra("newsdata", SerializerObject.serializeObject(item))
                .putExtra("menudata", SerializerObject.serializeObject(menu)));
    }

    public static void openVDODetail(Context context, CardView view, HashMap<String, Object> item, HashMap<String, Object> menu) {
        context.startActivity(new Intent(context, VDODetailActivity.class)
                .putExtra("newsdata", SerializerObject.serializeObject(item))
                .putExtra("menudata", SerializerObject.serializeObject(menu)));
    }

    public static void openMatchAnalyzeDetail(Context context, CardView view, HashMap<String, Object> item) {
        context.startActivity(new Intent(context, AnalyzeActivity.class)
                .putExtra("analyzedata", SerializerObject.serializeObject(item)));
    }

    public static void openVDOPlayer(Context context, HashMap<String, Object> newsdata) {
        context.startActivity(new Intent(context, VDOWebViewActivity.class)
                .putExtra("newsdata", SerializerObject.serializeObject(newsdata)));
    }

    public static void openBrightcoveVideo(Context context, HashMap<String, Object> newsdata) {
        context.startActivity(new Intent(context, BrightcoveVideoActivity.class)
                .putExtra("newsdata", SerializerObject.serializeObject(newsdata)));
    }

    public static void openWebBrowser(Context context, String url) {
        // ACTION_VIEW lets the system choose an app for the URL. With no app able to handle it,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** YouTube links (youtube.com, youtu.be) play in the web player, others natively. */
    public static boolean isYoutubeURL(String url) {
        String host = Uri.parse(url).getHost();
        // getHost is null for a URL without a host, such as a relative path, so that counts as not
        // YouTube. endsWith also accepts subdomains such as m.youtube.com.
        return host != null && (host.endsWith("youtube.com") || host.endsWith("youtu.be"));
    }

    public static void printLog(boolean show, String tag, String message) {
        // Logs at debug level only when the caller's flag is true.
        if (show) {
            Log.d(tag, message);
        }
    }
}
