/*
 * Plain holder for one selectable menu entry, with its titles, icon URL and the titles of its
 * category in both languages.
 */
package com.mobile.android.siamsport.news.model;

public class MenuRowItem {
	public String mTitle = null;
	public String mTitle_en = null;
	/**
	 * MenuAdapter loads this as the icon URL and calls equals on it when the icon arrives.
	 */
	public String mIcon;

	public String mCatTitle = null;
	public String mCatTitle_en = null;
	
	public MenuRowItem(String title, String title_en, String icon, String catTitle, String catTitle_en) {
		this.mTitle = title;
		this.mTitle_en = title_en;

		this.mCatTitle = catTitle;
		this.mCatTitle_en = catTitle_en;

		this.mIcon = icon;
	}
}
