/*
 * Downloads match lists from two JSON feeds and replaces the stored matches with them in one
 * content-provider batch. Both feeds are fetched before anything is built, so a failure in either
 * one leaves the old rows untouched. The batch is a delete of all matches followed by one insert
 * per parsed item. parseResponse walks the live, soon and done arrays, and getInsertOperations
 * turns each HTML snippet into an insert through parseHtmlContent, which also reads any row
 * already stored under the same URL. These reads happen before applyBatch runs the delete, so a
 * match keeps its notification flag and start time across syncs.
 */
package com.lanrirel.Dota2MatchTicker.transport;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.lanrirel.tests.exceptions.NetworkConnectionException;
import com.lanrirel.tests.exceptions.ServerConnectionException;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.tests.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MatchesLoadingTask extends ObservableAsyncTask {

	private static final String GG_MATCHES_API_URL = "http://api.dotaprj.me/gg/matches/v120/api.json";
	private static final String JD_MATCHES_API_URL = "http://api.dotaprj.me/jd/matches/v130/api.json";
	private static final String TAG = "MatchesLoadingTask";
	private static final String EVENT_LIVE_KEY = "eventLive";
	private static final String EVENT_SOON_KEY = "eventSoon";
	private static final String EVENT_DONE_KEY = "eventDone";

	private Context mContext;
	/**
	 * Running counts of inserted items per source. They carry across the live, upcoming and recent
	 * arrays, so sorted_order is continuous within a source, and since an AsyncTask executes once
	 * they start at zero on each sync.
	 */
	private int ggIndex = 0;
	private int jdIndex = 0;

	public MatchesLoadingTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A fresh client for this task, closed at the end of this method once the checked
		// exceptions have been handled.
		Connector connector = Connector.produceNewInstance(mContext);
		try {
			String ggResponseString = connector
					.getResourcesFromResponse(GG_MATCHES_API_URL);
			String jdResponseString = connector
					.getResourcesFromResponse(JD_MATCHES_API_URL);

			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// remove old matches
			ContentProviderOperation deleteMatchesOperation = ContentProviderOperation
					.newDelete(Tables.Match.CONTENT_URI).build();
			// The delete is added first, and applyBatch runs the operations in list order, so old
			// matches are cleared before the new ones are inserted.
			operations.add(deleteMatchesOperation);

			parseResponse(operations, ggResponseString, Tables.DataSource.GG);
			parseResponse(operations, jdResponseString, Tables.DataSource.JD);

			mContext.getContentResolver().applyBatch(Tables.AUTHORITY, operations);
			mContext.getContentResolver().notifyChange(Tables.Match.CONTENT_URI, null);

		} catch (JSONException e) {
			// Every failure here is only logged; if it happens before applyBatch, the stored
			// matches stay as they were.
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (NetworkConnectionException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (ServerConnectionException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		connector.closeConnection();
		return null;
	}

	public void parseResponse(ArrayList<ContentProviderOperation> operations,
			String responseString, Tables.DataSource dataSource)
			throws JSONException, IOException {
		JSONArray jsonArray;

		// isNull is true for a key that is missing or JSON null, and either way that category is
		// skipped.
		JSONObject jsonObject = new JSONObject(responseString);
		if (!jsonObject.isNull(EVENT_LIVE_KEY)) {
			jsonArray = jsonObject.getJSONArray(EVENT_LIVE_KEY);
			operations.addAll(getInsertOperations(jsonArray,
					Tables.MatchType.LIVE, dataSource));
		}

		if (!jsonObject.isNull(EVENT_SOON_KEY)) {
			jsonArray = jsonObject.getJSONArray(EVENT_SOON_KEY);
			operations.addAll(getInsertOperations(jsonArray,
					Tables.MatchType.UPCOMING, dataSource));
		}

		if (!jsonObject.isNull(EVENT_DONE_KEY)) {
			jsonArray = jsonObject.getJSONArray(EVENT_DONE_KEY);
			operations.addAll(getInsertOperations(jsonArray,
					Tables.MatchType.RECENT, dataSource));
		}
	}

	private List<ContentProviderOperation> getInsertOperations(
			JSONArray jsonArray, Tables.MatchType type, Tables.DataSource dataSource)
			throws JSONException, IOException {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

		for (int index = 0; index < jsonArray.length(); index++) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Tables.Match.CONTENT_URI);

			builder.withValue("type", type.ordinal());
			builder.withValue("source", dataSource.ordinal());
			// The counter is read before parsing and advances only after a successful insert, so
			// skipped items leave no gaps; for example, if the second of three items fails, the
			// stored orders are 0 and 1.
			builder.withValue("sorted_order", dataSource == Tables.DataSource.GG ? ggIndex : jdIndex);
			try {
				parseHtmlContent(builder, jsonArray.getString(index), dataSource);
			} catch (XmlPullParserException e) {
				// A malformed snippet or a rejected URL scheme drops only this item, and the
				// remaining items are still inserted.
				Log.e(TAG, e.getMessage(), e);
				continue;
			}
			contentProviderOperations.add(builder.build());

			if (dataSource == Tables.DataSource.GG)
				ggIndex++;
			else
				jdIndex++;
		}

		return contentProviderOperations;
	}

	private void parseHtmlContent(ContentProviderOperation.Builder builder, String htmlContent, Tables.DataSource source)
			throws XmlPullParserException, IOException {

		// These replacements make the snippet parse as XML: winner markers and doubled angle
		// brackets are removed, the img ending in height='9px' is closed as an empty element, and
		// bold tags are stripped.
		String s = htmlContent.replace("data-winner='>'", "")
				.replace("data-winner='<'", "")
				.replace(">>", ">")
				.replace("<<", "<")
				.replace("height='9px'>", "height='9px'/>")
				.replace("<b>", "")
				.replace("</b>", "")
				.replace("[='].*[<].*[']", "'$1'");

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setFeature(XmlPullParser.FEATURE_VALIDATION, false);
		XmlPullParser pullParser = factory.newPullParser();
		pullParser.setInput(new StringReader(s));
		// The first tag is read as the link, with the href giving the match URL and the title
		// giving the event name; the text of the next tag is the match value, either a countdown
		// or a status word.
		pullParser.nextTag();

		String url = null;
		String eventTitle = null;
		String matchValue = null;

		String firstTeamCountryImageUrl = null;
		String secondTeamCountryImageUrl = null;

		String firstTeamName = null;
		String secondTeamName = null;

		url = pullParser.getAttributeValue("", "href");
		// A null or scheme-less href is accepted, and any scheme other than http or https rejects
		// the item.
		if (!hasWebScheme(url)) {
			throw new XmlPullParserException("Unsupported match url scheme: " + url);
		}
		eventTitle = pullParser.getAttributeValue("", "title");
		pullParser.nextTag();
		matchValue = pullParser.nextText();

		int parserEvent;

		// Scans to the end of the document. The first img gives the first team's flag and any
		// later img the second's; likewise the first non-whitespace text is the first team's name
		// and each later text overwrites the second name.
		do {
			parserEvent = pullParser.next();

			if (parserEvent == XmlPullParser.START_TAG
					&& pullParser.getName().equalsIgnoreCase("img")) {
				if (firstTeamCountryImageUrl == null) {
					firstTeamCountryImageUrl = pullParser.getAttributeValue(
							"", "src");
				} else {
					secondTeamCountryImageUrl = pullParser.getAttributeValue(
							"", "src");
				}
			} else if (parserEvent == XmlPullParser.TEXT
					&& !pullParser.isWhitespace()) {

				if (firstTeamName == null) {
					firstTeamName = pullParser.getText();
				} else {
					secondTeamName = pullParser.getText();
				}
				
			}

		} while (parserEvent != XmlPullParser.END_DOCUMENT);
		
		boolean firstReceived = true;
		// This query still sees the rows from the previous sync, because the batch containing the
		// delete has not been applied yet.
		Cursor cursor = mContext
				.getContentResolver()
				.query(Tables.Match.CONTENT_URI, null, "url=?", new String[]{url}, null);
		
		// keep the notification flag and the start time of a match that is already stored
		if(cursor.moveToFirst()) {
			builder.withValue("notification_registred", cursor.getInt(cursor.getColumnIndex("notification_registred")));
			firstReceived = false;
		}
		
		builder.withValue("first_team_name", firstTeamName);
		builder.withValue("second_team_name", secondTeamName);
		builder.withValue("first_team_country_code", getCountryCode(firstTeamCountryImageUrl));
		builder.withValue("second_team_country_code", getCountryCode(secondTeamCountryImageUrl));
		// Digits followed by h, m or s mark a countdown; anything else is stored as capitalised
		// text, so live becomes Live.
		if(!(matchValue.matches(".*[0-9]+[m].*")) && !(matchValue.matches(".*[0-9]+[s].*")) && !(matchValue.matches(".*[0-9]+[h].*"))){
			builder.withValue("match_value", capitalizeFirstLetter(matchValue));
		} else {
			// A countdown becomes an absolute start time once, when the URL is first seen: now
			// plus the duration, so 2h 15m adds 8100000 ms. Later syncs copy the stored value, so
			// the start time does not drift with each refreshed countdown.
			builder.withValue("match_value", firstReceived ? System.currentTimeMillis()+getTimeInMills(matchValue) :
				cursor.getString(cursor.getColumnIndex("match_value")));
		}
		builder.withValue("url", url);
		builder.withValue("event_name", eventTitle);
		
		// The cursor is closed only here because the else branch above still reads from it.
		cursor.close();
	}
	
	private static boolean hasWebScheme(String url) {
		if (url == null) {
			return true;
		}
		String scheme = Uri.parse(url).getScheme();
		return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * Sums space-separated parts, each a number followed by a unit letter: 1h 30m gives 3600000 +
	 * 1800000 = 5400000. A part whose last character is not s, m or h adds nothing.
	 */
	private static long getTimeInMills(String time){
		long timeInMills = 0;
		
		String[] timeParts = time.split(" ");
		for(String timepart : timeParts){
			String identifier = timepart.subSequence(timepart.length()-1, timepart.length()).toString();
			// replace removes every occurrence of the unit letter, which leaves only the digits.
			timepart = timepart.replace(identifier, "");
			if(identifier.equalsIgnoreCase("s")){
				timeInMills = timeInMills + Integer.valueOf(timepart)*1000;
			} else if(identifier.equalsIgnoreCase("m")) {
				timeInMills = timeInMills + Integer.valueOf(timepart)*1000*60;
			} else if(identifier.equalsIgnoreCase("h")) {
				timeInMills = timeInMills + Integer.valueOf(timepart)*1000*60*60;
			}
		}
		
		return timeInMills;
	}
	
	private String capitalizeFirstLetter(String result) {
		// Locale.ENGLISH keeps the uppercasing independent of the device language, and an empty
		// string is returned unchanged.
		if (result.length() > 0) {
			String firstLetter = result.substring(0, 1);
			result = firstLetter.toUpperCase(Locale.ENGLISH) + result.substring(1);
		}

		return result;
	}

	/**
	 * Returns the last path segment without its extension, e.g. ".../flags/se.png" gives "se",
	 * and null for a team that has no flag image.
	 */
	private String getCountryCode(String countryImageUrl) {
		if (countryImageUrl == null) {
			return null;
		}
		// The class [//] contains only the slash, so this splits on each '/'.
		String[] urlParts = countryImageUrl.split("[//]");
		return urlParts[urlParts.length - 1].split("[.]")[0];
	}
}
