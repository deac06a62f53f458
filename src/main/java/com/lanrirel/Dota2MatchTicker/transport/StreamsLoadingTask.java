/*
 * Downloads a JSON feed of live streams and videos on a background thread and replaces the
 * live-stream and VOD tables with rows parsed from the HTML fragments inside it. doInBackground
 * queues deletes for both tables, then getInsertOperations turns each entry of the "stream", "vod"
 * and "dota2vods" arrays into an insert, picking parseStreams, parseVod or parseDota2Vods by
 * source. Unlike the rating loader, an entry whose markup fails to parse is logged and dropped
 * while the rest of the batch goes ahead. Fetch, JSON or batch failures are logged and no change
 * is applied.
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

public class StreamsLoadingTask extends ObservableAsyncTask {
    private static final String TAG = "StreamsLoadingTask";
    private static final String LIVE_STREAMS_API_URL = "http://api.matchfeed.example/stream/v160/api.json";

    /**
     * Keys of the three top-level arrays; each maps to a StreamSource that decides the parser and
     * the target table.
     */
    private static final String STREAM_KEY = "stream";
    private static final String VOD_KEY = "vod";
    private static final String DOTA2VOD_KEY = "dota2vods";

    /**
     * Used both to open the connector and to reach the content resolver.
     */
    private Context mContext;

    public StreamsLoadingTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Connector connector = Connector.produceNewInstance(mContext);
        try {
            String responseString = connector.getResourcesFromResponse(LIVE_STREAMS_API_URL);

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation deleteStreamsOperation = ContentProviderOperation
                    .newDelete(Tables.LiveStreams.CONTENT_URI).build();
            ContentProviderOperation deleteVodsOperation = ContentProviderOperation
                    .newDelete(Tables.Vods.CONTENT_URI).build();

            // Both deletes come before any insert so the new rows are not removed by them; JSON is
            // parsed only afterwards, but nothing runs until applyBatch.
            operations.add(deleteStreamsOperation);
            operations.add(deleteVodsOperation);
            JSONObject jsonObject = new JSONObject(responseString);

            // isNull is true for a missing key or JSON null; the matching table is still cleared
            // by the deletes above.
            if (!jsonObject.isNull(STREAM_KEY)) {
                JSONArray jsonArray = jsonObject.getJSONArray(STREAM_KEY);
                operations.addAll(getInsertOperations(jsonArray, Tables.StreamSource.STREAM));
            }

            if (!jsonObject.isNull(VOD_KEY)) {
                JSONArray jsonArray = jsonObject.getJSONArray(VOD_KEY);
                operations.addAll(getInsertOperations(jsonArray, Tables.StreamSource.VOD));
            }

            if (!jsonObject.isNull(DOTA2VOD_KEY)) {
                JSONArray jsonArray = jsonObject.getJSONArray(DOTA2VOD_KEY);
                operations.addAll(getInsertOperations(jsonArray, Tables.StreamSource.DOTA2VODS));
            }

            mContext.getContentResolver().applyBatch(
                    Tables.AUTHORITY, operations);

            // Both URIs are notified because the batch rewrote both tables.
            mContext.getContentResolver().notifyChange(
                    Tables.LiveStreams.CONTENT_URI, null);
            mContext.getContentResolver().notifyChange(Tables.Vods.CONTENT_URI, null);
        } catch (JSONException e) {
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

        // Also runs after every caught exception, so the connection is closed on logged failures.
        connector.closeConnection();
        return null;
    }

    /**
     * Returns one insert per entry that parses; entries rejected by their parser are left out, but
     * the others keep their original index.
     */
    private List<ContentProviderOperation> getInsertOperations(JSONArray jsonArray, Tables.StreamSource source) throws JSONException, IOException {
        List<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // The target table comes from the source, so the three arrays can feed different
            // tables within one batch.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(source.getTableUri());
            try {
                switch (source) {
                    case DOTA2VODS:
                        // Each entry is itself an array whose first string is the HTML fragment.
                        parseDota2Vods(builder, jsonArray.getJSONArray(i).getString(0));
                        break;
                    case VOD:
                        parseVod(builder, jsonArray.getJSONArray(i).getString(0));
                        break;
                    case STREAM:
                        parseStreams(builder, jsonArray.getJSONArray(i).getString(0));
                        break;

                    // A source without a parser still yields a row holding only source and
                    // sorted_order.
                    default:
                        break;
                }
            } catch (XmlPullParserException e) {
                // Skip entries whose markup cannot be parsed
                Log.e(TAG,e.getMessage(), e);
                // Skipping before sorted_order is set leaves a gap: if entry 1 of three fails, the
                // stored orders are 0 and 2.
                continue;
            }

            builder.withValue("source", source.ordinal());
            builder.withValue("sorted_order", i);

            contentProviderOperations.add(builder.build());
        }

        return contentProviderOperations;
    }

    /**
     * Rewrites the fragment into parseable XML, then reads link, title, image, streamer name and
     * viewer count by their positions.
     */
    private void parseStreams(ContentProviderOperation.Builder builder, String htmlStreams)
            throws XmlPullParserException, IOException {

        // Line breaks become '|' so the title attribute can be split into lines later, the image
        // tag is self-closed, single-quoted attributes become double-quoted, and bare '&'
        // characters are removed because the XML parser rejects them.
        String htmlString = htmlStreams.replace("<br>", "|").replace("height='16px'>", "height='16px'/>")
                .replace("='", "=\"").replace("' ", "\" ").replace("'>", "\">").replace("'/>", "\"/>")
                .replace("&", "").replace("\"<", "\"").replace("[='].*[<].*[']", "'$1'");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(htmlString));

        xpp.nextTag();
        // Attribute positions 0 and 3 of the first element hold the link and the multi-line title.
        String url = xpp.getAttributeValue(0);
        String title = xpp.getAttributeValue(3);

        xpp.nextTag();
        xpp.nextTag();

        // The second nextTag lands on the image element, whose first attribute is its source.
        String imgUrl = xpp.getAttributeValue(0);

        // The first text after the image is the streamer name and the next text is the viewer
        // count; hitting the document end before either counts as bad markup.
        int eventCode = xpp.next();
        while (eventCode != XmlPullParser.TEXT) {
            // next keeps returning END_DOCUMENT at the end, so a missing text would never end this.
            if (eventCode == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Stream without its name and viewers");
            }
            eventCode = xpp.next();
        }

        String streamerName = xpp.getText();

        eventCode = xpp.next();
        while (eventCode != XmlPullParser.TEXT) {
            // next keeps returning END_DOCUMENT at the end, so a missing text would never end this.
            if (eventCode == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Stream without its name and viewers");
            }
            eventCode = xpp.next();
        }

        String streamViews = xpp.getText();
        
        builder.withValue("image_url", imgUrl);
        builder.withValue("stream_name", streamerName);
        builder.withValue("url", url);
        builder.withValue("number_of_viewers", streamViews);
        
        // The last '|' line carries the time after a ':'; the lines before it are joined without a
        // separator, e.g. "Finals|Day 2|Uptime: 1h 20m" gives title "FinalsDay 2" and time "1h
        // 20m".
        String[] splitedTitle = title.split("[|]");
        String[] timePart = splitedTitle[splitedTitle.length-1].split(":");
        if (timePart.length < 2) {
            throw new XmlPullParserException("Stream title without a time: " + title);
        }
        String time = timePart[1];
        StringBuilder titleBuilder = new StringBuilder();
        
        for (int i = 0; i < splitedTitle.length-1; i++) {
            titleBuilder.append(splitedTitle[i]);
        }
        
        builder.withValue("streamer_title", titleBuilder.toString());        
        builder.withValue("streaming_time", time.trim());
    
    }

    /**
     * The link is cut out as a raw string before parsing so it never reaches the XML parser; the
     * rest is quote-converted and stripped of '&'.
     */
    private void parseVod(ContentProviderOperation.Builder builder, String vodHtml) throws XmlPullParserException, IOException {
        vodHtml = vodHtml.replace("<br />", "|");
        // Once "href='" is removed, the URL starts at the same index and ends at the first
        // remaining single quote, which must therefore belong to the link.
        int startHref = vodHtml.indexOf("href='");
        vodHtml = vodHtml.replace("href='", "");
        int endHref = vodHtml.indexOf("'");
        String href = vodHtml.substring(startHref, endHref);
        // Removing the URL and its closing quote leaves the anchor without that attribute.
        vodHtml = vodHtml.replace(href+"'", "");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        String htmlString = vodHtml.replace("='", "=\"").replace("' ", "\" ").replace("'>", "\">")
                .replace("'/>", "\"/>").replace("&", "");
        xpp.setInput(new StringReader(htmlString));
        String vodTitle = null;
        String viewsNumber = null;
        String streamName = null;

        xpp.nextTag();

        // The first element's attribute 1 is the title; the next element's attribute 0 is the
        // stream name.
        vodTitle = xpp.getAttributeValue(1);

        xpp.nextTag();

        streamName = xpp.getAttributeValue(0);

        int eventType = xpp.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getAttributeCount is -1 except on start tags, so only elements are checked; when
            // several carry a "class" first attribute, the last one's text wins.
            if (xpp.getAttributeCount() > 0) {
                String attrName = xpp.getAttributeName(0);

                if (attrName.equalsIgnoreCase("class")) {
                    viewsNumber = xpp.nextText();
                }

            }
            eventType = xpp.next();
        }

        builder.withValue("url", href);
        builder.withValue("views_number", viewsNumber);
        builder.withValue("stream_name", streamName);

        // The title splits at '|' into name and stats, and the stats at '-' into likes and
        // comments; anything shorter is rejected and the caller skips the entry.
        String[] splitedTitle = vodTitle.split("[|]");
        if (splitedTitle.length < 2 || splitedTitle[1].split("[-]").length < 2) {
            throw new XmlPullParserException("Vod title without likes and comments: " + vodTitle);
        }

        builder.withValue("translation_name", splitedTitle[0].trim());

        String[] youtubeStat = splitedTitle[1].split("[-]");

        // For stats "120 likes - 15 comments [HD]", likes_number is "120" and comments_number is
        // "15", as text after '[' and after the first word is dropped.
        builder.withValue("likes_number", youtubeStat[0].trim().split(" ")[0].trim());
        builder.withValue("comments_number", youtubeStat[1].split("[\\[]")[0].trim().split(
                " ")[0].trim());
    }

    /**
     * Parses the fragment as-is: link and streamer name from the first element, date from the
     * next, then game type and title from whatever follows.
     */
    private void parseDota2Vods(ContentProviderOperation.Builder builder, String dotaVodsHtml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        xpp.setInput(new StringReader(dotaVodsHtml));

        xpp.nextTag();

        String href = xpp.getAttributeValue(0);
        String dotaVodStreamerName = xpp.getAttributeValue(3);

        xpp.nextTag();

        String dotaVodDate = xpp.nextText();

        xpp.nextTag();

        String dotaVodTitle = "";
        String dotaVodGameType = null;

        int eventType = xpp.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {
                // nextText leaves the parser on that element's end tag, so its text becomes the
                // game type and is not also added to the title.
                if (xpp.getAttributeCount() > 0 && xpp.getAttributeValue(0).equalsIgnoreCase("textRight")) {
                    dotaVodGameType = xpp.nextText();
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // All other text is concatenated into the title; game_type stays null when no
                // "textRight" element appears.
                dotaVodTitle = dotaVodTitle + xpp.getText();
            }

            eventType = xpp.next();
        }

        builder.withValue("url", href);
        builder.withValue("game_type", dotaVodGameType);
        builder.withValue("date", dotaVodDate);
        builder.withValue("stream_name", dotaVodStreamerName);
        // Each pair of spaces becomes one in a single pass, so a run of three spaces ends up as
        // two.
        builder.withValue("translation_name", dotaVodTitle.replace("  ", " "));
    }
}
