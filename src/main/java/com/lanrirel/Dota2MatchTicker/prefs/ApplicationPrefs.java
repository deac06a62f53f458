/*
 * Declares the app's settings as typed preference objects that all live in the one private file
 * application_preferences. Constructing each object registers it with Preference.Collection, which
 * happens when this class is first used. Code reads and writes settings through get and put on
 * these static fields.
 */
package com.lanrirel.Dota2MatchTicker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.utils.SyncManager;

/**
 * Holds all application preferences; every setting is read and changed through this class.
 */
public class ApplicationPrefs {
    private static final String APPLICATION_PREFERENCES = "application_preferences";
    private static final String SELECTED_SOURCE = "selected_source";
    private static final String SELECTED_VOD_SOURCE = "selected_vod_source";

    private static final String LAST_SYNC = "last_sync";
    private static final String SYNC_PERIOD = "sync_period";
    private static final String ONLY_WIFI_SYNC = "only_wifi_sync";
    private static final String SYNC_REGISTRED = "sync_registred";
    private static final String SELECTED_MATCHES_FILTER = "SELECTED_MATCHES_FILTER";

    public static final PreferenceInt gSelectedSource = new PreferenceInt(APPLICATION_PREFERENCES, SELECTED_SOURCE, 0);
    /**
     * Unlike the other selections, the VOD source reads as 1 until a value is stored.
     */
    public static final PreferenceInt gSelectedVodSource = new PreferenceInt(APPLICATION_PREFERENCES, SELECTED_VOD_SOURCE, 1);
    public static final PreferenceInt gSelectedMatchesFilter = new PreferenceInt(APPLICATION_PREFERENCES, SELECTED_MATCHES_FILTER, 0);

    /**
     * Until a sync time is stored, this reads as SyncManager.NEVER_WAS_SYNCED.
     */
    public static final PreferenceLong gLastSync = new PreferenceLong(APPLICATION_PREFERENCES, LAST_SYNC, SyncManager.NEVER_WAS_SYNCED);
    public static final PreferenceLong gSyncPeriod = new PreferenceLong(APPLICATION_PREFERENCES, SYNC_PERIOD, SyncManager.DEFAULT_SYNC_PERIOD);

    public static final PreferenceBoolean gOnlyWifiSync = new PreferenceBoolean(APPLICATION_PREFERENCES, ONLY_WIFI_SYNC, false);
    public static final PreferenceBoolean gSyncRegistred = new PreferenceBoolean(APPLICATION_PREFERENCES, SYNC_REGISTRED, false);

    /**
     * Clean up all application preferences
     */
    public static void erase(){
        SharedPreferences pref = MatchTickerApplication.getAppContext().getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
        // Clears every key in the file with a synchronous commit, so afterwards each getter
        // returns its default.
        pref.edit().clear().commit();
    }

}
