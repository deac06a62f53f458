/*
 * Notifies observers of HomeActivity.REFRESH_URI on the main thread whenever doInBackground
 * returns, including after a load that only logged its error.
 */
package com.lanrirel.Dota2MatchTicker.transport;

import android.os.AsyncTask;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;
import com.lanrirel.Dota2MatchTicker.activities.HomeActivity;

public abstract class ObservableAsyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		MatchTickerApplication
				.getAppContext()
				.getContentResolver()
				.notifyChange(HomeActivity.REFRESH_URI, null);
	}
}
