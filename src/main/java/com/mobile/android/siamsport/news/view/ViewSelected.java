/*
 * Maps a config map's "view_type" string, compared ignoring case, to the view built for it, and
 * holds the type constants the views compare against. The web type gets a ViewWeb, while the news,
 * column, program, clip, gallery and match types each get a ViewList. Any other value, including a
 * missing key read as the text "null", yields null.
 */
package com.mobile.android.siamsport.news.view;

import android.content.Context;
import android.view.View;

import com.mobile.android.siamsport.news.view.listener.OnViewFeedListener;

import java.util.HashMap;

public class ViewSelected {

	/* Declare ViewType */
    public static String VIEWTYPE_NEWS      = "news_adapter";
    public static String VIEWTYPE_COLUMN    = "column_adapter";
    public static String VIEWTYPE_WEB       = "web_adapter";
    public static String VIEWTYPE_PROGRAM   = "program_adapter";
    public static String VIEWTYPE_CLIP      = "clip_adapter";
    public static String VIEWTYPE_GALLERY   = "gallery_adapter";
	public static String VIEWTYPE_MATCH     = "match_adapter";
	/**
	 * getView matches neither of these two; ViewList.getViewType derives them from the live and
	 * active params.
	 */
	public static String VIEWTYPE_MATCH_RESULT  = "match_result_adapter";
	public static String VIEWTYPE_MATCH_ANALYTIC = "match_analytic_adapter";
	public static String VIEWTYPE_DETAILGALLERY = "detail_gallery_adapter";

	/**
	 * Each branch rereads obj's "view_type", and the first matching constant decides; e.g.
	 * "CLIP_ADAPTER" matches VIEWTYPE_CLIP and gives a ViewList.
	 */
	public static View getView(Context context,HashMap<String,Object> obj,OnViewFeedListener mListener){
        return VIEWTYPE_NEWS.equalsIgnoreCase(String.valueOf(obj.get("view_type")))      ? createListView(context, obj,mListener):
        	   VIEWTYPE_COLUMN.equalsIgnoreCase(String.valueOf(obj.get("view_type")))    ? createListView(context, obj,mListener):
               VIEWTYPE_WEB.equalsIgnoreCase(String.valueOf(obj.get("view_type")))       ? createWebView(context, obj,mListener):
               VIEWTYPE_PROGRAM.equalsIgnoreCase(String.valueOf(obj.get("view_type")))   ? createListView(context, obj,mListener):
               VIEWTYPE_CLIP.equalsIgnoreCase(String.valueOf(obj.get("view_type")))      ? createListView(context, obj,mListener):
               VIEWTYPE_GALLERY.equalsIgnoreCase(String.valueOf(obj.get("view_type")))   ? createListView(context, obj,mListener):
               VIEWTYPE_MATCH.equalsIgnoreCase(String.valueOf(obj.get("view_type")))     ? createListView(context, obj,mListener):
               null;
	}

	private static View createListView(Context context,HashMap<String,Object> obj,OnViewFeedListener mListener){
		return new ViewList(context, obj,mListener);
	}

	private static View createGridView(Context context,HashMap<String,Object> obj,boolean searchable,OnViewFeedListener mListener){
		return null;
	}
	
	private static View createWebView(Context context,HashMap<String,Object> obj,OnViewFeedListener mListener){
		return new ViewWeb(context, obj,mListener);
	}
}
