// Stand-in for the Brightcove video platform's catalog: finds a video's MP4 URL by id in the stub news API data.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;

import newsapi.NewsApiServer;

public class Catalog {
    private final String token;

    public Catalog(String token) { this.token = token; }

    public void findVideoByID(final String id, final VideoListener listener) {
        final String url = NewsApiServer.clipForBrightcoveId(id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (url != null) listener.onVideo(Video.createVideo(url, DeliveryType.MP4));
                else listener.onError("Video " + id + " was not found.");
            }
        });
    }
}
