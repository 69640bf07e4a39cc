/*
 * Host callbacks for a news list view: toggling refresh and paging, and handling taps on news
 * cards, galleries and match-analysis items, each of which passes the view type and mapped
 * position.
 */
package com.mobile.android.siamsport.news.view.listener;

import android.support.v7.widget.CardView;

import java.util.HashMap;
import java.util.List;

public interface OnViewNewsListener {

    public void onSetRefreshing(boolean isEnable);
    public void onSetPagingEnable(boolean isEnable);
    public void onNewsClick(CardView cardView, String view_type, int position_mapping_item, final HashMap<String, Object> item);
    public void onGalleryClick(String view_type, final int position_mapping_item, final List<HashMap<String, Object>> gallery_arr);
    public void onMatchAnalyzeClick(final CardView cardView, final String view_type, final int position_mapping_item, final HashMap<String, Object> item);
}
