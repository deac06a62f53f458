/*
 * Robolectric UI tests for the home activity's five-tab pager, each starting the sample feed
 * server and the activity in setUp. Because lists reload off the main thread, rows and assertRows
 * poll through Launcher.idle for up to 5 s before reading the shown row texts. tap clicks a bound
 * row and reads the view intent it started; select moves the pager and lets pending work run.
 * insertMatch writes an extra match row and notifies the lists, and matchAlarms picks the alarms
 * aimed at AlarmReceiver. The feed directory and the row query helper come from SyncTest.
 */
package com.lanrirel.Dota2MatchTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrirel.Dota2MatchTicker.activities.HomeActivity;
import com.lanrirel.Dota2MatchTicker.adapters.holders.MatchesViewHolder;
import com.lanrirel.Dota2MatchTicker.adapters.holders.VodViewHolder;
import com.lanrirel.Dota2MatchTicker.provider.Tables;
import com.lanrirel.Dota2MatchTicker.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standins.FeedServer;
import standins.Launcher;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Tab positions in pager order; they index both Launcher.tabList and ViewPager.setCurrentItem,
     * and the fragment tag built in the detach test.
     */
    private static final int NEWS = 0, MATCHES = 1, STREAMS = 2, VODS = 3, RATING = 4;

    /**
     * The two first-source news rows as the list shows them, fields joined with " | ", which is
     * what the news tab shows by default.
     */
    private static final String[] GG_NEWS = {"Patch 6.83 is out | 5 min ago | 12", "New roster for Team Secret... | 2 hours ago | 3"};

    private FeedServer mFeeds;
    private HomeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is launched, and tearDown stops it after every
        // test.
        mFeeds = new FeedServer(SyncTest.SAMPLE_FEEDS, 80);
        mActivity = Launcher.startHome();
    }

    @After
    public void tearDown() {
        mFeeds.stop();
    }

    /** The rows the tab shows once its list has reloaded to the expected count. */
    private List<String> rows(int tab, int count) throws InterruptedException {
        // Polls until the list shows exactly count rows or 5000 ms pass, then returns whatever it
        // shows, so a timeout surfaces as a clear assertion failure in the caller.
        Launcher.idle(() -> Launcher.rowTexts(Launcher.tabList(mActivity, tab)).size() == count, 5000);
        return Launcher.rowTexts(Launcher.tabList(mActivity, tab));
    }

    /** Waits for the tab's list to show the expected rows, then checks them. */
    private void assertRows(int tab, String... expected) throws InterruptedException {
        // The final assertion repeats the wait's condition, so a list that never matched within
        // 5000 ms fails with its actual rows.
        Launcher.idle(() -> Launcher.rowTexts(Launcher.tabList(mActivity, tab)).equals(Arrays.asList(expected)), 5000);
        assertEquals(Arrays.asList(expected), Launcher.rowTexts(Launcher.tabList(mActivity, tab)));
    }

    private RecyclerView.ViewHolder bind(int tab, int position) {
        return Launcher.bind(Launcher.tabList(mActivity, tab), position);
    }

    /** Taps the row and gives the URL of the page it opened, or null. */
    private String tap(int tab, int position) {
        // getNextStartedActivity removes the intent it returns, so each tap sees only the activity
        // its own click started, and null when the row opened nothing.
        bind(tab, position).itemView.performClick();
        final Intent opened = shadowOf(mActivity).getNextStartedActivity();
        if (opened == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    private void select(int tab) throws InterruptedException {
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(tab);
        // The condition is never true, so this always idles the full 100 ms and lets the pager's
        // pending work run.
        Launcher.idle(() -> false, 100);
    }

    @Test
    public void newsTabShowsTheSelectedSourceAndOpensTheArticle() throws Exception {
        assertRows(NEWS, GG_NEWS);
        assertEquals("http://gg.example/news/2", tap(NEWS, 1));
    }

    @Test
    public void matchesTabShowsResultCountdownTeamsAndFlagsAndFiltersByType() throws Exception {
        final List<String> rows = rows(MATCHES, 3);
        assertEquals("The Summit | Live | Alliance | Natus Vincere", rows.get(0));
        // The countdown of 2h 30m from sync time is shown some time later, so the regex accepts 2h
        // 20m to 2h 29m.
        assertTrue(rows.get(1), rows.get(1).matches("The Summit \\| 2h 2\\dm \\| Evil Geniuses \\| Vici Gaming \\| Notify me"));
        assertEquals("StarLadder | 2:1 | Virtus.pro | Mousesports", rows.get(2));
        final MatchesViewHolder live = (MatchesViewHolder) bind(MATCHES, 0);
        assertEquals(R.drawable.flag_se, shadowOf(live.mFirstTeamImageView.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.flag_ua, shadowOf(live.mSecondTeamImageView.getDrawable()).getCreatedFromResId());
        // Index 2 of getCompoundDrawables is the right-hand drawable beside the result text of the
        // live match.
        assertEquals(R.drawable.ic_media_ff, shadowOf(live.mResultView.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals("http://gg.example/match/11", tap(MATCHES, 0));

        select(MATCHES);
        final Spinner filters = (Spinner) mActivity.findViewById(R.id.filters_spinner);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.source_type_spinner).getVisibility());
        // Filter position 3 leaves only the match that has a final score.
        filters.setSelection(3);
        assertRows(MATCHES, "StarLadder | 2:1 | Virtus.pro | Mousesports");
    }

    @Test
    public void streamsTabShowsStreamsAndTheAdView() throws Exception {
        select(STREAMS);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.source_type_spinner).getVisibility());
        assertRows(STREAMS, "Dendi | Dendi plays mid | 2h 10m | 15200", "Purge | Learning with Purge | 45m | 3100");
        assertEquals("http://twitch.example/purge", tap(STREAMS, 1));
    }

    @Test
    public void vodsTabSwitchesBetweenTheTwoVodSourcesAndTheirLayouts() throws Exception {
        select(VODS);
        assertRows(VODS, "Secret vs EG | Purge | 20 Nov | Bo3", "VP vs Na`Vi | Tobi | 21 Nov | Bo5");
        assertEquals("http://vods.example/d/10", tap(VODS, 1));
        ((Spinner) mActivity.findViewById(R.id.source_type_spinner)).setSelection(0);
        assertRows(VODS, "The Summit | Grand Final Game 1 | 3400 | 120 | 15");
        assertTrue(bind(VODS, 0) instanceof VodViewHolder);
        assertEquals("http://youtube.example/watch/a1", tap(VODS, 0));
        // Leaving the tab gives the header back to the data sources, and keeps both choices.
        select(RATING);
        assertEquals(0, ((Spinner) mActivity.findViewById(R.id.source_type_spinner)).getSelectedItemPosition());
        assertRows(NEWS, GG_NEWS);
    }

    @Test
    public void ratingTabShowsPlaceRatingTeamAndRecordAndOpensTheTeamPage() throws Exception {
        assertRows(RATING, "1 | Team Secret | 1520 | 10-5 (66%)", "2 | Evil Geniuses | 1490 | 9-0 (100%)");
        assertEquals("http://gg.example/team/1", tap(RATING, 0));
    }

    @Test
    public void sourceSpinnerReloadsEveryListForTheChosenSource() throws Exception {
        assertRows(NEWS, GG_NEWS);
        ((Spinner) mActivity.findViewById(R.id.source_type_spinner)).setSelection(1);
        assertRows(NEWS, "Qualifiers announced | 1 day ago | 40", "Interview with the champions | 3 days ago | 0");
        final List<String> matches = rows(MATCHES, 2);
        // Under an hour the countdown shows seconds too.
        assertTrue(matches.get(0), matches.get(0).matches("ESL One \\| 4[45]m \\d{1,2}s \\| Team Peru \\| Mineski \\| Notify me"));
        assertEquals("ESL One | 0:2 | Fnatic | Team Secret", matches.get(1));
        assertRows(RATING, "1 | Virtus.pro | 1405 | 4-6 (40%)");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void dualPaneShowsBothSourcesSideBySideWithPlaceholders() throws Exception {
        // Side-by-side panes interleave the two sources row by row, so news alternates between
        // first- and second-source items.
        assertRows(NEWS, "Patch 6.83 is out | 5 min ago | 12", "Qualifiers announced | 1 day ago | 40",
                "New roster for Team Secret... | 2 hours ago | 3", "Interview with the champions | 3 days ago | 0");
        assertEquals("GG", ((TextView) Launcher.tabList(mActivity, NEWS).getRootView().findViewById(R.id.left_title_text)).getText().toString());
        assertEquals(5, rows(MATCHES, 5).size());
        assertEquals(3, rows(RATING, 3).size());
        // The first source has one VOD and the second two, so the third position holds an empty
        // placeholder row, and tapping it opens nothing.
        assertRows(VODS, "The Summit | Grand Final Game 1 | 3400 | 120 | 15", "Secret vs EG | Purge | 20 Nov | Bo3", "",
                "VP vs Na`Vi | Tobi | 21 Nov | Bo5");
        assertNull(tap(VODS, 2));
        assertEquals("http://vods.example/d/10", tap(VODS, 3));
    }

    @Test
    public void notifyMeSetsTheMatchAlarmThatPostsTheStartedNotification() throws Exception {
        // Row 1 is the upcoming match, the one that shows the notify-me layout.
        final MatchesViewHolder upcoming = (MatchesViewHolder) bind(MATCHES, 1);
        assertEquals(View.VISIBLE, upcoming.mNotificationsLayout.getVisibility());
        // The start time stored by the sync is the exact time the match alarm must be set for.
        final String start = SyncTest.rows(mActivity, Tables.Match.CONTENT_URI, "match_value").get(1);

        upcoming.mNotifyMeCheckbox.performClick();
        assertEquals(mActivity.getString(R.string.notification_registred), ShadowToast.getTextOfLatestToast());
        assertEquals("http://gg.example/match/12|1", SyncTest.rows(mActivity, Tables.Match.CONTENT_URI, "url", "notification_registred").get(1));
        final ShadowAlarmManager.ScheduledAlarm alarm = matchAlarms().get(0);
        assertEquals(Long.parseLong(start), alarm.triggerAtTime);
        final Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Evil Geniuses vs Vici Gaming", fired.getStringExtra(AlarmReceiver.EXTRA_TEAMS));

        // A second match gets its own alarm, which cancelling the first one keeps.
        insertMatch("se", "ru", System.currentTimeMillis() + 3600000);
        rows(MATCHES, 4);
        ((MatchesViewHolder) bind(MATCHES, 3)).mNotifyMeCheckbox.performClick();
        assertEquals(2, matchAlarms().size());

        // Unticking the first match must cancel only its own alarm, leaving the one whose teams
        // come from insertMatch.
        upcoming.mNotifyMeCheckbox.performClick();
        assertEquals(mActivity.getString(R.string.notification_dismissed), ShadowToast.getTextOfLatestToast());
        assertEquals("http://gg.example/match/12|0", SyncTest.rows(mActivity, Tables.Match.CONTENT_URI, "url", "notification_registred").get(1));
        assertEquals(1, matchAlarms().size());
        assertEquals("Alliance vs Empire", shadowOf(matchAlarms().get(0).operation).getSavedIntent().getStringExtra(AlarmReceiver.EXTRA_TEAMS));

        // Sending the saved alarm intent stands for the alarm firing; the posted notification must
        // carry the title, the team text and a view intent for the match page.
        mActivity.sendBroadcast(fired);
        Launcher.idle(() -> false, 100);
        final NotificationManager notifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification started = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(mActivity.getString(R.string.match_started), started.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Evil Geniuses vs Vici Gaming", started.extras.getString(Notification.EXTRA_TEXT));
        final Intent open = shadowOf(started.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://gg.example/match/12", open.getDataString());
    }

    @Test
    public void upcomingMatchWhoseStartHasPassedShowsPostponedAndNoCheckboxAndUnknownFlagsThePlaceholder() throws Exception {
        // A start 60000 ms in the past makes the row show Postponed; the unknown code "zz" and a
        // null code both fall back to the placeholder flag.
        insertMatch("zz", null, System.currentTimeMillis() - 60000);
        assertEquals("Old Cup | Postponed | Alliance | Empire", rows(MATCHES, 4).get(3));
        final MatchesViewHolder old = (MatchesViewHolder) bind(MATCHES, 3);
        assertEquals(R.drawable.placeholder, shadowOf(old.mFirstTeamImageView.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.placeholder, shadowOf(old.mSecondTeamImageView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsListIsRebuiltWithItsViewAndLoadsNothingOnceItsFragmentHasLeft() throws Exception {
        final FragmentManager fragments = mActivity.getFragmentManager();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus pager id plus position;
        // detaching and attaching rebuilds the news view, whose list must load again.
        final Fragment news = fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":" + NEWS);
        fragments.beginTransaction().detach(news).commitNow();
        fragments.beginTransaction().attach(news).commitNow();
        assertRows(NEWS, GG_NEWS);

        // A reload that waits behind another task runs after the fragment has gone.
        final CountDownLatch gate = new CountDownLatch(1);
        final Throwable[] crash = new Throwable[1];
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown by the late reload is caught by this handler instead of ending the
        // run; the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            mActivity.getContentResolver().notifyChange(Tables.News.CONTENT_URI, null);
            shadowOf(Looper.getMainLooper()).idle();
            fragments.beginTransaction().remove(news).commitNow();
            gate.countDown();
            // The serial executor runs tasks in order, so waiting on this empty task means the
            // delayed reload has already run.
            final FutureTask<Void> last = new FutureTask<Void>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(last);
            last.get(5, TimeUnit.SECONDS);
            // Gives the main thread up to 500 ms to deliver the reload result and crash before
            // checking that nothing did.
            Launcher.idle(() -> crash[0] != null, 500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
    }

    /** Adds an upcoming GG match of Alliance and Empire after the sample ones, and lets the lists know. */
    private void insertMatch(String firstCountry, String secondCountry, long start) {
        final ContentValues values = new ContentValues();
        values.put("type", Tables.MatchType.UPCOMING.ordinal());
        values.put("source", Tables.DataSource.GG.ordinal());
        values.put("sorted_order", 3);
        values.put("event_name", "Old Cup");
        values.put("url", "http://gg.example/match/14");
        values.put("first_team_name", "Alliance");
        values.put("first_team_country_code", firstCountry);
        values.put("second_team_name", "Empire");
        values.put("second_team_country_code", secondCountry);
        values.put("match_value", String.valueOf(start));
        mActivity.getContentResolver().insert(Tables.Match.CONTENT_URI, values);
        mActivity.getContentResolver().notifyChange(Tables.Match.CONTENT_URI, null);
    }

    /** The alarms set for AlarmReceiver. */
    private List<ShadowAlarmManager.ScheduledAlarm> matchAlarms() {
        // Keeps only alarms whose saved intent targets AlarmReceiver, which leaves out the sync
        // alarm.
        final List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }
}
