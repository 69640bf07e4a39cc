// Stand-in for the IMA SDK's ad display container: holds the ad player and the ad container view.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) { this.player = player; }
    public void setAdContainer(ViewGroup adContainer) { this.adContainer = adContainer; }
}
