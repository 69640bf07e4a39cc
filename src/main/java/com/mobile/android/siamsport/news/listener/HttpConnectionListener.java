package com.mobile.android.siamsport.news.listener;

import com.androidquery.callback.AjaxStatus;

/**
 * Callback for HTTP requests; the key identifies which request finished.
 */
public interface HttpConnectionListener {

	void onHttpSuccess(String key, String data, AjaxStatus status);	
	
	void onHttpError(String key, String error_message);
}
