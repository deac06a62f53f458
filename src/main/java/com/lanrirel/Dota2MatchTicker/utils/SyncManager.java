/*
 * Schedules background sync through AlarmManager, keeping a registered flag and the period in
 * ApplicationPrefs. checkSync arms one alarm at now plus the stored period unless one is already
 * flagged or sync is turned off, and resetSync cancels and re-arms it. The alarm is a one-shot set
 * call that broadcasts to SyncReceiver.
 */
package com.lanrirel.Dota2MatchTicker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.receiver.SyncReceiver;

public class SyncManager {
    public static long DEFAULT_SYNC_PERIOD = 30 * 60 * 1000;//30 min
    /**
     * Sentinels compared against gLastSync and gSyncPeriod respectively; both use -1.
     */
    public static int NEVER_WAS_SYNCED     = -1;
    public static int NEVER_SYNC           = -1;


    public static void checkSync(){
        if(!ApplicationPrefs.gSyncRegistred.get() && isSyncAllowed()){
            registerSync();
        }
    }

    /**
     * Clearing the flag in unregisterSync first is what lets checkSync arm a fresh alarm with the
     * current period.
     */
    public static void resetSync(){
        unregisterSync();
        checkSync();
    }

    private static void registerSync(){
        ApplicationPrefs.gSyncRegistred.put(true);
        Intent refreshIntent = new Intent(MatchTickerApplication.getAppContext(), SyncReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MatchTickerApplication.getAppContext(), 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MatchTickerApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; with a period of 1,800,000 ms
        // the alarm fires 30 minutes from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ApplicationPrefs.gSyncPeriod.get(), pendingIntent);
    }

    private static void unregisterSync(){
        ApplicationPrefs.gSyncRegistred.put(false);
        Intent refreshIntent = new Intent(MatchTickerApplication.getAppContext(), SyncReceiver.class);
        // The same context, request code 0 and intent as in registerSync make both calls resolve
        // to the same PendingIntent, which is what lets cancel find the armed alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MatchTickerApplication.getAppContext(), 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MatchTickerApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static boolean isSyncCritical(){
        return ApplicationPrefs.gLastSync.get() == NEVER_WAS_SYNCED;
    }

    private static boolean isSyncAllowed(){
        return ApplicationPrefs.gSyncPeriod.get() != NEVER_SYNC;
    }
}
