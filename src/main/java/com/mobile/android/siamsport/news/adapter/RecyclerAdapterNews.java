/*
 * Loads paged lists of news, clips, match results, match analyses or programs from a JSON web API
 * and shows them in a RecyclerView. The outer class builds a base query URL once in its
 * constructor. Each fetchingData call adds the extra parameters and a page number, then sends a
 * GET through UtilHttpConnection with itself as the callback. The HTTP callbacks switch to the UI
 * thread, parse the reply and append items to a list that the nested RecyclerAdapter shares. That
 * adapter picks one row layout per view type and binds the fields, images, click handlers and
 * entry animations.
 */
package com.mobile.android.siamsport.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.mobile.android.siamsport.news.R;
import com.mobile.android.siamsport.news.json.JSONParser;
import com.mobile.android.siamsport.news.listener.HttpConnectionListener;
import com.mobile.android.siamsport.news.utils.APIs;
import com.mobile.android.siamsport.news.utils.Global;
import com.mobile.android.siamsport.news.utils.UtilHttpConnection;
import com.mobile.android.siamsport.news.view.ViewSelected;
import com.mobile.android.siamsport.news.view.listener.OnViewFeedListener;
import com.mobile.android.siamsport.news.view.listener.OnViewNewsListener;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Owns the request state (current page, total pages, extra parameters) and the item list, and
 * passes parsed data to its nested adapter; the Context given to it must be an Activity, because
 * both HTTP callbacks cast it to post work to the UI thread.
 */
public class RecyclerAdapterNews implements HttpConnectionListener {

	/**
	 * Parser and parsed map of the latest reply; each parse overwrites both, so they only hold the
	 * most recent response.
	 */
	private JSONParser json;
	private HashMap<String, Object> result;
	/**
	 * The same list instance is handed to the adapter, so adding to or clearing it here changes
	 * what the adapter shows once notifyDataSetChanged runs.
	 */
	private List<HashMap<String, Object>> newsFeedListObj;
	private RecyclerAdapter adapter;
	private Context context;
	private AQuery aq;

	private RecyclerView listViewObj;
	private OnViewFeedListener listener;
	private OnViewNewsListener new_listener;

	/**
	 * Decoded only to read the default image's pixel size; the team logo is used for the three
	 * match-type views and the big thumbnail for all others.
	 */
	private Bitmap thumb_bmp = null;
	private HashMap<String, Object> data;
	/**
	 * Compared case-insensitively against the ViewSelected constants both here and in the adapter
	 * to choose the parser, the row layout and the binding.
	 */
	private String view_type;
	/**
	 * The image size that this adapter's Picasso resize uses, handed to its RecyclerAdapter.
	 */
	private int width_template = 0;
	private int height_template = 0;
	/**
	 * Page number sent as page_no on the next request; fetchingData resets or increments it before
	 * sending, and the failure paths step it back by one.
	 */
	private int PAGE_START = 1;
	/**
	 * Set from the header's page_total by news replies only; match-type replies leave it at 0.
	 */
	private int PAGE_TOTAL = 0;
	/**
	 * Extra query parameters, stored already URL-encoded and appended to every request after the
	 * base URL.
	 */
	private HashMap<String, Object> extraParam;
	/**
	 * Base URL built once in the constructor, without page_no, which is added per request.
	 */
	private StringBuffer api;

	/**
	 * The data map must hold "api_domain" and a HashMap under "param"; a missing "param" map would
	 * fail inside prepareAPI when its keys are read.
	 */
	public RecyclerAdapterNews(Context context, AQuery aq, RecyclerView listViewObj,
			String view_type, HashMap<String, Object> data) {
		this.aq = aq;
		this.data = data;
		this.context = context;
		this.view_type = view_type;

		extraParam = new HashMap<String, Object>();
		newsFeedListObj = new ArrayList<HashMap<String, Object>>();

		// Program, match analytic and match result lists size their images from the team logo, and
		// every other view type from the big thumbnail.
		if (!this.view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_PROGRAM)
				&& !this.view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_ANALYTIC)
				&& !this.view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_RESULT)) {
			thumb_bmp = BitmapFactory.decodeResource(this.context.getResources(),
					R.mipmap.thumb_big);
			width_template = thumb_bmp.getWidth();
			height_template = thumb_bmp.getHeight();
		} else {
			thumb_bmp = BitmapFactory.decodeResource(this.context.getResources(),
					R.mipmap.logo_team);
			width_template = thumb_bmp.getWidth();
			height_template = thumb_bmp.getHeight();
		}

		this.listViewObj = listViewObj;

		// The adapter needs the template size before its first bind, so the fields are copied
		// right after it is created and before it is attached to the RecyclerView.
		adapter = new RecyclerAdapter(this.context, this.view_type, newsFeedListObj);
		adapter.width_template = width_template;
		adapter.height_template = height_template;
		this.listViewObj.setAdapter(adapter);
		this.listViewObj.setItemAnimator(new DefaultItemAnimator());

		PAGE_START = 1;
		PAGE_TOTAL = 0;

		// Builds the URL now so that each later fetch only appends extra parameters and a page
		// number.
		api = prepareAPI(String.valueOf(this.data.get("api_domain")),
				(HashMap<String, Object>) this.data.get("param"));
	}

	/**
	 * Joins the domain and parameters into "domain?k1=v1&k2=v2" and then adds the device and
	 * format pairs; for a domain D with params {cat=5} it gives
	 * "D?cat=5&<device>=<value>&<format>=<json>". HashMap key order is unspecified, so parameter
	 * order in the URL can vary.
	 */
	private StringBuffer prepareAPI(String api_domain, HashMap<String, Object> paramObj) {

		StringBuffer api = new StringBuffer();

		api.append(api_domain);
		api.append("?");

		// Keys are copied to an array so that the index i can decide whether a separator comes
		// first.
		Set<String> key = paramObj.keySet();
		Object[] obj = key.toArray();
		for (int i = 0; i < obj.length; i++) {
			if (i > 0) {
				api.append("&");
			}
			// page_no is left out here because fetchingData appends the live page number on every
			// request.
			if (!String.valueOf(obj[i]).equalsIgnoreCase("page_no")) {
				api.append(obj[i] + "=" + paramObj.get(String.valueOf(obj[i])));
			}
		}
		// Device and format are always appended, whatever the caller's parameters hold.
		api.append("&" + APIs.PARAM_DEVICE + "=" + APIs.VALUE_DEVICE);
		api.append("&" + APIs.PARAM_FORMAT + "=" + APIs.VALUE_FORMAT_JSON);

		return api;
	}

	public void setViewFeedListener(OnViewFeedListener listener) {
		this.listener = listener;
	}

	/**
	 * The adapter also needs the listener for row clicks, so it is passed on immediately; the null
	 * check only guards the adapter reference.
	 */
	public void setViewNewsListener(OnViewNewsListener new_listener) {
		this.new_listener = new_listener;
		if (adapter != null) {
			adapter.setOnNewListener(new_listener);
		}
	}

	/**
	 * The value is URL-encoded before storing, and a later call with the same key replaces the
	 * earlier value; it takes effect from the next fetchingData call.
	 */
	public void setExtraParam(String key, String value) {
		try {
			extraParam.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing true starts over at page 1 and empties the list at once; passing false asks for the
	 * next page. For example, fetchingData(true) sends page_no=1, a following fetchingData(false)
	 * sends page_no=2, and if that request fails the counter drops back to 1 so the next call
	 * repeats page 2.
	 */
	public void fetchingData(boolean clearCache) {
		if (clearCache) {
			PAGE_START = 1;
			PAGE_TOTAL = 0;
			newsFeedListObj.clear();
			adapter.notifyDataSetChanged();
		} else {
			PAGE_START = PAGE_START + 1;
		}

		// Each extra parameter becomes "&key=value"; a stored value whose text is "null" is sent
		// empty, so setExtraParam("q", "null") produces "&q=".
		Set<String> key2 = extraParam.keySet();
		Object[] obj2 = key2.toArray();

		StringBuffer extraQueryString = new StringBuffer();
		for (int i = 0; i < obj2.length; i++) {
			extraQueryString.append("&");
			extraQueryString.append(String.valueOf(obj2[i])
					+ "="
					+ (String.valueOf(
							extraParam.get(String.valueOf(obj2[i]))).equalsIgnoreCase("null") ? ""
							: String.valueOf(extraParam.get(String.valueOf(obj2[i])))));
		}

		if (listener != null) {
			listener.setProgressVisibility(true);
		}
		// The final URL is the base, then the extra parameters, then page_no, so a page_no inside
		// the constructor's params never reaches the request.
		String url = api.toString() + extraQueryString.toString() + "&" + "page_no" + "="
				+ PAGE_START;
		// The URL's hash, as a string, is passed as the request key, and this object receives
		// onHttpSuccess or onHttpError.
		UtilHttpConnection.getInstance(context).get(String.valueOf(url.hashCode()), url, this);
	}

	/**
	 * Reads response.header and, when its code is "200", appends the items from
	 * response.result.item to the shared list; any other code shows the header message instead.
	 */
	private void parserNewsData(String data) {
		try {
			json = new JSONParser(data);
			result = json.convertJson2HashMap();
			HashMap<String, Object> response = (HashMap<String, Object>) result.get("response");
			HashMap<String, Object> header = (HashMap<String, Object>) response.get("header");

			// The code is compared as text, so both a numeric 200 and a string "200" from the
			// parser pass.
			if (String.valueOf(header.get("code")).equalsIgnoreCase("200")) {
				
				// Stored so that callers can compare getPage with getTotalPage before asking for
				// more.
				PAGE_TOTAL = Integer.parseInt(String.valueOf(header.get("page_total")));

				HashMap<String, Object> body = (HashMap<String, Object>) response.get("result");
				List<HashMap<String, Object>> datalist_temp = null;
				try {
					datalist_temp = (List<HashMap<String, Object>>) body.get("item");

				} catch (Exception e) {
					// a single item comes as an object rather than a list
					datalist_temp = new ArrayList<HashMap<String, Object>>();
					datalist_temp.add((HashMap<String, Object>) body.get("item"));
				}

				// A null or empty item value adds nothing, but the adapter is still notified
				// below.
				if (datalist_temp != null && datalist_temp.size() > 0) {
					for (int i = 0; i < datalist_temp.size(); i++) {
						newsFeedListObj.add(datalist_temp.get(i));
					}
				}

				// Items are appended, not replaced, so successive pages build up one growing list
				// until fetchingData(true) clears it.
				adapter.notifyDataSetChanged();
			} else {
				if (listener != null) {
					listener.showMessageDialog(String.valueOf(header.get("message")));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after the try block, so refreshing stops and paging is re-enabled even when the
		// reply failed to parse or carried an error code.
		if (new_listener != null) {
			new_listener.onSetRefreshing(false);
			new_listener.onSetPagingEnable(true);
		}
	}

	/**
	 * Same flow as parserNewsData, but items come from response.result.item.sub_item.match and
	 * PAGE_TOTAL is not updated.
	 */
	private void parserMatchData(String data) {
		try {
			json = new JSONParser(data);
			result = json.convertJson2HashMap();
			HashMap<String, Object> response = (HashMap<String, Object>) result.get("response");
			HashMap<String, Object> header = (HashMap<String, Object>) response.get("header");

			if (String.valueOf(header.get("code")).equalsIgnoreCase("200")) {

				// The match list sits four maps deep; each level is cast to a map, so the path has
				// to match the reply's structure.
				HashMap<String, Object> sub_item = (HashMap<String, Object>) ((HashMap<String, Object>) ((HashMap<String, Object>) response
						.get("result")).get("item")).get("sub_item");

				List<HashMap<String, Object>> datalist_temp = null;
				try {
					datalist_temp = (List<HashMap<String, Object>>) sub_item.get("match");

				} catch (Exception e) {
					// a single match comes as an object rather than a list
					datalist_temp = new ArrayList<HashMap<String, Object>>();
					datalist_temp.add((HashMap<String, Object>) sub_item.get("match"));
				}

				if (datalist_temp != null && datalist_temp.size() > 0) {
					for (int i = 0; i < datalist_temp.size(); i++) {
						newsFeedListObj.add(datalist_temp.get(i));
					}
				}

				adapter.notifyDataSetChanged();
			} else {
				if (listener != null) {
					listener.showMessageDialog(String.valueOf(header.get("message")));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Match-type lists turn paging off after a load, unlike news lists, so they are loaded as
		// one page.
		if (new_listener != null) {
			new_listener.onSetRefreshing(false);
			new_listener.onSetPagingEnable(false);
		}
	}

	/**
	 * The page last requested, which may not have loaded yet; after a failed request, the page
	 * before it.
	 */
	public int getPage() {
		return PAGE_START;
	}

	/**
	 * Stays 0 until a news reply arrives, and for match-type views it is not updated from replies.
	 */
	public int getTotalPage() {
		return PAGE_TOTAL;
	}

	/**
	 * Called off the UI thread, so all work, including list changes and adapter notification, is
	 * posted to the Activity's UI thread.
	 */
	@Override
	public void onHttpSuccess(String key, final String data, final AjaxStatus status) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (listener != null) {
					listener.setProgressVisibility(false);
				}
				// A non-200 status or a blank body counts as a failure: the generic error string
				// is shown and the page counter steps back.
				if (status.getCode() == HttpURLConnection.HTTP_OK && !data.trim().equalsIgnoreCase("")) {

					// All three match-type views share parserMatchData; every other view type goes
					// through parserNewsData.
					if (view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_RESULT)) {
						parserMatchData(data);
					} else if (view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_ANALYTIC)) {
						parserMatchData(data);
					} else if (view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_PROGRAM)) {
						parserMatchData(data);
					} else {
						parserNewsData(data);
					}

				} else {
					if (listener != null) {
						listener.showMessageDialog(context.getString(R.string.error_txt_001));
					}
					// The failed page is asked for again by the next fetch.
					PAGE_START = PAGE_START - 1;
					if (new_listener != null) {
						new_listener.onSetPagingEnable(true);
						new_listener.onSetRefreshing(false);
					}
				}
			}
		});
	}

	/**
	 * Shows the message from the HTTP layer, then undoes the page increment and restores paging
	 * and refresh state, like the failure branch in onHttpSuccess.
	 */
	@Override
	public void onHttpError(String key, final String error_message) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.setProgressVisibility(false);
					listener.showMessageDialog(error_message);
				}
				// The failed page is asked for again by the next fetch.
				PAGE_START = PAGE_START - 1;
				if (new_listener != null) {
					new_listener.onSetPagingEnable(true);
					new_listener.onSetRefreshing(false);
				}
			}
		});
	}

	/**
	 * Static, so it keeps no link to the outer object; data, template size and click listener are
	 * handed in through its constructor, fields and setter.
	 */
	public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<HashMap<String, Object>> items;
		private Context context;
		private String view_type;
		private OnViewNewsListener new_listener;
		/**
		 * Highest position animated so far; starting at -1 lets position 0 animate on its first
		 * bind.
		 */
		private int lastPosition = -1;
		private int width_template, height_template;

		public RecyclerAdapter(Context context, String view_type,
				List<HashMap<String, Object>> items) {
			this.items = items;
			this.context = context;
			this.view_type = view_type;
		}

		/**
		 * News maps to 1, clip 2, match result 3, match analytic 4, program 5, anything else 0.
		 */
		@Override
		public int getItemViewType(int position) {
			// the row type depends only on the adapter's view type, not on the position
			return view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_NEWS) ? 1
					: view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_CLIP) ? 2
							: view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_RESULT) ? 3
									: view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_ANALYTIC) ? 4
											: view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_PROGRAM) ? 5
													: 0;
		}

		public void setOnNewListener(OnViewNewsListener new_listener) {
			this.new_listener = new_listener;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Types 1, 2 and 0 use the news row layout with ViewRowNewsHolder; types 3 to 5 use
			// the match list layout with ViewRowMatchHolder.
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
			case 1:
				holder = new ViewRowNewsHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_newsitem, null));
				break;
			case 2:
				holder = new ViewRowNewsHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_newsitem, null));
				break;
			case 3:
				holder = new ViewRowMatchHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_match_list, null));
				break;
			case 4:
				holder = new ViewRowMatchHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_match_list, null));
				break;
			case 5:
				holder = new ViewRowMatchHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_match_list, null));
				break;
			default:
				holder = new ViewRowNewsHolder(LayoutInflater.from(parent.getContext()).inflate(
						R.layout.row_newsitem, null));
				break;
			}
			return holder;

		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// - get element from your dataset at this position
			// - replace the contents of the view with that element
			HashMap<String, Object> obj = items.get(position);
			// The holder class decides the binding path, and for match rows the view type then
			// picks which part of the row is filled.
			if (holder instanceof ViewRowNewsHolder) {

				ViewRowNewsHolder rownews_holder = (ViewRowNewsHolder) holder;
				getNewsListView(rownews_holder, obj, position);
				setAnimation(rownews_holder.row_cardview, position);
			} else if (holder instanceof ViewRowMatchHolder) {
				ViewRowMatchHolder rowmatch_holder = (ViewRowMatchHolder) holder;

				// Date and kickoff are shown on two lines; a missing key is printed as "null" by
				// string concatenation.
				rowmatch_holder.row_matchlist_text_time.setText(obj.get("date") + "\n"
						+ obj.get("kickoff"));
				rowmatch_holder.row_matchlist_text_team_h.setText(String.valueOf(obj
						.get("teamH_name")));
				rowmatch_holder.row_matchlist_text_team_a.setText(String.valueOf(obj
						.get("teamA_name")));

				// A logo loads only when its field is present and non-empty; a missing key reads
				// as "null". Otherwise the image view shows the default logo.
				if (!String.valueOf(obj.get("teamH_logo")).equalsIgnoreCase("")
						&& !String.valueOf(obj.get("teamH_logo")).equalsIgnoreCase("null")) {
					Picasso.with(context)
							.load(String.valueOf(obj.get("teamH_logo")))
							.resize(width_template, height_template).centerCrop()
							.placeholder(R.mipmap.logo_team).error(R.mipmap.logo_team)
							.into(rowmatch_holder.row_matchlist_logo_team_h);
				} else {
					Picasso.with(context).cancelRequest(rowmatch_holder.row_matchlist_logo_team_h);
					rowmatch_holder.row_matchlist_logo_team_h.setImageResource(R.mipmap.logo_team);
				}
				if (!String.valueOf(obj.get("teamA_logo")).equalsIgnoreCase("")
						&& !String.valueOf(obj.get("teamA_logo")).equalsIgnoreCase("null")) {
					Picasso.with(context)
							.load(String.valueOf(obj.get("teamA_logo")))
							.resize(width_template, height_template).centerCrop()
							.placeholder(R.mipmap.logo_team).error(R.mipmap.logo_team)
							.into(rowmatch_holder.row_matchlist_logo_team_a);
				} else {
					Picasso.with(context).cancelRequest(rowmatch_holder.row_matchlist_logo_team_a);
					rowmatch_holder.row_matchlist_logo_team_a.setImageResource(R.mipmap.logo_team);
				}

				// Each branch below sets the visibility of the score and channel frames, because a
				// recycled holder keeps whatever state its last binding left.
				if (view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_RESULT)) {
					getMatchResultView(rowmatch_holder, obj, position);
				} else if (view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_MATCH_ANALYTIC)) {
					getMatchAnalyticView(rowmatch_holder, obj, position);
				} else if (view_type.equalsIgnoreCase(ViewSelected.VIEWTYPE_PROGRAM)) {
					getMatchProgramView(rowmatch_holder, obj, position);
				}
				
				setAnimation(rowmatch_holder.row_matchlist_cardview, position);
			}
		}

		/**
		 * Fills one news or clip card. Every optional view is set to shown or gone on each bind,
		 * so a recycled card never keeps text or visibility from an earlier item.
		 */
		private void getNewsListView(ViewRowNewsHolder rownews_holder,
				final HashMap<String, Object> obj, final int position) {
			// Only clip rows show the play icon over the image.
			if (ViewSelected.VIEWTYPE_CLIP.equalsIgnoreCase(view_type)) {
				rownews_holder.row_cardview_btn_play.setVisibility(View.VISIBLE);
			} else {
				rownews_holder.row_cardview_btn_play.setVisibility(View.GONE);
			}

			rownews_holder.row_cardview_title.setText(Global.convertHtmlEntity2Text(String
					.valueOf(obj.get("topic"))));

			// The second line prefers subcategory_name; if that is missing or blank it uses
			// sport-th with sportsub-th after a space, for example "A" and " B " give "A B"; if
			// both are missing or blank the line is hidden.
			if (!String.valueOf(obj.get("subcategory_name")).trim().equalsIgnoreCase("null")
					&& !String.valueOf(obj.get("subcategory_name")).trim().equalsIgnoreCase("")) {
				rownews_holder.row_cardview_desc2.setVisibility(View.VISIBLE);
				rownews_holder.row_cardview_desc2.setText(String.valueOf(obj.get("subcategory_name")));
			} else if (!String.valueOf(obj.get("sport-th")).trim().equalsIgnoreCase("null")
					&& !String.valueOf(obj.get("sport-th")).trim().equalsIgnoreCase("")) {
				rownews_holder.row_cardview_desc2.setVisibility(View.VISIBLE);

				StringBuffer str = new StringBuffer();
				str.append(String.valueOf(obj.get("sport-th")));

				str.append((!String.valueOf(obj.get("sportsub-th")).trim().equalsIgnoreCase("null") && !String
						.valueOf(obj.get("sportsub-th")).trim().equalsIgnoreCase("")) ? " "
						+ String.valueOf(obj.get("sportsub-th")).trim() : "");

				rownews_holder.row_cardview_desc2.setText(str.toString());
			} else {
				rownews_holder.row_cardview_desc2.setVisibility(View.GONE);
			}

			if (!String.valueOf(obj.get("time")).trim().equalsIgnoreCase("null")
					&& !String.valueOf(obj.get("time")).trim().equalsIgnoreCase("")) {
				rownews_holder.row_cardview_desc.setVisibility(View.VISIBLE);
				rownews_holder.row_cardview_desc.setText(Global.convertDateTime2TimeAgoFormat(String
						.valueOf(obj.get("time"))));
			} else {
				rownews_holder.row_cardview_desc.setVisibility(View.GONE);
			}

			// The frame is hidden only when both description lines are gone, so no empty strip
			// remains under the title.
			if (rownews_holder.row_cardview_desc.getVisibility() == View.GONE
					&& rownews_holder.row_cardview_desc2.getVisibility() == View.GONE) {
				rownews_holder.row_cardview_desc_frame.setVisibility(View.GONE);
			} else {
				rownews_holder.row_cardview_desc_frame.setVisibility(View.VISIBLE);
			}

			// When present and non-blank, "pic" is read as a map and its "original" URL is loaded;
			// otherwise the default picture shows.
			if (obj.containsKey("pic") && !String.valueOf(obj.get("pic")).trim().equalsIgnoreCase("")) {
				// The cast expects "pic" to be a map holding "original"; a plain non-blank string
				// here would not cast.
				HashMap<String, Object> picObj = (HashMap<String, Object>) obj.get("pic");
				Picasso.with(context)
						.load(String.valueOf(picObj.get("original")))
						.resize(width_template, height_template).centerCrop()
						.placeholder(R.mipmap.thumb_big).error(R.mipmap.thumb_big)
						.into(rownews_holder.row_cardview_img);
			} else {
				Picasso.with(context).cancelRequest(rownews_holder.row_cardview_img);
				rownews_holder.row_cardview_img.setImageResource(R.mipmap.thumb_big);
			}
			// The listener keeps the position and map from this bind, so a click reports the item
			// the card last showed.
			rownews_holder.row_cardview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (new_listener != null) {
						new_listener.onNewsClick((CardView) v, view_type, position, obj);
					}
				}
			});
		}

		private void getMatchResultView(ViewRowMatchHolder rowmatch_holder,
				final HashMap<String, Object> obj, final int position) {
			rowmatch_holder.row_matchlist_text_score_h.setVisibility(View.VISIBLE);
			rowmatch_holder.row_matchlist_text_score_a.setVisibility(View.VISIBLE);
			rowmatch_holder.row_matchlist_text_score_space.setVisibility(View.VISIBLE);

			rowmatch_holder.row_matchlist_text_score_h.setText(String.valueOf(obj.get("teamH_score")));
			rowmatch_holder.row_matchlist_text_score_a.setText(String.valueOf(obj.get("teamA_score")));

			rowmatch_holder.row_matchlist_score_frame.setVisibility(View.VISIBLE);
			rowmatch_holder.row_matchlist_channel_frame.setVisibility(View.GONE);
		}

		/**
		 * Reuses the home score text to show comment_text (empty when it is "null") and hides the
		 * away score and the gap between them.
		 */
		private void getMatchAnalyticView(ViewRowMatchHolder rowmatch_holder,
				final HashMap<String, Object> obj, final int position) {
			rowmatch_holder.row_matchlist_text_score_h.setVisibility(View.VISIBLE);

			rowmatch_holder.row_matchlist_text_score_a.setVisibility(View.GONE);
			rowmatch_holder.row_matchlist_text_score_space.setVisibility(View.GONE);
			rowmatch_holder.row_matchlist_text_score_h.setText(String.valueOf(obj.get("comment_text"))
					.equalsIgnoreCase("null") ? "" : String.valueOf(obj.get("comment_text")));

			rowmatch_holder.row_matchlist_score_frame.setVisibility(View.VISIBLE);
			rowmatch_holder.row_matchlist_channel_frame.setVisibility(View.GONE);

			rowmatch_holder.row_matchlist_arrow_frame.setVisibility(View.VISIBLE);
			// Only an empty "comment" value makes the row inert; a missing key reads as "null",
			// which is not empty, so such rows stay clickable.
			if (!String.valueOf(obj.get("comment")).equalsIgnoreCase("")) {
				rowmatch_holder.row_matchlist_cardview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (new_listener != null) {
							new_listener.onMatchAnalyzeClick((CardView) v, view_type, position,
									obj);
						}
					}
				});

				rowmatch_holder.row_matchlist_btn_arrow.setVisibility(View.VISIBLE);
			} else {
				// setClickable(false) has to come after setOnClickListener, because setting a
				// listener makes the view clickable again.
				rowmatch_holder.row_matchlist_cardview.setOnClickListener(null);
				rowmatch_holder.row_matchlist_cardview.setClickable(false);
				rowmatch_holder.row_matchlist_btn_arrow.setVisibility(View.INVISIBLE);
			}

		}

		/**
		 * Program rows show the channel name from live_name in place of the score frame.
		 */
		private void getMatchProgramView(ViewRowMatchHolder rowmatch_holder,
				HashMap<String, Object> obj, int position) {
			rowmatch_holder.row_matchlist_text_channel.setText(String.valueOf(obj.get("live_name")));

			rowmatch_holder.row_matchlist_score_frame.setVisibility(View.GONE);
			rowmatch_holder.row_matchlist_channel_frame.setVisibility(View.VISIBLE);
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			// Counts the shared list, so items the outer class adds show up after it calls
			// notifyDataSetChanged.
			return items.size();
		}

		// create a ViewHolder to store our item views and initialise them from
		// the View items
		public static class ViewRowNewsHolder extends RecyclerView.ViewHolder {

			public CardView row_cardview;
			public ImageView row_cardview_img, row_cardview_btn_play;
			public TextView row_cardview_title, row_cardview_desc, row_cardview_desc2;
			public LinearLayout row_cardview_desc_frame;

			/**
			 * Each row view is looked up once here, so binding does not search the layout again.
			 */
			public ViewRowNewsHolder(View itemLayoutView) {
				super(itemLayoutView);
				row_cardview = (CardView) itemLayoutView.findViewById(R.id.row_cardview);
				row_cardview_img = (ImageView) itemLayoutView.findViewById(R.id.row_cardview_img);

				row_cardview_desc = (TextView) itemLayoutView.findViewById(R.id.row_cardview_desc);

				row_cardview_desc2 = (TextView) itemLayoutView.findViewById(R.id.row_cardview_desc2);

				row_cardview_title = (TextView) itemLayoutView.findViewById(R.id.row_cardview_title);

				row_cardview_btn_play = (ImageView) itemLayoutView
						.findViewById(R.id.row_cardview_btn_play);

				row_cardview_desc_frame = (LinearLayout) itemLayoutView
						.findViewById(R.id.row_cardview_desc_frame);
			}
		}

		public static class ViewRowMatchHolder extends RecyclerView.ViewHolder {

			// Match List Layout
			public CardView row_matchlist_cardview;
			public TextView row_matchlist_text_time, row_matchlist_text_team_h,
					row_matchlist_text_team_a, row_matchlist_text_score_h,
					row_matchlist_text_score_a, row_matchlist_text_channel;
			public ImageView row_matchlist_btn_arrow, row_matchlist_logo_team_h,
					row_matchlist_logo_team_a, row_matchlist_text_score_space;

			public LinearLayout row_matchlist_score_frame, row_matchlist_arrow_frame,
					row_matchlist_channel_frame;

			/**
			 * Binds every view in the match list layout; the three frames let the binding methods
			 * show scores, an arrow or a channel per view type.
			 */
			public ViewRowMatchHolder(View itemLayoutView) {
				super(itemLayoutView);
				row_matchlist_cardview = (CardView) itemLayoutView
						.findViewById(R.id.row_matchlist_cardview);
				row_matchlist_text_time = (TextView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_time);
				row_matchlist_logo_team_h = (ImageView) itemLayoutView
						.findViewById(R.id.row_matchlist_logo_team_h);
				row_matchlist_text_team_h = (TextView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_team_h);
				row_matchlist_logo_team_a = (ImageView) itemLayoutView
						.findViewById(R.id.row_matchlist_logo_team_a);
				row_matchlist_text_team_a = (TextView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_team_a);

				row_matchlist_score_frame = (LinearLayout) itemLayoutView
						.findViewById(R.id.row_matchlist_score_frame);
				row_matchlist_text_score_h = (TextView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_score_h);
				row_matchlist_text_score_a = (TextView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_score_a);
				row_matchlist_text_score_space = (ImageView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_score_space);

				row_matchlist_arrow_frame = (LinearLayout) itemLayoutView
						.findViewById(R.id.row_matchlist_arrow_frame);
				row_matchlist_btn_arrow = (ImageView) itemLayoutView
						.findViewById(R.id.row_matchlist_btn_arrow);

				row_matchlist_channel_frame = (LinearLayout) itemLayoutView
						.findViewById(R.id.row_matchlist_channel_frame);
				row_matchlist_text_channel = (TextView) itemLayoutView
						.findViewById(R.id.row_matchlist_text_channel);

			}
		}
		/**
		 * lastPosition only grows, so each position animates at most once, when it first scrolls
		 * into view; after the list is cleared, only positions past the highest one already shown
		 * animate again.
		 */
		private void setAnimation(View viewToAnimate, int position)
		{
		    // If the bound view wasn't previously displayed on screen, it's animated
		    if (position > lastPosition)
		    {
		        Animation animation = AnimationUtils.loadAnimation(context, R.anim.libeye_buttom_in);
		        viewToAnimate.startAnimation(animation);
		        lastPosition = position;
		    }
		}
	}
}
