// Stand-in for the IMA SDK's video ad player (an ad service; nothing is played).
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
