package com.mobile.android.siamsport.news.utils;

/**
 * News API addresses and query parameters. The base URL comes from the "newsapi.url" setting.
 */
public class APIs {

    public static final String API_DOMAIN = System.getProperty("newsapi.url", "http://localhost:8089/");
    public static final String API_APP_MENU = API_DOMAIN + "api/menu";

    public static final String PARAM_KEY = "key";
    public static final String VALUE_KEY = "NEWS_API_KEY";
    public static final String PARAM_DEVICE = "device";
    public static final String VALUE_DEVICE = "android";
    public static final String PARAM_FORMAT = "format";
    public static final String VALUE_FORMAT_JSON = "json";

    // Placeholders: the real comScore ids are not part of the sources.
    public static final String COMSCORE_CLIENTID = "COMSCORE_CLIENT_ID";
    public static final String COMSCORE_SECRET_ID = "COMSCORE_SECRET_ID";
}
