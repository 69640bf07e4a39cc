/*
 * Plain holder for a menu section header's Thai and English titles.
 */
package com.mobile.android.siamsport.news.model;

public class MenuCategory {
	public String mTitle = null;
	public String mTitle_en = null;
	
	public MenuCategory(String title, String title_en) {
		this.mTitle = title;
		this.mTitle_en = title_en;
	}
}
