// Stand-in for the Brightcove player SDK's video view: plays through the platform VideoView and emits play, pause,
// stop and completed; before a video first plays it emits readyToPlay (the IMA stand-in asks for ads then).
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

public class BrightcoveVideoView extends FrameLayout {
    private final VideoView videoView;
    private final EventEmitter eventEmitter = new EventEmitter();
    private final Analytics analytics = new Analytics();
    private boolean played;

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                eventEmitter.emit("completed");
            }
        });
    }

    /**
     * Replaces the one video this view plays, while the Brightcove view's add appends the video to
     * its playlist.
     */
    public void add(Video video) {
        played = false;
        videoView.setVideoURI(Uri.parse(video.getUrl()));
    }

    public void start() {
        if (!played) {
            played = true;
            eventEmitter.emit("readyToPlay");
        }
        videoView.start();
        eventEmitter.emit("play");
    }

    public void pause() {
        videoView.pause();
        eventEmitter.emit("pause");
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        eventEmitter.emit("stop");
    }

    public boolean isPlaying() { return videoView.isPlaying(); }

    public void setMediaController(BrightcoveMediaController controller) {
        addView(controller.getBrightcoveControlBar(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public EventEmitter getEventEmitter() { return eventEmitter; }
    public Analytics getAnalytics() { return analytics; }
    public VideoView getVideoView() { return videoView; }
}
