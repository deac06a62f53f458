/*
 * Exercises the app's content provider through a ContentResolver under Robolectric. It runs an
 * insert, update, query and delete round on each of the six table URIs and checks rollback of a
 * failing batch. It also checks that an unknown path is refused with InvalidParameterException for
 * all four operations.
 */
package com.lanrirel.Dota2MatchTicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanrirel.Dota2MatchTicker.provider.Tables;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues url(String url) {
        final ContentValues values = new ContentValues();
        values.put("url", url);
        return values;
    }

    private int count(Uri uri) {
        final Cursor c = mResolver.query(uri, null, null, null, null);
        final int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void everyTableTakesQueriesInsertsUpdatesAndDeletes() {
        for (Uri table : Arrays.asList(Tables.Match.CONTENT_URI, Tables.News.CONTENT_URI, Tables.LiveStreams.CONTENT_URI,
                Tables.Rating.CONTENT_URI, Tables.Vods.CONTENT_URI, Tables.Images.CONTENT_URI)) {
            // The returned row URI is kept to query that single row after the update.
            final Uri row = mResolver.insert(table, url("first"));
            mResolver.insert(table, url("second"));
            // One-element array, so the anonymous observer can set a flag the test reads.
            final boolean[] notified = new boolean[1];
            mResolver.registerContentObserver(table, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    notified[0] = true;
                }
            });
            // Exactly one of the two rows has url "first", so the update count is 1.
            assertEquals(1, mResolver.update(table, url("changed"), "url=?", new String[]{"first"}));
            // The observer's handler is on the main looper, so onChange runs only when the looper
            // is idled here.
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(table.toString(), notified[0]);
            final Cursor c = mResolver.query(row, null, null, null, null);
            assertTrue(c.moveToFirst());
            assertEquals("changed", c.getString(c.getColumnIndex("url")));
            c.close();
            // The update changed a value without adding or removing rows, so there are still two.
            assertEquals(2, count(table));
            // Only Images deletes by the selection; every other table is cleared whole.
            final boolean images = table.equals(Tables.Images.CONTENT_URI);
            // Numbers: Images deletes 1 and keeps the "second" row, while each other table deletes
            // 2 and is left empty.
            assertEquals(images ? 1 : 2, mResolver.delete(table, "url=?", new String[]{"changed"}));
            assertEquals(images ? 1 : 0, count(table));
        }
    }

    @Test
    public void batchIsAppliedWholeOrNotAtAll() throws Exception {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(Tables.News.CONTENT_URI).withValues(url("kept")).build());
        // The first batch inserts "kept", so News holds one row.
        mResolver.applyBatch(Tables.AUTHORITY, operations);
        operations.add(0, ContentProviderOperation.newDelete(Tables.News.CONTENT_URI).build());
        // This insert targets a row URI, News/7, which the assertion below expects to throw. The
        // delete at position 0 runs before it.
        operations.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(Tables.News.CONTENT_URI, "7")).withValues(url("x")).build());
        assertThrows(InvalidParameterException.class, () -> mResolver.applyBatch(Tables.AUTHORITY, operations));
        // Still one row: the delete at the front of the failed batch was undone along with it.
        assertEquals(1, count(Tables.News.CONTENT_URI));
    }

    @Test
    public void unknownUriIsRefused() {
        // "Teams" is a path under BASE_URI that no table matches.
        final Uri unknown = Uri.withAppendedPath(Tables.BASE_URI, "Teams");
        assertThrows(InvalidParameterException.class, () -> mResolver.query(unknown, null, null, null, null));
        assertThrows(InvalidParameterException.class, () -> mResolver.insert(unknown, url("x")));
        assertThrows(InvalidParameterException.class, () -> mResolver.update(unknown, url("x"), null, null));
        assertThrows(InvalidParameterException.class, () -> mResolver.delete(unknown, null, null));
    }
}
