// Stand-in for the Brightcove IMA plugin: asks the app for ad requests (adsRequestForVideo) before a video first
// plays; with no ad server to reach, it answers didFailToPlayAd and the video plays on.
package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;

public class GoogleIMAComponent {
    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {};
    private List<?> adsRequests;

    public GoogleIMAComponent(BrightcoveVideoView view, final EventEmitter emitter, boolean useAdRules) {
        emitter.on("readyToPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                emitter.request("adsRequestForVideo", new EventListener() {
                    @Override
                    public void processEvent(Event response) {
                        adsRequests = (List<?>) response.properties.get("adsRequests");
                        if (adsRequests != null) emitter.emit("didFailToPlayAd");
                    }
                });
            }
        });
    }

    public VideoAdPlayer getVideoAdPlayer() { return videoAdPlayer; }
    public List<?> getAdsRequests() { return adsRequests; }
}
