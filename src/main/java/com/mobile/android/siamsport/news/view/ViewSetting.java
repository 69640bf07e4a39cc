/*
 * Shows a settings panel with a language switch and a notification entry, drawing the labels and
 * switch icon in the language stored in AppSharedPreferences. Tapping the language button flips
 * the stored value between "th" and "en", redraws the labels, then tells the listener. Tapping the
 * notification entry asks the listener to show the out-of-service message.
 */
package com.mobile.android.siamsport.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.mobile.android.siamsport.news.R;
import com.mobile.android.siamsport.news.shares.AppSharedPreferences;
import com.mobile.android.siamsport.news.view.listener.OnViewSettingListener;

public class ViewSetting extends RelativeLayout implements View.OnClickListener{

	private View           v        = null;
	private AQuery         aq       = null;
	private LayoutInflater vi       = null;
	private OnViewSettingListener listener = null;
	
	private Context        context;
	
	public ViewSetting(Context context,OnViewSettingListener listener) {
		super(context);
	    this.context  = context;
	    this.listener = listener;
	    vi            = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    v             = vi.inflate(R.layout.view_setting, null);
	    addView(v);
	    init();
	}
	
	private void init(){
		aq = new AQuery(v);
		setLanguage();

		// Both buttons share this view's onClick, which tells them apart by id.
		aq.id(R.id.viewsetting_btn_language).clicked(this);
		aq.id(R.id.viewsetting_btn_notification).clicked(this);
	}
	
	private void setLanguage(){

		// Any stored value other than "th", in any letter case, gets the English labels and icon.
		if(AppSharedPreferences.getInstance(context).getLanguage().equalsIgnoreCase("th")){
            aq.id(R.id.viewsetting_label_language).text(R.string.setting_menu_02);
            aq.id(R.id.viewsetting_label_notification).text(R.string.setting_menu_03);
            aq.id(R.id.viewsetting_label_language).getTextView().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.btn_switch_th, 0);
        } else {
            aq.id(R.id.viewsetting_label_language).text(R.string.setting_menu_02_en);
            aq.id(R.id.viewsetting_label_notification).text(R.string.setting_menu_03_en);
			aq.id(R.id.viewsetting_label_language).getTextView().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.mipmap.btn_switch_en, 0);
		}
	}
	
	private void switchLanguage(){
		// Any value that is not "th" switches to "th"; e.g. a stored "TH" becomes "en", and "en"
		// or anything else becomes "th".
		if(AppSharedPreferences.getInstance(context).getLanguage().equalsIgnoreCase("th")){
			AppSharedPreferences.getInstance(context).setLanguage("en");
		} else {
			AppSharedPreferences.getInstance(context).setLanguage("th");
		}
		// The preference is saved before the redraw and before the listener call, so both see the
		// new language.
		setLanguage();
		if(listener!=null){
			listener.onSwitchLanguage();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.viewsetting_btn_language:
			switchLanguage();
			break;
		case R.id.viewsetting_btn_notification:
			if(listener!=null){
				listener.onSettingShowAlertDialog(context.getString(R.string.alert_out_of_service));
			}
			break;
		}
	}
}
