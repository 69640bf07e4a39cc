package com.mobile.android.siamsport.news.listener;

import com.androidquery.callback.AjaxStatus;

/**
 * Callback for HTTP requests; the url identifies which request finished.
 */
public interface HttpConnectionListener {

	void onHttpSuccess(String url, String data, AjaxStatus status);	
	
	void onHttpError(String url, String data);
}
