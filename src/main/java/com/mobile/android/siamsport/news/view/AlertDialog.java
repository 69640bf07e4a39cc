/*
 * Wraps the view_alert layout in a RelativeLayout: the message given at construction is shown in
 * its text view, and a tap on its OK button is passed on to the listener.
 */
package com.mobile.android.siamsport.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.mobile.android.siamsport.news.R;

public class AlertDialog extends RelativeLayout {

    public interface AlertDialogListener {
        void onAlertClick();
    }

    private String         message  = "";
    private View           v        = null;
    private AQuery         aq       = null;
    private LayoutInflater vi       = null;
    private AlertDialogListener listener = null;
    private Context        context;

    public AlertDialog(Context context, String message, AlertDialogListener listener){
        super(context);
        this.context  =   context;
        this.message = message;
        this.listener = listener;

        vi            = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v             = vi.inflate(R.layout.view_alert, null);
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(v);
        // init reads v and message, so it must run after the layout is inflated and the fields are
        // set.
        init();
    }

    private void init(){

        aq = new AQuery(v);

  	    aq.id(R.id.view_alert_text).text(message);

        aq.id(R.id.view_alert_btn_ok).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the OK button does nothing; the view never hides or removes
                // itself.
                if(listener!=null){
                    listener.onAlertClick();
                }
            }
        });
    }
}
