/*
 * Public static fields act as one shared, mutable settings store: each reader sees the last write,
 * and every field except the first three starts unset (null, or 0 for INTERVAL) until the fetched
 * config assigns it.
 */
package com.garrolix.alienguidejsonv6.cofigs;

// Ad settings; the splash fills them from the remote config at URL_DATA.
public class SettingsAlien {
    public static String URL_DATA = "https://config.example/json_ads/config.json";
    public static String ON_OFF_ADS = "1";
    public static String ADMOB_OPENADS = "ca-app-pub-3940256099942544/3419835294";
    public static String STATUS_APP, LINK_REDIRECT, SELECT_ADS, SELECT_BACKUP_ADS;
    public static String MAIN_ADS_BANNER, MAIN_ADS_INTER, BACKUP_ADS_BANNER, BACKUP_ADS_INTER;
    public static String INITIALIZE_SDK, INITIALIZE_SDK_BACKUP_ADS, NATIVE_ADS_FOR_ADMOB_OR_APPLOVIN;
    public static String HIGH_PAYING_KEYWORD1, HIGH_PAYING_KEYWORD2, HIGH_PAYING_KEYWORD3,
            HIGH_PAYING_KEYWORD4, HIGH_PAYING_KEYWORD5;
    public static int INTERVAL;
}
