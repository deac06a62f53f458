/*
 * Runs the app's sync broadcast in Robolectric against a local feed server on port 80, then reads
 * the content provider tables back to check what each feed stored, kept or skipped. The static
 * sync helper sends the broadcast and blocks until four refresh tasks report done. rows flattens a
 * query into pipe-joined strings ordered by source and sorted_order, so that checks compare plain
 * lists. feedsWith copies the sample feed tree into a temporary folder and patches chosen texts so
 * that a test can break single items. mFeeds is shared between each test and tearDown, which stops
 * whichever server is still running.
 */
package com.lanrirel.Dota2MatchTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lanrirel.Dota2MatchTicker.activities.HomeActivity;
import com.lanrirel.Dota2MatchTicker.prefs.ApplicationPrefs;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.Dota2MatchTicker.receiver.SyncReceiver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import standins.FeedServer;
import standins.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The feeds system property must name the sample feed directory; without it System.getProperty
     * gives null and new File(null) throws NullPointerException while the class initialises.
     */
    static final File SAMPLE_FEEDS = new File(System.getProperty("feeds"));

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so patched feed
     * copies never outlive the test that made them.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * The server currently answering feed requests; tests that restart it store the new instance
     * here so that tearDown stops the right one, and null means none is running.
     */
    private FeedServer mFeeds;
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Some tests never start a server, and failedSyncKeepsTheStoredRows clears the field after
        // stopping its own, so the null check is needed.
        if (mFeeds != null) {
            mFeeds.stop();
        }
    }

    /** Sends the sync broadcast as the alarm and pull-to-refresh do, and waits for the four tasks. */
    static void sync(Context context) throws InterruptedException {
        // The counter is taken before the broadcast is sent, so the count covers every task that
        // broadcast starts.
        final AtomicInteger finishedTasks = Launcher.countRefreshes();
        context.sendBroadcast(new Intent(context, SyncReceiver.class));
        // Waits up to 20000 ms for at least four finished tasks; the assertion then requires
        // exactly four, so a timeout below four fails here.
        Launcher.idle(() -> finishedTasks.get() >= 4, 20000);
        assertEquals(4, finishedTasks.get());
    }

    static List<String> rows(Context context, Uri uri, String... columns) {
        final List<String> rows = new ArrayList<String>();
        // The projection is passed as given, so a column may be an SQL expression such as the CASE
        // used below; the sort on source, then sorted_order, fixes the row order the assertions
        // rely on.
        final Cursor c = context.getContentResolver().query(uri, columns, null, null, "source, sorted_order");
        while (c.moveToNext()) {
            final String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            // String.join writes a null element as "null", so a column with SQL NULL appears as
            // null in the row, as in the VOD rows that lack likes or a game type.
            rows.add(String.join("|", values));
        }
        c.close();
        return rows;
    }

    /** A copy of the sample feeds in which each given file has one text replaced by another. */
    private File feedsWith(String... fileOldNew) throws IOException {
        // Each call gets its own new folder under the rule, so two calls in one test never
        // overwrite each other.
        final Path copy = mFolder.newFolder().toPath();
        try (Stream<Path> files = Files.walk(SAMPLE_FEEDS.toPath())) {
            // Files.walk yields the root first and each directory before its contents, so a
            // directory is created before any file is copied into it; the root itself relativizes
            // to an empty path and resolves to the copy folder.
            for (Path file : (Iterable<Path>) files::iterator) {
                final Path target = copy.resolve(SAMPLE_FEEDS.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // Arguments come in triples: a path relative to the feed root, the text to find and its
        // replacement. Patches to the same file apply in order, each reading the result of the one
        // before.
        for (int i = 0; i < fileOldNew.length; i += 3) {
            final Path file = copy.resolve(fileOldNew[i]);
            final String feed = new String(Files.readAllBytes(file), "UTF-8");
            // Fails the test if the sample no longer contains the old text, instead of leaving the
            // feed silently unpatched.
            assertTrue(feed.contains(fileOldNew[i + 1]));
            // String.replace changes every occurrence in the file, not only the first.
            Files.write(file, feed.replace(fileOldNew[i + 1], fileOldNew[i + 2]).getBytes("UTF-8"));
        }
        return copy.toFile();
    }

    @Test
    public void syncStoresEveryFeedAndSetsTheNextSyncAlarm() throws Exception {
        mFeeds = new FeedServer(SAMPLE_FEEDS, 80);
        // before and after bracket the sync, so values computed from the current time can be
        // checked against a window.
        final long before = System.currentTimeMillis();
        sync(mContext);
        final long after = System.currentTimeMillis();

        assertEquals(Arrays.asList(
                "0|0|Patch 6.83 is out|5 min ago|http://gg.example/news/1|12",
                "0|1|New roster for Team Secret...|2 hours ago|http://gg.example/news/2|3",
                "1|0|Qualifiers announced|1 day ago|http://jd.example/news/7|40",
                "1|1|Interview with the champions|3 days ago|http://jd.example/news/8|0"),
                rows(mContext, Tables.News.CONTENT_URI, "source", "sorted_order", "title", "date", "url", "comments_number"));
        // Type 1 rows hold a start time that changes on every run, so the CASE expression blanks
        // their match_value here and the next lines check it against the time window.
        assertEquals(Arrays.asList(
                "0|0|0|The Summit|http://gg.example/match/11|Alliance|se|Natus Vincere|ua|Live",
                "0|1|1|The Summit|http://gg.example/match/12|Evil Geniuses|us|Vici Gaming|cn|",
                "0|2|2|StarLadder|http://gg.example/match/13|Virtus.pro|ru|Mousesports|de|2:1",
                "1|0|1|ESL One|http://jd.example/match/21|Team Peru|pe|Mineski|ph|",
                "1|1|2|ESL One|http://jd.example/match/22|Fnatic|my|Team Secret|se|0:2"),
                rows(mContext, Tables.Match.CONTENT_URI, "source", "sorted_order", "type", "event_name", "url", "first_team_name",
                        "first_team_country_code", "second_team_name", "second_team_country_code",
                        "CASE WHEN type = 1 THEN '' ELSE match_value END"));
        // Countdowns are stored as the start time: "2h 30m" and "45m 10s" from now.
        final List<String> starts = rows(mContext, Tables.Match.CONTENT_URI, "match_value");
        // Indexes 1 and 3 are the two type 1 rows, one from each source, in the source and
        // sorted_order order.
        final long ggStart = Long.parseLong(starts.get(1));
        final long jdStart = Long.parseLong(starts.get(3));
        // 2h 30m is 9000000 ms and 45m 10s is 2710000 ms; each start must fall between the clock
        // before the sync and the clock after it, plus that offset.
        assertTrue(ggStart >= before + 9000000 && ggStart <= after + 9000000);
        assertTrue(jdStart >= before + 2710000 && jdStart <= after + 2710000);
        // The record is kept with a trailing space, and its percentage is stored apart as a bare
        // number.
        assertEquals(Arrays.asList(
                "0|0|1|Team Secret|http://gg.example/team/1|http://api.matchfeed.example/logo/secret.png|10-5 |66|1520",
                "0|1|2|Evil Geniuses|http://gg.example/team/2|http://api.matchfeed.example/logo/eg.png|9-0 |100|1490",
                "1|0|1|Virtus.pro|http://jd.example/team/3|http://api.matchfeed.example/logo/vp.png|4-6 |40|1405"),
                rows(mContext, Tables.Rating.CONTENT_URI, "source", "sorted_order", "team_place", "team_name", "url", "image_url",
                        "statistic", "statistic_percent", "rating"));
        assertEquals(Arrays.asList(
                "2|0|http://twitch.example/dendi|http://api.matchfeed.example/img/dendi.png|Dendi|Dendi plays mid|2h 10m|15200",
                "2|1|http://twitch.example/purge|http://api.matchfeed.example/img/purge.png|Purge|Learning with Purge|45m|3100"),
                rows(mContext, Tables.LiveStreams.CONTENT_URI, "source", "sorted_order", "url", "image_url", "stream_name",
                        "streamer_title", "streaming_time", "number_of_viewers"));
        assertEquals(Arrays.asList(
                "0|0|http://youtube.example/watch/a1|The Summit|Grand Final Game 1|120|15|3400|null|null",
                "1|0|http://vods.example/d/9|Purge|Secret vs EG|null|null|null|Bo3|20 Nov",
                "1|1|http://vods.example/d/10|Tobi|VP vs Na`Vi|null|null|null|Bo5|21 Nov"),
                rows(mContext, Tables.Vods.CONTENT_URI, "source", "sorted_order", "url", "stream_name", "translation_name",
                        "likes_number", "comments_number", "views_number", "game_type", "date"));

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        // The earliest scheduled alarm must target SyncReceiver and fire 30 minutes (1800000 ms)
        // after the sync, within the same before/after window.
        final ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(SyncReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(next.triggerAtTime >= before + 30 * 60 * 1000 && next.triggerAtTime <= after + 30 * 60 * 1000);
        assertTrue(ApplicationPrefs.gSyncRegistred.get());
    }

    @Test
    public void refreshIndicatorShowsOnTheFirstTaskEndAndHidesAfterTheFourth() throws Exception {
        final HomeActivity activity = Launcher.startHome();
        // The view id is used with the spelling it has in the resources.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_laytout);
        assertFalse(refreshLayout.isRefreshing());
        // Each change notification on REFRESH_URI stands for one finished task; idling the main
        // looper delivers it, and the layout must be refreshing after tasks 1 to 3 and stop after
        // task 4.
        for (int task = 1; task <= 4; task++) {
            mContext.getContentResolver().notifyChange(HomeActivity.REFRESH_URI, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("after task " + task, task < 4, refreshLayout.isRefreshing());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void pullToRefreshStaysOnWhenTheActivityIsRecreatedInTheOrientationItAskedFor() {
        // The activity starts in landscape from the Config qualifier, then the switch to portrait
        // and the configuration change must leave pull-to-refresh enabled.
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        assertTrue(controller.get().findViewById(R.id.refresh_laytout).isEnabled());
    }

    @Test
    public void stalledServerEndsItsRequestAndTheTasksAfterItStillRun() throws Exception {
        // Binding port 80 on the loopback address with a backlog of 50 takes the place of a feed
        // server; leaving the try block closes the socket, which makes the pending accept throw
        // and ends the thread.
        try (ServerSocket server = new ServerSocket(80, 50, InetAddress.getLoopbackAddress())) {
            // Holds the first connection without an answer and closes every later one at once.
            new Thread(() -> {
                // The first connection is kept open and never answered while later ones are closed
                // at once, so the test passes only if all four tasks still finish within the 20000
                // ms wait of sync.
                try (Socket held = server.accept()) {
                    while (true) {
                        server.accept().close();
                    }
                } catch (IOException e) {
                    // The server socket was closed.
                }
            }).start();
            sync(mContext);
        }
    }

    @Test
    public void failedSyncKeepsTheStoredRows() throws Exception {
        // The first sync fills every table with the sample rows the later checks compare against.
        mFeeds = new FeedServer(SAMPLE_FEEDS, 80);
        sync(mContext);
        final List<String> stored = rows(mContext, Tables.News.CONTENT_URI, "title");
        // With no server, every request of the second sync fails, yet the news titles and all five
        // matches must stay as stored.
        mFeeds.stop();
        mFeeds = null;
        sync(mContext);
        assertEquals(stored, rows(mContext, Tables.News.CONTENT_URI, "title"));
        assertEquals(5, rows(mContext, Tables.Match.CONTENT_URI, "url").size());

        mFeeds = new FeedServer(SAMPLE_FEEDS, 80);
        // The server runs again but the connectivity shadow reports no active network, so this
        // sync also must leave the rows, including both live streams, untouched.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync(mContext);
        assertEquals(stored, rows(mContext, Tables.News.CONTENT_URI, "title"));
        assertEquals(2, rows(mContext, Tables.LiveStreams.CONTENT_URI, "url").size());
    }

    @Test
    public void malformedItemIsSkippedInMatchesAndStreamsAndKeepsTheOldNews() throws Exception {
        mFeeds = new FeedServer(SAMPLE_FEEDS, 80);
        sync(mContext);
        final List<String> news = rows(mContext, Tables.News.CONTENT_URI, "title");
        mFeeds.stop();
        // Each patch breaks a closing tag: in the first match, in the first stream and in a news
        // item. The broken match and stream are dropped while the rest of their feeds are stored,
        // but the news table keeps the titles of the first sync.
        mFeeds = new FeedServer(feedsWith(
                "api.dotaprj.me/gg/matches/v120/api.json", "<span>live</span>", "<span>live</spam>",
                "api.matchfeed.example/stream/v160/api.json", ">Dendi</div>", ">Dendi</dvi>",
                "api.dotaprj.me/news/v150/api.json", "<span>5 min</span>", "<span>5 min</spam>"), 80);
        sync(mContext);
        assertEquals(Arrays.asList("http://gg.example/match/12", "http://gg.example/match/13",
                "http://jd.example/match/21", "http://jd.example/match/22"), rows(mContext, Tables.Match.CONTENT_URI, "url"));
        assertEquals(Arrays.asList("Purge"), rows(mContext, Tables.LiveStreams.CONTENT_URI, "stream_name"));
        assertEquals(news, rows(mContext, Tables.News.CONTENT_URI, "title"));
    }

    @Test
    public void itemsLackingAFlagATimeViewersVodStatsATitleARecordOrARatingNeitherStopTheSyncNorLoseTheRest() throws Exception {
        // Patches remove a team flag image, the time label and the viewer count of streams, the
        // separator and a span class in VOD stats, a news title and the record format of a ranked
        // team.
        mFeeds = new FeedServer(feedsWith(
                "api.dotaprj.me/gg/matches/v120/api.json", "<img src='http://api.dotaprj.me/flags/ua.png' height='9px'>", "",
                "api.matchfeed.example/stream/v160/api.json", "Time: 45m", "45m",
                "api.matchfeed.example/stream/v160/api.json", "<span>15200</span>", "<span></span>",
                "api.matchfeed.example/stream/v160/api.json", " - 15 comments", " 15 comments",
                "api.matchfeed.example/stream/v160/api.json", "<span class='textLeft'>", "<span>",
                "api.dotaprj.me/news/v150/api.json", "<b>Qualifiers announced</b>", "<b></b>",
                "api.matchfeed.example/rankings/v150/api.json", "Record: 4-6 (40%)", "Record 4-6"), 80);
        sync(mContext);
        // A team without a flag is stored without a country code.
        assertEquals("Natus Vincere|null", rows(mContext, Tables.Match.CONTENT_URI, "second_team_name", "second_team_country_code").get(0));
        // A stream without a time or viewers and a VOD without likes and comments are skipped.
        assertEquals(0, rows(mContext, Tables.LiveStreams.CONTENT_URI, "stream_name").size());
        // Only the first-source VOD, whose likes and comments text was altered, is dropped; both
        // second-source VODs remain.
        assertEquals(Arrays.asList("Secret vs EG|Bo3", "VP vs Na`Vi|Bo5"), rows(mContext, Tables.Vods.CONTENT_URI, "translation_name", "game_type"));
        // A news item without a title, or a team without its record, refuses the whole feed.
        assertEquals(0, rows(mContext, Tables.News.CONTENT_URI, "title").size());
        assertEquals(0, rows(mContext, Tables.Rating.CONTENT_URI, "team_name").size());
        // So does a team without its rating, and a stream with neither name nor viewers is skipped.
        mFeeds.stop();
        // A second round empties a team's rating and strips a stream's name together with its
        // viewer count.
        mFeeds = new FeedServer(feedsWith("api.matchfeed.example/rankings/v150/api.json", "<b>1405</b>", "<b></b>",
                "api.matchfeed.example/stream/v160/api.json", "Dendi</div><span>15200</span>", "</div><span></span>"), 80);
        sync(mContext);
        assertEquals(0, rows(mContext, Tables.Rating.CONTENT_URI, "team_name").size());
        assertEquals(Arrays.asList("Purge"), rows(mContext, Tables.LiveStreams.CONTENT_URI, "stream_name"));
    }

    @Test
    public void resyncKeepsTheNotificationFlagAndStartTimeOfAStoredMatch() throws Exception {
        mFeeds = new FeedServer(SAMPLE_FEEDS, 80);
        sync(mContext);
        // Marks the second match as notified, so the resync must carry the flag over.
        final ContentValues flag = new ContentValues();
        flag.put("notification_registred", 1);
        mContext.getContentResolver().update(Tables.Match.CONTENT_URI, flag, "url=?", new String[]{"http://gg.example/match/12"});
        // Row index 1 is match 12 under the source and sorted_order order, and its row ends in the
        // flag value 1.
        final String stored = rows(mContext, Tables.Match.CONTENT_URI, "url", "match_value", "notification_registred").get(1);
        assertTrue(stored.startsWith("http://gg.example/match/12|") && stored.endsWith("|1"));
        // The feed gives countdowns relative to now, so a start time recomputed after this 20 ms
        // pause would differ; equal rows show the stored start and flag were kept.
        Thread.sleep(20);
        sync(mContext);
        assertEquals(stored, rows(mContext, Tables.Match.CONTENT_URI, "url", "match_value", "notification_registred").get(1));
    }

    @Test
    public void ratingPercentKeepsEveryDigit() throws Exception {
        // "4-6 (40%)" becomes "4-6 (4%)", so the single digit 4 must be stored, next to the
        // two-digit 66 and three-digit 100 of the other teams.
        mFeeds = new FeedServer(feedsWith("api.matchfeed.example/rankings/v150/api.json", "4-6 (40%)", "4-6 (4%)"), 80);
        sync(mContext);
        assertEquals(Arrays.asList("66", "100", "4"), rows(mContext, Tables.Rating.CONTENT_URI, "statistic_percent"));
    }

    @Test
    public void everyListShowsTheRowsOfTheLatestSync() throws Exception {
        mFeeds = new FeedServer(SAMPLE_FEEDS, 80);
        // The activity loads the original feeds first; the server is then replaced by one that
        // changes a VOD game type from Bo3 to Bo1 and a news title from 6.83 to 6.84.
        final HomeActivity activity = Launcher.startHome();
        mFeeds.stop();
        mFeeds = new FeedServer(feedsWith("api.matchfeed.example/stream/v160/api.json", "Bo3", "Bo1",
                "api.dotaprj.me/news/v150/api.json", "Patch 6.83", "Patch 6.84"), 80);
        sync(mContext);
        // Tab 3 shows VODs and tab 0 news; the wait ends once both lists show the changed text or
        // after 5000 ms.
        Launcher.idle(() -> Launcher.rowTexts(Launcher.tabList(activity, 3)).get(0).endsWith("Bo1")
                && Launcher.rowTexts(Launcher.tabList(activity, 0)).get(0).startsWith("Patch 6.84"), 5000);
        assertEquals("Secret vs EG | Purge | 20 Nov | Bo1", Launcher.rowTexts(Launcher.tabList(activity, 3)).get(0));
        assertEquals("Patch 6.84 is out | 5 min ago | 12", Launcher.rowTexts(Launcher.tabList(activity, 0)).get(0));
    }
}
