/*
 * Downloads the news feed and replaces all stored news with it in one content-provider batch: a
 * delete of every news row followed by an insert for each item of the gg and jd arrays. Each item
 * is an HTML snippet read by position into URL, comment count, relative date and title. Unlike the
 * match task, any malformed item or rejected URL aborts the whole batch, so the previous news
 * stays until a fully parsable feed arrives.
 */
package com.lanrirel.Dota2MatchTicker.transport;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsLoadingTask extends ObservableAsyncTask {

	private static final String NEWS_API_URL = "http://api.dotaprj.me/news/v150/api.json";
	private static final String TAG = "NewsLoadingTask";
	private static final String GG_KEY = "gg";
	private static final String JD_KEY = "jd";

	private Context mContext;

	public NewsLoadingTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A fresh client for this task, closed at the end once the checked exceptions have been
		// logged.
		Connector connector = Connector.produceNewInstance(mContext);
		try {
			
			String responseString = connector.getResourcesFromResponse(NEWS_API_URL);
			JSONObject jsonObject = new JSONObject(responseString);
			JSONArray jsonArray;
			
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			// remove old news
			ContentProviderOperation deleteNewsOperation = ContentProviderOperation
					.newDelete(Tables.News.CONTENT_URI).build();
			operations.add(deleteNewsOperation);
			
			// A source key that is missing or JSON null is skipped.
			if(!jsonObject.isNull(GG_KEY)){
				jsonArray = jsonObject.getJSONArray(GG_KEY);
				operations.addAll(getInsertOperations(jsonArray, Tables.DataSource.GG));
			}
			
			if(!jsonObject.isNull(JD_KEY)){
				jsonArray = jsonObject.getJSONArray(JD_KEY);
				operations.addAll(getInsertOperations(jsonArray, Tables.DataSource.JD));
			}
			
			// Reached only when every item has parsed, so a bad feed never clears the old news.
			mContext.getContentResolver().applyBatch(Tables.AUTHORITY, operations);
			mContext.getContentResolver().notifyChange(Tables.News.CONTENT_URI, null);
			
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
		connector.closeConnection();
		return null;
	}

	private List<ContentProviderOperation> getInsertOperations(JSONArray jsonArray, Tables.DataSource dataSource)
			throws JSONException, XmlPullParserException, IOException {
		List<ContentProviderOperation> contentOperations = new ArrayList<ContentProviderOperation>();

		for (int index = 0; index < jsonArray.length(); index++) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Tables.News.CONTENT_URI);

			builder.withValue("source", dataSource.ordinal());
			// The order restarts at 0 for each source, so gg and jd items share order values and
			// are told apart by the source column.
			builder.withValue("sorted_order", index);
			parseHtmlContent(builder, jsonArray.getString(index));
			contentOperations.add(builder.build());
		}

		return contentOperations;
	}

	private void parseHtmlContent(ContentProviderOperation.Builder builder, String htmlContent)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = factory.newPullParser();
		pullParser.setInput(new StringReader(htmlContent));
		pullParser.nextTag();
		// Attributes are read by position: the second attribute of the first tag is taken as the
		// URL and the third as the comment count.
		String url = pullParser.getAttributeValue(1);
		// A null or scheme-less URL passes; any other scheme throws, which abandons the whole news
		// update.
		if (!hasWebScheme(url)) {
			throw new XmlPullParserException("Unsupported news url scheme: " + url);
		}
		String commentsCount = pullParser.getAttributeValue(2);

		pullParser.nextTag();
		String date = pullParser.nextText();
		// Dates are shown as relative times, so 5 hours becomes 5 hours ago, and a value that
		// already contains ago is left alone.
		if(!date.contains("ago")){
			date = date + " ago";
		}

		pullParser.nextTag();
		int event;
		String title;
		// the title is the first event that carries text
		do {
			event = pullParser.next();
			title = pullParser.getText();
		} while (title == null && event != XmlPullParser.END_DOCUMENT);
		if (title == null) {
			throw new XmlPullParserException("News item without a title");
		}
		
		// This turns trailing dots such as " .." into "...", for example "Title .." becomes
		// "Title...".
		builder.withValue("title", title.replaceAll("\\s*[.]{2,}$", "..."));
		// Line breaks inside the date text become spaces.
		builder.withValue("date", date.replace('\n', ' '));
		builder.withValue("url", url);
		builder.withValue("comments_number", commentsCount);
	}

	private static boolean hasWebScheme(String url) {
		if (url == null) {
			return true;
		}
		String scheme = Uri.parse(url).getScheme();
		return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
