/*
 * Shows a web page in a layout with a banner ad and pull-to-refresh, and can put a subcategory
 * spinner above it whose entries come from a JSON feed. Without a "spinner" config entry, the
 * constructor calls init, which sets up the WebView and loads api_domain. With one, initSpinner
 * builds a query URL and requests it, and onHttpSuccess passes the body to parserData, which
 * stores the item list and then calls init. Picking a spinner item loads api_domain with that
 * item's id appended. Progress is shown to the listener before each load and hidden when a page
 * finishes or reaches 100 percent, and JavaScript alerts and HTTP errors share one dialog field.
 */
package com.mobile.android.siamsport.news.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mobile.android.siamsport.news.R;
import com.mobile.android.siamsport.news.json.JSONParser;
import com.mobile.android.siamsport.news.listener.HttpConnectionListener;
import com.mobile.android.siamsport.news.utils.APIs;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.UtilHttpConnection;
import com.mobile.android.siamsport.news.view.listener.OnViewFeedListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * The context must be an Activity, because the HTTP callbacks cast it to reach the UI thread. It
 * must also be an AppCompatActivity with a support action bar whenever a subcategory list is
 * shown.
 */
public class ViewWeb extends RelativeLayout implements AlertDialog.AlertDialogListener, HttpConnectionListener {

    private Context context = null;
    private JSONParser json = null;

    /**
     * Config map: the keys read here are api_domain and the optional spinner, which itself holds
     * api_domain and a param map.
     */
    private HashMap<String, Object> obj;
    private View v = null;
    private LayoutInflater vi = null;
    private AQuery aq = null;
    /**
     * Base page address taken from api_domain; subcategory ids are appended to it as plain text,
     * with no separator.
     */
    private String URL = null;
    private StringBuffer SPINNER_URL = null;

    private HashMap<String, Object> resultCatObj = null;
    private List<HashMap<String,Object>> subcategoryList = null;

    /**
     * Id of the selected subcategory. It stays empty until a spinner item is chosen, so URL + ID
     * equals URL before then.
     */
    private String ID = "";

    private int spinner_current_index = 0;

    private String[] subcategory_arr;
    private ArrayAdapter<String> subcategory_adapter = null;

    /**
     * Holds whichever alert is showing, from a JavaScript alert or from an HTTP error;
     * onAlertClick dismisses it and clears the field.
     */
    private Dialog dialog = null;

    private OnViewFeedListener listener;

    private PublisherAdView mAdView;
    private PublisherAdRequest adRequest;

    private String view_type;

    public ViewWeb(Context context, HashMap<String, Object> obj, OnViewFeedListener listener){
        super(context);
        this.obj = obj;
        this.context = context;
        this.listener = listener;

        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.view_web, null);
        addView(v);

        // String.valueOf turns a missing api_domain into the text "null" rather than throwing.
        URL = String.valueOf(this.obj.get("api_domain"));

        // A spinner entry means the subcategory list must be fetched first; init then runs from
        // parserData once the response parses.
        if (!this.obj.containsKey("spinner")) {
            init();
        } else {
            initSpinner();
        }
    }

    /**
     * Builds the subcategory feed URL from the spinner config and starts the request; the result
     * arrives in onHttpSuccess or onHttpError.
     */
    private void initSpinner(){
        HashMap<String, Object> spinnerObj = (HashMap<String, Object>) obj.get("spinner");
        HashMap<String, Object> paramObj = (HashMap<String, Object>) spinnerObj.get("param");
        SPINNER_URL = new StringBuffer();
        SPINNER_URL.append(String.valueOf(spinnerObj.get("api_domain")));

        Set<String> key = paramObj.keySet();
        Object[] obj = key.toArray();
        // The first param is joined with ? and the rest with &, in the key set's iteration order;
        // params a=1 and b=2 give domain?a=1&b=2 or domain?b=2&a=1.
        for (int i=0; i<obj.length;i++) {
            if (i == 0) {
                SPINNER_URL.append("?");
                SPINNER_URL.append(obj[i] + "=" + paramObj.get(String.valueOf(obj[i])));
            } else {
                SPINNER_URL.append("&" + obj[i] + "=" + paramObj.get(String.valueOf(obj[i])));
            }
        }

        // The fixed key, device and format params are always appended after the config params.
        SPINNER_URL.append("&"+ APIs.PARAM_KEY + "=" + APIs.VALUE_KEY);
        SPINNER_URL.append("&"+ APIs.PARAM_DEVICE + "=" + APIs.VALUE_DEVICE);
        SPINNER_URL.append("&"+ APIs.PARAM_FORMAT + "=" + APIs.VALUE_FORMAT_JSON);

        // Progress shown here is hidden by whichever HTTP callback runs.
        if (listener != null)
            listener.setProgressVisibility(true);

        // The request key is the decimal text of the full URL's hashCode, so identical URLs
        // produce identical keys; this class ignores the key in its callbacks.
        UtilHttpConnection.getInstance(context).get(String.valueOf(SPINNER_URL.toString().hashCode()), SPINNER_URL.toString(), this);
    }

    /**
     * Sets up the ad, the refresh gesture and the WebView, then either fills the spinner from
     * subcategoryList or loads URL directly. aq is only created here, so the web callbacks below
     * depend on this method having run.
     */
    private void init(){
        aq = new AQuery(v);

        mAdView = (PublisherAdView)aq.id(R.id.viewweb_banner_frame).getView();
        adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        SwipeRefreshLayout swiperefresh = (SwipeRefreshLayout) aq.id(R.id.viewweb_swiperefresh).getView();
        // A pull clears the cache and reloads URL + ID: the current subcategory page, or the bare
        // URL when none is selected.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((SwipeRefreshLayout) aq.id(R.id.viewweb_swiperefresh).getView()).setRefreshing(true);
                aq.id(R.id.viewweb_webview).getWebView().clearCache(true);
                aq.id(R.id.viewweb_webview).getWebView().loadUrl(URL + ID);
            }
        });
        swiperefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The cache is cleared at setup as well as on each refresh, so the first load also skips
        // cached content.
        aq.id(R.id.viewweb_webview).getWebView().clearCache(true);
        aq.id(R.id.viewweb_webview).getWebView().getSettings().setJavaScriptEnabled(true);
        aq.id(R.id.viewweb_webview).getWebView().getSettings().setDefaultTextEncodingName("UTF-8");

        aq.id(R.id.viewweb_webview).getWebView().getSettings().setLoadWithOverviewMode(true);
        aq.id(R.id.viewweb_webview).getWebView().setVerticalScrollBarEnabled(true);
        aq.id(R.id.viewweb_webview).getWebView().setVerticalScrollbarOverlay(true);
        aq.id(R.id.viewweb_webview).getWebView().setScrollContainer(true);
        aq.id(R.id.viewweb_webview).getWebView().setBackgroundColor(Color.TRANSPARENT);

        // Both clients are set before any loadUrl call below, so navigation and progress callbacks
        // cover the first page too.
        aq.id(R.id.viewweb_webview).getWebView().setWebViewClient(getWebViewClient());
        aq.id(R.id.viewweb_webview).getWebView().setWebChromeClient(getWebChromeClient());

        if (Global.isTablet(context)) {
            // setInitialScale takes a percentage, so tablets start at 150 percent zoom.
            aq.id(R.id.viewweb_webview).getWebView().setInitialScale(150);
        }

        // Only a non-empty list from parserData takes the spinner path; a null or empty list falls
        // through to loading URL alone.
        if (this.subcategoryList != null && this.subcategoryList.size() > 0) {
            HashMap<String, Object> item;
            subcategory_arr = new String[subcategoryList.size()];
            for (int i = 0; i < this.subcategoryList.size(); i++) {
                item = this.subcategoryList.get(i);

                // Each item's name becomes the label at the same index, which keeps labels aligned
                // with subcategoryList positions for onItemSelected.
                subcategory_arr[i] = String.valueOf(item.get("name"));
            }

            subcategory_adapter = new ArrayAdapter<String>(this.context, R.layout.row_spinner_subcategory, subcategory_arr);

            // Specify the layout to use when the list of choices appears
            subcategory_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // This cast needs an AppCompatActivity; setting elevation to zero removes the action
            // bar shadow above the now-visible spinner frame.
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.getSupportActionBar().setElevation(0);

            aq.id(R.id.viewweb_spinner_frame).getView().setVisibility(View.VISIBLE);

            // Apply the adapter to the spinner
            aq.id(R.id.viewweb_spinner).getSpinner().setAdapter(subcategory_adapter);

            aq.id(R.id.viewweb_spinner).getSpinner().setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // pos indexes both the adapter and subcategoryList, because the labels
                            // were built in list order; an item with id 7 loads URL followed by
                            // "7".
                            spinner_current_index = pos;

                            HashMap<String, Object> obj = subcategoryList.get(spinner_current_index);
                            ID = String.valueOf(obj.get("id"));

                            if (listener != null)
                                listener.setProgressVisibility(true);

                            aq.id(R.id.viewweb_webview).getWebView().loadUrl(URL + ID);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }

                    });
        } else {
            if (listener != null)
                listener.setProgressVisibility(true);

            aq.id(R.id.viewweb_webview).getWebView().loadUrl(URL);
        }
    }

    /**
     * Keeps every navigation inside this WebView: the URL is loaded here with progress shown, and
     * returning true tells the WebView the host has handled it.
     */
    private WebViewClient getWebViewClient(){
        return  new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null)
                    listener.setProgressVisibility(true);

                aq.id(R.id.viewweb_webview).getWebView().loadUrl(url);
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
                // Progress is hidden only when the finished view has the viewweb_webview id, but
                // the refresh spinner is stopped in every case.
                if (view.getId() == aq.id(R.id.viewweb_webview).getWebView().getId()) {
                    if (listener != null)
                        listener.setProgressVisibility(false);
                }

                ((SwipeRefreshLayout) aq.id(R.id.viewweb_swiperefresh).getView()).setRefreshing(false);
            }
        };
    }

    private WebChromeClient getWebChromeClient(){
        return new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 percent is a second point where the loading UI is cleared,
                // alongside onPageFinished.
                if (newProgress == 100){
                    ((SwipeRefreshLayout) aq.id(R.id.viewweb_swiperefresh).getView()).setRefreshing(false);

                    if (listener != null)
                        listener.setProgressVisibility(false);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                // The page's alert appears as a native dialog. Cancelling the result releases the
                // page's alert call, and returning true suppresses the WebView's own dialog.
                onJSAlert(message);

                result.cancel();
                return true;
            }
        };
    }

    private void onJSAlert(String message){
        dialog = Global.showAlertDialog(context, message, this);
        dialog.show();
    }

    @Override
    public void onAlertClick() {
        // The null check covers a click when no dialog is held; clearing the field lets the next
        // alert start fresh.
        if (dialog != null)
            dialog.dismiss();

        dialog = null;
    }

    /**
     * Expects res-code 200 at the top and response.header.code 200; String.valueOf lets both a
     * numeric 200 and the text "200" match. On success it stores the response.result.item list and
     * init builds the spinner; any other code asks the listener to show the generic error text.
     */
    private void parserData(String data){
        try {
            json = new JSONParser(data);

            resultCatObj = json.convertJson2HashMap();

            if (String.valueOf(resultCatObj.get("res-code")).equalsIgnoreCase("200")) {
                HashMap<String, Object> response = (HashMap<String, Object>) resultCatObj.get("response");

                HashMap<String, Object> header = (HashMap<String, Object>) response.get("header");
                if (String.valueOf(header.get("code")).equalsIgnoreCase("200")) {
                    HashMap<String, Object> result = (HashMap<String, Object>) response.get("result");
                    subcategoryList = (List<HashMap<String, Object>>) result.get("item");

                    init();

                } else {
                    if (listener != null)
                        listener.showMessageDialog(context.getString(R.string.error_txt_001));
                }

            } else {
                if (listener != null)
                    listener.showMessageDialog(context.getString(R.string.error_txt_001));
            }

        } catch (JSONException e) {
            // Progress was already hidden by the caller.
            e.printStackTrace();
            if (listener != null)
                listener.showMessageDialog(context.getString(R.string.error_txt_001));
        }
    }

    @Override
    public void onHttpSuccess(String key, final String data, final AjaxStatus status) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.setProgressVisibility(false);

                // A 200 status with a blank body counts as a failure, just like any other status.
                if (status.getCode() == HttpURLConnection.HTTP_OK && !data.trim().equalsIgnoreCase("")) {
                    parserData(data);

                } else {
                    if (listener != null)
                        listener.showMessageDialog(context.getString(R.string.error_txt_001));
                }
            }
        });
    }

    @Override
    public void onHttpError(String key, final String error_message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.setProgressVisibility(false);

                // The raw error message is shown in this class's own dialog, and onAlertClick
                // closes it.
                dialog = Global.showAlertDialog(context, error_message, ViewWeb.this);
                dialog.show();
            }
        });
    }

}
