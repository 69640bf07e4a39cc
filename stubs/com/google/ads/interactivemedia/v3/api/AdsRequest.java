// Stand-in for the IMA SDK's ads request: holds the ad tag URL and the display container.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    public void setAdTagUrl(String adTagUrl) { this.adTagUrl = adTagUrl; }
    public void setAdDisplayContainer(AdDisplayContainer container) { this.adDisplayContainer = container; }
    public String getAdTagUrl() { return adTagUrl; }
}
