/*
 * Host callbacks through which a feed view toggles loading, shows messages and reports clicks.
 */
package com.mobile.android.siamsport.news.view.listener;

public interface OnViewFeedListener {

    public void setProgressVisibility(boolean isLoad);
    public void showMessageDialog(String message);
    public void onCountClickListener();
}
