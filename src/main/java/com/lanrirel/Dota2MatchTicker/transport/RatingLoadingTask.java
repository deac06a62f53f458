/*
 * Downloads a JSON ranking feed on a background thread, turns each HTML fragment in its "gg" and
 * "jd" arrays into one row insert, and replaces the whole rating table in a single
 * content-provider batch. doInBackground fetches the feed and builds the batch,
 * getInsertOperations makes one insert per array entry, and parseHtmlContent pulls that row's
 * columns out of the fragment with a pull parser. Nothing is applied until every entry has parsed,
 * so a fetch, JSON or markup failure is only logged and leaves the stored rows as they were.
 */
package com.lanrirel.Dota2MatchTicker.transport;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.lanrirel.tests.exceptions.NetworkConnectionException;
import com.lanrirel.tests.exceptions.ServerConnectionException;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.tests.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RatingLoadingTask extends ObservableAsyncTask {
	private static final String TAG = "RatingLoadingTask";
	private static final String RANKING_API_URL = "http://api.matchfeed.example/rankings/v150/api.json";

    /**
     * Names of the two top-level arrays; each array's rows are tagged with its own DataSource
     * value.
     */
    private static final String GG_KEY = "gg";
    private static final String JD_KEY = "jd";

	/**
	 * Used both to open the connector and to reach the content resolver.
	 */
	private Context mContext;

	public RatingLoadingTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
        Connector connector = Connector.produceNewInstance(mContext);
		try {
			String responseString = connector.getResourcesFromResponse(RANKING_API_URL);

			JSONObject jsonObject = new JSONObject(responseString);
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// The delete is queued first so the inserts that follow land in an emptied table;
			// queued after them, it would wipe the new rows.
			ContentProviderOperation deleteRatingOperation = ContentProviderOperation
					.newDelete(Tables.Rating.CONTENT_URI).build();
			operations.add(deleteRatingOperation);

			// isNull is true for a missing key as well as a JSON null, so an absent source adds no
			// inserts while the delete above still clears its old rows.
			if (!jsonObject.isNull(GG_KEY)) {
				JSONArray jsonArray = jsonObject.getJSONArray(GG_KEY);
				operations.addAll(getInsertOperations(jsonArray, Tables.DataSource.GG));
			}

			if (!jsonObject.isNull(JD_KEY)) {
				JSONArray jsonArray = jsonObject.getJSONArray(JD_KEY);
				operations.addAll(getInsertOperations(jsonArray, Tables.DataSource.JD));
			}

			mContext.getContentResolver().applyBatch(
					Tables.AUTHORITY, operations);

			// Sent only after the batch succeeds, so observers of the rating URI requery fresh
			// data.
			mContext.getContentResolver().notifyChange(
					Tables.Rating.CONTENT_URI, null);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (XmlPullParserException e) {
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

        // Reached after every caught exception too, so the connection is closed on logged failures
        // as well.
        connector.closeConnection();
		return null;
	}

	private List<ContentProviderOperation> getInsertOperations(
			JSONArray jsonArray, Tables.DataSource source) throws JSONException,
			XmlPullParserException, IOException {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

		// The array index becomes sorted_order, e.g. the third "jd" entry is stored with source
		// JD.ordinal() and sorted_order 2.
		for (int i = 0; i < jsonArray.length(); i++) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Tables.Rating.CONTENT_URI);

			builder.withValue("source", source.ordinal());
			builder.withValue("sorted_order", i);
			parseHtmlContent(builder, jsonArray.getString(i));

			contentProviderOperations.add(builder.build());
		}

		return contentProviderOperations;
	}

	private void parseHtmlContent(ContentProviderOperation.Builder builder,
			String htmlContent) throws XmlPullParserException, IOException {
		// Self-close the image tag so the fragment parses as XML
		String s = htmlContent.replace("width='14px'>", "width='14px'/>");

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(s));
		
		// The parser relies on attribute and element positions, not names: the first element's
		// attributes 1 and 2 hold the link and the stat text.
		xpp.nextTag();
		String url = xpp.getAttributeValue(1);
		String stat	= xpp.getAttributeValue(2);
		
		xpp.nextTag();
		// nextText returns this element's text and leaves the parser on its end tag, so the next
		// nextTag moves on from there.
		String place = xpp.nextText();
		xpp.nextTag();
		xpp.nextTag();
		// After the second nextTag the parser is on the logo image, self-closed by the replace
		// above.
		String logoImgUrl = xpp.getAttributeValue(0);
		// Two plain next calls step past the image's end tag to the text holding the team name.
		xpp.next();
		xpp.next();
		String team = xpp.getText().trim();
		int eventType = xpp.next();
		while(eventType != XmlPullParser.TEXT){
			// next keeps returning END_DOCUMENT at the end, so a missing rating would never end this.
			if (eventType == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Team without a rating");
			}
			eventType = xpp.next();
		}
		String rating = xpp.getText().trim();
		
		builder.withValue("image_url", logoImgUrl);
		builder.withValue("team_name", team);
		builder.withValue("team_place", place.replace(".", ""));
		builder.withValue("url", url);
		builder.withValue("rating", rating);
		// A stat such as "Record: 10-5 (66%)" gives statistic "10-5 " (the space before "(" is
		// kept) and statistic_percent "66"; only the piece between the first and second ':' is
		// used.
		if (stat.indexOf(':') < 0 || stat.indexOf('(') < 0) {
			throw new XmlPullParserException("Team stat without a record and a percentage: " + stat);
		}
		stat = stat.split(":")[1].trim();
		String[] statSplit = stat.split("[(]");
		builder.withValue("statistic", statSplit[0]);
		builder.withValue("statistic_percent", statSplit[1].substring(0, statSplit[1].indexOf('%')));
	}
}
