/*
 * Runs a background refresh when its broadcast arrives. It stores the current time as the last
 * sync, calls SyncManager.resetSync, then starts the news, matches, rating and streams loading
 * tasks, which run and finish independently of one another.
 */
package com.lanrirel.Dota2MatchTicker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.transport.MatchesLoadingTask;
import com.lanrirel.Dota2MatchTicker.transport.NewsLoadingTask;
import com.lanrirel.Dota2MatchTicker.transport.RatingLoadingTask;
import com.lanrirel.Dota2MatchTicker.transport.StreamsLoadingTask;
import com.lanrirel.Dota2MatchTicker.utils.SyncManager;

public class SyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    ApplicationPrefs.gLastSync.put(System.currentTimeMillis());
	    SyncManager.resetSync();
		// The tasks outlive onReceive, so they are given the application context instead of
		// holding the receiver's context.
		new NewsLoadingTask(MatchTickerApplication.getAppContext()).execute();
		new MatchesLoadingTask(MatchTickerApplication.getAppContext()).execute();
		new RatingLoadingTask(MatchTickerApplication.getAppContext()).execute();
		new StreamsLoadingTask(MatchTickerApplication.getAppContext()).execute();
	}

}
