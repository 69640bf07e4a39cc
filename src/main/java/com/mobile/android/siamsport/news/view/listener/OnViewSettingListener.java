/*
 * Host callbacks from a settings view to switch language and show alerts.
 */
package com.mobile.android.siamsport.news.view.listener;

public interface OnViewSettingListener {

    public void onSwitchLanguage();
    public void onSettingShowAlertDialog(String message);
}
