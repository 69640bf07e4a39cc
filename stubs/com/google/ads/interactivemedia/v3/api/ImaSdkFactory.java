// Stand-in for the IMA SDK factory (an ad service): makes plain holders, contacts nothing.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkFactory {
    private static final ImaSdkFactory instance = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() { return instance; }

    public AdDisplayContainer createAdDisplayContainer() { return new AdDisplayContainer(); }

    public AdsRequest createAdsRequest() { return new AdsRequest(); }
}
