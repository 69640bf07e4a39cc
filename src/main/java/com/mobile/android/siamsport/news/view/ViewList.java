/*
 * Builds a scrolling feed screen from a config map. When the map has a "spinner" entry, it first
 * fetches a subcategory list over HTTP and parses it; otherwise it goes straight to setting up the
 * list. Setup wires a banner ad, pull-to-refresh, a RecyclerView driven by RecyclerAdapterNews
 * and, when subcategories exist, a spinner whose choice sets the adapter's extra params and
 * reloads. The adapter reports back through OnViewNewsListener to switch paging and the refresh
 * indicator. The loading flag, shared with the scroll listener, stops further next-page requests
 * until the adapter turns paging on again.
 */
package com.mobile.android.siamsport.news.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mobile.android.siamsport.news.R;
import com.mobile.android.siamsport.news.adapter.RecyclerAdapterNews;
import com.mobile.android.siamsport.news.json.JSONParser;
import com.mobile.android.siamsport.news.listener.HttpConnectionListener;
import com.mobile.android.siamsport.news.utils.APIs;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.UtilHttpConnection;
import com.mobile.android.siamsport.news.view.listener.OnViewFeedListener;
import com.mobile.android.siamsport.news.view.listener.OnViewNewsListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Both HTTP callbacks post their work to the UI thread by casting context to Activity, so this
 * view must be built with an Activity context.
 */
public class ViewList extends RelativeLayout implements OnViewNewsListener,HttpConnectionListener,AlertDialog.AlertDialogListener{
	
	private JSONParser                      json          = null;
	private View                            v             = null;
	private AQuery                          aq            = null;
	private Dialog                          dialog        = null;
	private LayoutInflater                  vi            = null;
	private PublisherAdView                 mAdView;
	private PublisherAdRequest              adRequest;
	/**
	 * Built once by initSpinner and stays null when the config has no "spinner" entry.
	 */
	private StringBuffer                    SPINNER_URL   = null;
	private RecyclerAdapterNews             adapter;
	
	private HashMap<String, Object>         resultCatObj  = null;
	private List<HashMap<String, Object>>   subcategoryList = null;
	private HashMap<String,Object> obj        	= null;
	
	private LinearLayoutManager 			mLayoutManager;
	/**
	 * Refreshed on each scroll while loading is true, and used only to detect that the last row is
	 * on screen.
	 */
	private int pastVisiblesItems, visibleItemCount, totalItemCount;

	/* SpinnerCatetory */
	private String[]                        subcategory_arr        = null;
	/**
	 * Position of the last spinner choice, used as an index into subcategoryList.
	 */
	private int                             spinner_current_index  = 0;
	private ArrayAdapter<String>            subcategory_adapter    = null;

	private Context           context;
	private String            view_type;
	private OnViewFeedListener listener;
	/**
	 * Paging gate: true lets the scroll listener request the next page. It goes false as soon as a
	 * request fires or no further page exists, and returns to true only through setPagingEnable.
	 */
	private boolean loading = true;
	
	public ViewList(Context context,HashMap<String, Object> obj,OnViewFeedListener listener) {
		super(context);
		this.obj                = obj;
		this.context            = context;
		this.listener           = listener;
		// Computed before init so the adapter and the spinner handler see the derived match types,
		// not only the raw config value.
		this.view_type 			= getViewType(obj);
	    vi                      = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    v                       = vi.inflate(R.layout.view_list, null);
	    addView(v);
        
        // Without a spinner the list is set up at once; with one, init runs later from parserData,
        // after the subcategories arrive.
        if(!this.obj.containsKey("spinner")){
        	init();
        }else{
        	initSpinner();
        }
	}
	
    private void initSpinner(){
    	HashMap<String,Object> spinnerObj = (HashMap<String, Object>) this.obj.get("spinner");
        HashMap<String,Object> paramObj   = (HashMap<String, Object>) spinnerObj.get("param");
        SPINNER_URL = new StringBuffer();
        SPINNER_URL.append(String.valueOf(spinnerObj.get("api_domain")));

        // Pairs follow the HashMap's key order, not the config's order; e.g. api_domain D with
        // params a=1 and b=2 gives D?a=1&b=2 or D?b=2&a=1.
        Set<String> key = paramObj.keySet();
        Object[] obj    = key.toArray();

        for(int i = 0; i<obj.length;i++){
            if(i==0){
                SPINNER_URL.append("?");
                SPINNER_URL.append(obj[i] + "=" + paramObj.get(String.valueOf(obj[i])));
            }else{
                SPINNER_URL.append("&" + obj[i] + "=" + paramObj.get(String.valueOf(obj[i])));
            }
        }

        // The fixed key, device and format params are always appended with "&" after the config
        // params.
        SPINNER_URL.append("&" + APIs.PARAM_KEY + "=" + APIs.VALUE_KEY);
        SPINNER_URL.append("&" + APIs.PARAM_DEVICE  + "=" + APIs.VALUE_DEVICE);
        SPINNER_URL.append("&" + APIs.PARAM_FORMAT  + "=" + APIs.VALUE_FORMAT_JSON);

    	if(listener!=null){
    		listener.setProgressVisibility(true);
    	}
        // The request key is the URL's hashCode as text; the reply comes back through
        // onHttpSuccess or onHttpError, which hide the progress shown just above.
        UtilHttpConnection.getInstance(context).get(String.valueOf(SPINNER_URL.toString().hashCode()), SPINNER_URL.toString(), this);
    }
    
	
	private void init(){
		
		aq = new AQuery(v);

        mAdView = (PublisherAdView)aq.id(R.id.viewnews_banner_frame).getView();
        adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        ((SwipeRefreshLayout)aq.id(R.id.viewnews_swiperefresh).getView()).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
				// The refresh listener is attached before the adapter is created, hence the null
				// check; a refresh passes true, as a spinner choice does.
				if(adapter!=null){
					adapter.fetchingData(true);
				}
            }
        });
        ((SwipeRefreshLayout)aq.id(R.id.viewnews_swiperefresh).getView()).setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mLayoutManager = new LinearLayoutManager(context);

        ((RecyclerView)aq.id(R.id.viewnews_newsfeed_listview).getView()).setLayoutManager(mLayoutManager);
        ((RecyclerView)aq.id(R.id.viewnews_newsfeed_listview).getView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			    super.onScrolled(recyclerView, dx, dy);

				if(loading){
					visibleItemCount  = mLayoutManager.getChildCount();
					totalItemCount    = mLayoutManager.getItemCount();
					pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

					// The last row is on screen when first visible position plus visible count
					// reaches the total; e.g. first 15, 5 visible, total 20 gives 20 >= 20 and
					// triggers.
					if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
						// A next page is requested only while the adapter's page is above 0 and
						// below its total; a next-page fetch passes false, unlike a refresh.
						if (adapter.getPage() > 0 && adapter.getPage() < adapter.getTotalPage()) {
							if(listener!=null){
								listener.setProgressVisibility(true);
							}
							// Cleared before the fetch so further scroll events cannot fire a
							// second request for the same page.
							loading = false;
							adapter.fetchingData(false);
						} else {
							// On the last page, or before paging has started, the gate closes so
							// the check stops running on every scroll.
							loading = false;
						}
					}
				}
			}
		});

        // The adapter receives this screen's AQuery and RecyclerView and the derived view_type; it
        // calls back both the feed listener and this class.
        adapter = new RecyclerAdapterNews(context, aq, (RecyclerView)aq.id(R.id.viewnews_newsfeed_listview).getView(),view_type,obj);
		adapter.setViewFeedListener(listener);
		adapter.setViewNewsListener(this);

        // subcategoryList is set only by parserData, so the spinner appears only on the spinner
        // path after a successful fetch.
        if(subcategoryList!=null && subcategoryList.size()>0){
            subcategory_arr = new String[subcategoryList.size()];
            for(int i=0;i<subcategoryList.size();i++){
                HashMap<String,Object> item = subcategoryList.get(i);
				// Items from a top-level category list carry category_name; sub_item lists carry
				// subcategory_name.
				if(item.containsKey("category_name")) {
					subcategory_arr[i] = String.valueOf(item.get("category_name"));
				}else{
					subcategory_arr[i] = String.valueOf(item.get("subcategory_name"));
				}
            }

            // This cast requires context to be an AppCompatActivity that has a support action bar.
            subcategory_adapter = new ArrayAdapter<>(context, R.layout.row_spinner_subcategory,subcategory_arr);
            subcategory_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((AppCompatActivity) context).getSupportActionBar().setElevation(0);
            aq.id(R.id.viewnews_spinner_frame).getView().setVisibility(View.VISIBLE);

            aq.id(R.id.viewnews_spinner).getSpinner().setAdapter(subcategory_adapter);

            aq.id(R.id.viewnews_spinner).getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    spinner_current_index = pos;

                    HashMap<String,Object> temp = subcategoryList.get(spinner_current_index);
					// Match result, match analytic and program feeds filter by subcategory name;
					// the other types filter by id.
					if(view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_RESULT) || view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_ANALYTIC) || view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_PROGRAM)){
						// The first entry sends an empty filter instead of its own name.
						if(spinner_current_index==0){
							adapter.setExtraParam("filter","");
						}else{
							adapter.setExtraParam("filter", String.valueOf(temp.get("subcategory_name")));
						}
					}else {
						// category_id wins when present; otherwise subcategory_id is sent, as the
						// text "null" if that key is missing too.
						if (temp.containsKey("category_id")) {
							adapter.setExtraParam("category_id", String.valueOf(temp.get("category_id")));
						} else {
							adapter.setExtraParam("subcategory_id", String.valueOf(temp.get("subcategory_id")));
						}

						// String.valueOf gives "null" for a missing key, so a missing "other" and
						// the text "null" both send an empty "other", clearing an earlier choice's.
						if (!String.valueOf(temp.get("other")).equalsIgnoreCase("null")) {
							adapter.setExtraParam("other", String.valueOf(temp.get("other")));
						} else {
							adapter.setExtraParam("other", "");
						}
					}
                    // Each selection reloads the list with the new extra params, passing true as a
                    // refresh does.
                    adapter.fetchingData(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }else{
            // Without subcategories nothing else starts the first load, so it is fetched here.
            adapter.fetchingData(true);
        }

	}

    /**
     * Expects res-code 200 and response.header.code 200, then result.item as either a list or a
     * map holding sub_item.subcategory. Other codes and a JSONException show error_txt_001.
     */
    private void parserData(String data){
        try{

            json = new JSONParser(data);
            resultCatObj = json.convertJson2HashMap();


            // Codes are compared as text, so a numeric 200 and the string "200" both pass.
            if(String.valueOf(resultCatObj.get("res-code")).equalsIgnoreCase("200")){
				HashMap<String,Object> response = (HashMap<String, Object>) resultCatObj.get("response");
				if(String.valueOf(((HashMap<String, Object>) response.get("header")).get("code")).equalsIgnoreCase("200")){
					HashMap<String,Object> result = (HashMap<String,Object>) response.get("result");
					// result.item is either the subcategory list itself or a map whose
					// sub_item.subcategory holds it; any other shape fails the cast.
					if(result.get("item") instanceof List){
						subcategoryList = (List<HashMap<String,Object>>) result.get("item");
					}else{
						subcategoryList = (List<HashMap<String,Object>>) ((HashMap<String, Object>) ((HashMap<String, Object>) result.get("item")).get("sub_item")).get("subcategory");
					}
					// init runs only after subcategoryList is set, so it builds the spinner; on
					// the error paths the list is never set up.
					init();
				}else{
					if(listener!=null){
						listener.showMessageDialog(context.getString(R.string.error_txt_001));
					}
				}
            }else{
                if(listener!=null){
                    listener.showMessageDialog(context.getString(R.string.error_txt_001));
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
            if(listener!=null){
                listener.showMessageDialog(context.getString(R.string.error_txt_001));
            }
        }
    }

	private void setPagingEnable(boolean enable){
    	if(enable){
    		// Paging reopens only while pages remain; e.g. page 2 of 5 sets loading true, while
    		// page 5 of 5 or a null adapter leaves it false.
    		if (adapter != null && adapter.getPage() > 0 && adapter.getPage() < adapter.getTotalPage()) {
    			loading = true;
    		}else{
    			loading = false;
    		}
    	}else{
    		loading = false;
    	}
    }
	
	/* Interface events */

	@Override
	public void onMatchAnalyzeClick(CardView view, String view_type, int position, HashMap<String, Object> o) {
		if(listener!=null){
			listener.onCountClickListener();
		}
		Global.openMatchAnalyzeDetail(context,view, o);
	}

	@Override
	public void onNewsClick(CardView view,String view_type,int position, HashMap<String,Object> o) {
		if(listener!=null){
			listener.onCountClickListener();
		}
		// Checks the raw config "view_type", not the derived view_type field, to choose the video
		// detail over the news detail.
		if(ViewSelected.VIEWTYPE_CLIP.equalsIgnoreCase(String.valueOf(obj.get("view_type")))){
			Global.openVDODetail(context, view, o, obj);
		}else{
			Global.openNewsDetail(context, view, o, obj);
		}
	}

	@Override
	public void onGalleryClick(String view_type, int position, List<HashMap<String, Object>> o) {
	}

	/**
	 * The adapter calls this, typically after a page load, to reopen or close the scroll gate.
	 */
	@Override
	public void onSetPagingEnable(boolean enable) {
		setPagingEnable(enable);
	}

	/**
	 * Called by the adapter to show or hide the pull-to-refresh indicator; it needs aq, which init
	 * sets.
	 */
	@Override
	public void onSetRefreshing(boolean enable) {
		((SwipeRefreshLayout)aq.id(R.id.viewnews_swiperefresh).getView()).setRefreshing(enable);
	}

	
	/**
	 * Runs on the UI thread because it touches views and shows dialogs.
	 */
	@Override
	public void onHttpSuccess(String key, final String data, final AjaxStatus status) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(listener!=null) {
					listener.setProgressVisibility(false);
				}
				/* HTTP code = 200 */
				if (status.getCode() == HttpURLConnection.HTTP_OK && !data.trim().equalsIgnoreCase("")) {
					// A blank body is treated like a non-200 status and shows the same error text.
					parserData(data);
				}else{
					if(listener!=null) {
						listener.showMessageDialog(context.getString(R.string.error_txt_001));
					}
				}
			}
		});
	}

	@Override
	public void onHttpError(String key, final String error_message) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				if(listener!=null) {
					listener.setProgressVisibility(false);
				}
				// Kept in a field so onAlertClick can dismiss it; this view is passed as the
				// alert's listener.
				dialog = Global.showAlertDialog(context, error_message, ViewList.this);
				dialog.show();
			}
		});
	}

    @Override
	public void onAlertClick() {
		// Clearing the field after dismissing makes a second OK tap do nothing.
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * obj must hold a "param" map. live "0" with active "1" gives match result, live "1" with
	 * active "0" gives match analytic, and anything else falls back to obj's "view_type" as text.
	 */
	public String getViewType(HashMap<String,Object> obj){

		HashMap<String,Object> paramObj = (HashMap<String, Object>) obj.get("param");

		if(paramObj.containsKey("live") && paramObj.containsKey("active")){
			if(String.valueOf(paramObj.get("live")).equalsIgnoreCase("0") && String.valueOf(paramObj.get("active")).equalsIgnoreCase("1")){
				return ViewSelected.VIEWTYPE_MATCH_RESULT;
			}

			if(String.valueOf(paramObj.get("live")).equalsIgnoreCase("1") && String.valueOf(paramObj.get("active")).equalsIgnoreCase("0")){
				return ViewSelected.VIEWTYPE_MATCH_ANALYTIC;
			}
		}
		return String.valueOf(obj.get("view_type"));
	}

}
