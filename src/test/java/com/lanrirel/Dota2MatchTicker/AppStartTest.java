/*
 * Starts the app and drives LanrirelTests against one AnalyticsServer built for the whole class,
 * then checks the requests it recorded. Each record is read as a path, a JSON body and an answer.
 * Tests find their session by sending a checkpoint with a marker text and reading the id from that
 * record. The last test stops the server, rebuilds it in a finally block and clears Connector's
 * gInstance by reflection.
 */
package com.lanrirel.Dota2MatchTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrirel.Dota2MatchTicker.activities.HomeActivity;
import com.lanrirel.tests.LanrirelTests;
import com.lanrirel.tests.dto.SessionDto;
import com.lanrirel.tests.transport.ApiRequester;
import com.lanrirel.tests.transport.Connector;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.acra.ACRA;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standins.AnalyticsServer;
import standins.Launcher;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The server address comes from the lanrirel.api.url system property given to the test run.
     */
    private static final String API_URL = System.getProperty("lanrirel.api.url");
    private static AnalyticsServer gAnalytics;

    @BeforeClass
    public static void startServer() throws Exception {
        // The set holds the one token the server accepts, which is why "unknown" is refused in the
        // last test.
        gAnalytics = new AnalyticsServer(API_URL, Collections.singleton("token"));
    }

    @AfterClass
    public static void stopServer() {
        gAnalytics.stop();
    }

    /** The first record that holds the text, once the stand-in has it. */
    private static String record(String text) throws InterruptedException {
        // Launcher.idle gets the condition and 10000. find then runs once more, so the result is
        // null when no record matched.
        Launcher.idle(() -> find(text) != null, 10000);
        return find(text);
    }

    private static String find(String text) {
        // Holds the list's monitor while iterating, and the first record containing the text wins.
        // Two tests using the same text would therefore read the same record.
        synchronized (gAnalytics.records) {
            for (String record : gAnalytics.records) {
                if (record.contains(text)) {
                    return record;
                }
            }
        }
        return null;
    }

    private static JsonObject body(String record) {
        // For the record /log/log {"sessionId":3,"token":"token"} -> reply, the part after the
        // first space and before " -> " parses to that JSON object.
        return JsonParser.parseString(record.substring(record.indexOf(' ') + 1).split(" -> ")[0]).getAsJsonObject();
    }

    /** The id of the session this test's application opened: the SDK's calls wait for its start. */
    private static long currentSession(String marker) throws InterruptedException {
        // The checkpoint's own record carries the session id the SDK is using, so no id has to be
        // known beforehand.
        LanrirelTests.checkpoint(marker);
        return body(record(marker)).get("sessionId").getAsLong();
    }

    @Test
    public void appStartOpensASessionSetsUpTheLibrariesAndShowsFiveTitledTabs() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so startup work
        // runs before the checks.
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final long session = currentSession("start-marker");
        // The session start's record is found by its answer text, which names the id read from the
        // checkpoint.
        final JsonObject started = body(record("-> session " + session));
        assertEquals("token", started.get("token").getAsString());
        assertEquals(1, started.get("realVersion").getAsInt());
        assertTrue(started.has("deviceInfo"));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(ACRA.getErrorReporter() != null);

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        final List<String> titles = new ArrayList<String>();
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            titles.add(pager.getAdapter().getPageTitle(tab).toString());
        }
        assertEquals(Arrays.asList("News", "Matches", "Streams", "VODs", "Rating"), titles);
    }

    @Test
    public void sdkCallsAndCaughtCrashesReachTheServerWithTheSessionAndToken() throws Exception {
        final long session = currentSession("calls-marker");
        LanrirelTests.log("Feed", "log-line");
        LanrirelTests.sendFeedback("feedback-text");
        // handleException reports the caught exception. Its message is part of the stack trace
        // text, so the reportCrash record can be found by it.
        ACRA.getErrorReporter().handleException(new IllegalStateException("crash-text"));
        // Each pair is an endpoint path and a text that only that call carries; the checkpoint is
        // the one currentSession sent.
        for (String[] expected : new String[][]{{"/log/log", "log-line"}, {"/log/checkpoint", "calls-marker"},
                {"/feedback/submit", "feedback-text"}, {"/log/reportCrash", "crash-text"}}) {
            final String record = record(expected[1]);
            assertTrue(record, record != null && record.startsWith(expected[0] + " "));
            assertEquals(session, body(record).get("sessionId").getAsLong());
            assertEquals("token", body(record).get("token").getAsString());
        }
    }

    @Test
    public void refusedTokenDownServerAndNoNetworkEachEndInALoggedErrorAndNoSession() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final SessionDto unknown = new SessionDto();
        unknown.setToken("unknown");
        final SessionDto known = new SessionDto();
        known.setToken("token");
        // -1 is the no-session result, and each failure case must also leave its own error text
        // under the ApiRequester tag.
        assertEquals(-1, ApiRequester.startSession(unknown, context));
        assertTrue(loggedError("Authentication Failed"));

        gAnalytics.stop();
        try {
            assertEquals(-1, ApiRequester.startSession(known, context));
            assertTrue(loggedError("Connection refused"));
        } finally {
            // Rebuilt in finally, so the other tests and stopServer have a running server even
            // when an assertion here fails.
            gAnalytics = new AnalyticsServer(API_URL, Collections.singleton("token"));
        }

        // The connector keeps the context it was first made with: make it anew for this one.
        final Field instance = Connector.class.getDeclaredField("gInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With no active network set on the shadow, this call is expected to end in the network
        // error.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-1, ApiRequester.startSession(known, context));
        assertTrue(loggedError("Network is not available"));
        // Cleared again, so a later Connector is built anew rather than reused from this
        // no-network case.
        instance.set(null, null);
    }

    /** Whether ApiRequester logged an error with the text, and forgets the logs. */
    private static boolean loggedError(String text) {
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiRequester")) {
            logged |= item.type == android.util.Log.ERROR && item.msg != null && item.msg.contains(text);
        }
        // Clearing makes each check see only logs written since the previous one.
        ShadowLog.clear();
        return logged;
    }
}
