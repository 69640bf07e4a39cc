// Stand-in for the Brightcove player SDK's media controller: a control bar whose second row holds the rewind button.
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brightcove.player.view.BrightcoveVideoView;

public class BrightcoveMediaController {
    private final LinearLayout controlBar;

    public BrightcoveMediaController(BrightcoveVideoView view) {
        Context context = view.getContext();
        controlBar = new LinearLayout(context);
        controlBar.setOrientation(LinearLayout.VERTICAL);
        controlBar.addView(new LinearLayout(context));
        // Only a rewind button is built, while the Brightcove control bar also holds play, seek
        // and other controls.
        LinearLayout buttons = new LinearLayout(context);
        ImageButton rewind = new ImageButton(context);
        rewind.setId(context.getResources().getIdentifier("rewind", "id", context.getPackageName()));
        rewind.setImageResource(android.R.drawable.ic_media_rew);
        buttons.addView(rewind);
        controlBar.addView(buttons);
    }

    public ViewGroup getBrightcoveControlBar() { return controlBar; }
}
