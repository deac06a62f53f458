/*
 * Maps content URIs for six app tables onto SQLite calls against the database that OpenHelper
 * opens. A static UriMatcher turns each URI into a code: a bare table path addresses the whole
 * table, and a table path followed by a number addresses one row by _ID. Queries accept both
 * forms, but insert, update and delete accept only bare table paths. Each write runs in its own
 * transaction, and applyBatch wraps a whole batch in an outer transaction so the writes either
 * commit together or roll back together.
 */
package com.lanrirel.Dota2MatchTicker.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Provider for application tables
 */
public class MatchTickerProvider extends ContentProvider {
    // matcher constants
    private static final int MATCH = 1;
    /**
     * Codes come in pairs. The odd code matches a whole table and the next even code matches a
     * single row of the same table. Query is the only method that handles the even codes.
     */
    private static final int MATCH_ID = 2;
    private static final int NEWS = 3;
    private static final int NEWS_ID = 4;
    private static final int LIVE_STREAMS = 5;
    private static final int LIVE_STREAMS_ID = 6;
    private static final int RATING = 7;
    private static final int RATING_ID = 8;
    private static final int VODS = 9;
    private static final int VODS_ID = 10;
    private static final int IMAGES = 11;
    private static final int IMAGES_ID = 12;

    // matcher
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "#" wildcard matches only a numeric segment. For example, "Match/7" yields MATCH_ID,
        // while "Match/abc" yields NO_MATCH, which every method turns into
        // InvalidParameterException.
        MATCHER.addURI(Tables.AUTHORITY, Tables.Match.TABLE, MATCH);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Match.TABLE + "/#", MATCH_ID);
        MATCHER.addURI(Tables.AUTHORITY, Tables.News.TABLE, NEWS);
        MATCHER.addURI(Tables.AUTHORITY, Tables.News.TABLE + "/#", NEWS_ID);
        MATCHER.addURI(Tables.AUTHORITY, Tables.LiveStreams.TABLE, LIVE_STREAMS);
        MATCHER.addURI(Tables.AUTHORITY, Tables.LiveStreams.TABLE + "/#", LIVE_STREAMS_ID);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Rating.TABLE, RATING);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Rating.TABLE + "/#", RATING_ID);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Vods.TABLE, VODS);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Vods.TABLE + "/#", VODS_ID);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Images.TABLE, IMAGES);
        MATCHER.addURI(Tables.AUTHORITY, Tables.Images.TABLE + "/#", IMAGES_ID);
    }

    /**
     * Assigned in onCreate and used by every data method. It stays null until the platform has
     * called onCreate.
     */
    private OpenHelper mOpenHelper;

    public MatchTickerProvider() {
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here. The database file is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call, so onCreate stays cheap.
        mOpenHelper = new OpenHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, whether it matches or not.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A readable database is enough here because query never writes.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case MATCH:
                cursor = db.query(Tables.Match.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case MATCH_ID:
                // The row forms ignore the caller's selection and selectionArgs. They bind the
                // last path segment as the _ID argument, so "News/5" runs "_id=?" with "5".
                cursor = db.query(Tables.Match.TABLE, projection, BaseColumns._ID + "=?", new String[]{uri.getLastPathSegment()},
                        null, null, sortOrder);
                break;
            case NEWS:
                cursor = db.query(Tables.News.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case NEWS_ID:
                cursor = db.query(Tables.News.TABLE, projection, BaseColumns._ID + "=?", new String[]{uri.getLastPathSegment()},
                        null, null, sortOrder);
                break;
            case LIVE_STREAMS:
                cursor = db.query(Tables.LiveStreams.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LIVE_STREAMS_ID:
                cursor = db.query(Tables.LiveStreams.TABLE, projection, BaseColumns._ID + "=?", new String[]{uri.getLastPathSegment()},
                        null, null, sortOrder);
                break;
            case RATING:
                cursor = db.query(Tables.Rating.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RATING_ID:
                cursor = db.query(Tables.Rating.TABLE, projection, BaseColumns._ID + "=?", new String[]{uri.getLastPathSegment()},
                        null, null, sortOrder);
                break;
            case VODS:
                cursor = db.query(Tables.Vods.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case VODS_ID:
                cursor = db.query(Tables.Vods.TABLE, projection, BaseColumns._ID + "=?", new String[]{uri.getLastPathSegment()},
                        null, null, sortOrder);
                break;
            case IMAGES:
                cursor = db.query(Tables.Images.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IMAGES_ID:
                cursor = db.query(Tables.Images.TABLE, projection, BaseColumns._ID + "=?", new String[]{uri.getLastPathSegment()},
                        null, null, sortOrder);
                break;
            default:
                // Reached by any URI that is not registered, including a numeric row URI for a
                // table that has no ID code.
                throw new InvalidParameterException();
        }

        // Registers the cursor with the resolver on the queried URI, so a notifyChange on that URI
        // tells cursor holders to requery. Update sends such a notification after every call.
        if (null != cursor) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write path follows the same pattern. It begins a transaction, marks it successful
        // only after the SQL succeeds, and ends it in finally. A thrown exception therefore leaves
        // the transaction unmarked, and endTransaction rolls it back.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        Uri result;
        try {
            long id;
            switch (MATCHER.match(uri)) {
                case MATCH:
                    // CONFLICT_REPLACE means a row that collides on _ID replaces the stored row
                    // instead of failing. If the insert fails anyway, id is -1, and the returned
                    // URI ends in "/-1".
                    id = db.insertWithOnConflict(Tables.Match.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = Uri.withAppendedPath(uri, String.valueOf(id));
                    break;
                case NEWS:
                    id = db.insertWithOnConflict(Tables.News.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = Uri.withAppendedPath(uri, String.valueOf(id));
                    break;
                case LIVE_STREAMS:
                    id = db.insertWithOnConflict(Tables.LiveStreams.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = Uri.withAppendedPath(uri, String.valueOf(id));
                    break;
                case RATING:
                    id = db.insertWithOnConflict(Tables.Rating.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = Uri.withAppendedPath(uri, String.valueOf(id));
                    break;
                case VODS:
                    id = db.insertWithOnConflict(Tables.Vods.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = Uri.withAppendedPath(uri, String.valueOf(id));
                    break;
                case IMAGES:
                    id = db.insertWithOnConflict(Tables.Images.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = Uri.withAppendedPath(uri, String.valueOf(id));
                    break;
                default:
                    // Row URIs such as "Match/3" also end up here, because insert handles only the
                    // table codes.
                    throw new InvalidParameterException();
            }
        } finally {
            db.endTransaction();
        }
        // This point is reached only after a case has assigned result and committed, because the
        // default case throws before it.
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // In each case the return value is computed before finally runs endTransaction. The commit
        // therefore happens after the count is taken and before the caller receives it.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case MATCH:
                    // For Match, News, LiveStreams, Rating and Vods, the caller's selection is
                    // ignored and every row is deleted. An always-true where clause is passed
                    // rather than null so that the count of removed rows is still returned.
                    int deletedItemsCount = db.delete(Tables.Match.TABLE, "1 = 1", null);
                    db.setTransactionSuccessful();
                    return deletedItemsCount;
                case NEWS:
                    deletedItemsCount = db.delete(Tables.News.TABLE, "1 = 1", null);
                    db.setTransactionSuccessful();
                    return deletedItemsCount;
                case LIVE_STREAMS:
                    deletedItemsCount = db.delete(Tables.LiveStreams.TABLE, "1 = 1", null);
                    db.setTransactionSuccessful();
                    return deletedItemsCount;
                case RATING:
                    deletedItemsCount = db.delete(Tables.Rating.TABLE, "1 = 1", null);
                    db.setTransactionSuccessful();
                    return deletedItemsCount;
                case VODS:
                    deletedItemsCount = db.delete(Tables.Vods.TABLE, "1 = 1", null);
                    db.setTransactionSuccessful();
                    return deletedItemsCount;
                case IMAGES:
                    // Images is the only table whose delete honors the caller's selection, so
                    // image rows can be removed selectively.
                    deletedItemsCount = db.delete(Tables.Images.TABLE, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return deletedItemsCount;
                default:
                    throw new InvalidParameterException();
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case MATCH:
                    // All six tables pass the caller's selection through unchanged. A null
                    // selection updates every row in the table.
                    int modifiedItemsCount = db.update(Tables.Match.TABLE, values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return modifiedItemsCount;
                case NEWS:
                    modifiedItemsCount = db.update(Tables.News.TABLE, values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return modifiedItemsCount;
                case LIVE_STREAMS:
                    modifiedItemsCount = db.update(Tables.LiveStreams.TABLE, values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return modifiedItemsCount;
                case RATING:
                    modifiedItemsCount = db.update(Tables.Rating.TABLE, values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return modifiedItemsCount;
                case VODS:
                    modifiedItemsCount = db.update(Tables.Vods.TABLE, values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return modifiedItemsCount;
                case IMAGES:
                    modifiedItemsCount = db.update(Tables.Images.TABLE, values, selection, selectionArgs);
                    db.setTransactionSuccessful();
                    return modifiedItemsCount;
                default:
                    throw new InvalidParameterException();
            }
        } finally {
            db.endTransaction();
            // This runs in finally, so the resolver is notified on every exit from update. That
            // includes the exception for an unmatched URI, and it happens after the transaction
            // has ended.
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Each operation's apply calls back into this provider's insert, update or delete. Their
        // own transactions nest inside this outer one and commit only when the outer one does.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            // The shared results array lets an operation back-reference an earlier result by
            // index. For example, operation 2 can read the URI returned by operation 0 when
            // building its values.
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // The batch is marked successful only after all operations have run. If any operation
            // throws, nothing is marked, and endTransaction rolls back every change in the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
