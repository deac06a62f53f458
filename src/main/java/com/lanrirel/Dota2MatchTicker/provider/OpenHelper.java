package com.lanrirel.Dota2MatchTicker.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Open helper for internal app database
 */
public class OpenHelper extends SQLiteOpenHelper {
    //database name
    private static final String DB_NAME = "MatchTickerDB";

    // database version
    private static final int VERSION = 3;

    /**
     * Every table that onUpgrade drops. A new table must be listed here as well as created in
     * onCreate, or it keeps its old schema across upgrades.
     */
    private static final String[] TABLES = new String[]{
            Tables.Match.TABLE,
            Tables.News.TABLE,
            Tables.LiveStreams.TABLE,
            Tables.Rating.TABLE,
            Tables.Vods.TABLE,
            Tables.Images.TABLE
    };

    public OpenHelper(Context context) {
        // Raising VERSION is what carries a schema change in Tables to existing databases. Doing
        // so triggers onUpgrade, which wipes all stored rows.
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Creates application database tables
     *
     * @param db {@link SQLiteDatabase} object
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createMatchDB(db);
        createNewsDB(db);
        createRatingDB(db);
        createLiveStreamsDB(db);
        createVodsDB(db);
        createImagesDB(db);
    }

    /**
     * Upgrades application database by dropping and recreating all tables.
     *
     * @param db {@link SQLiteDatabase} object
     * @param oldVersion old database version
     * @param newVersion new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from any older version drops every table together with its data; nothing is
        // migrated. Downgrades are not overridden here, so SQLiteOpenHelper's default applies.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table + ";");
        }
        // Tables are recreated from the current COLUMNS and TYPES in Tables.
        onCreate(db);
    }

    /**
     * Creates images table
     *
     * @param db input {@link SQLiteDatabase} object
     */
    private void createImagesDB(SQLiteDatabase db) {
        db.execSQL(createTable(Tables.Images.TABLE, Tables.Images.COLUMNS, Tables.Images.TYPES));
    }

    /**
     * Creates match table
     *
     * @param db input {@link SQLiteDatabase} object
     */
    private void createMatchDB(SQLiteDatabase db) {
        db.execSQL(createTable(Tables.Match.TABLE, Tables.Match.COLUMNS, Tables.Match.TYPES));
    }

    /**
     * Creates news table
     *
     * @param db input {@link SQLiteDatabase} object
     */
    private void createNewsDB(SQLiteDatabase db) {
        db.execSQL(createTable(Tables.News.TABLE, Tables.News.COLUMNS, Tables.News.TYPES));
    }

    /**
     * Creates live streams table
     *
     * @param db input {@link SQLiteDatabase} object
     */
    private void createLiveStreamsDB(SQLiteDatabase db) {
        db.execSQL(createTable(Tables.LiveStreams.TABLE, Tables.LiveStreams.COLUMNS, Tables.LiveStreams.TYPES));
    }

    /**
     * Creates rating table
     *
     * @param db input {@link SQLiteDatabase} object
     */
    private void createRatingDB(SQLiteDatabase db) {
        db.execSQL(createTable(Tables.Rating.TABLE, Tables.Rating.COLUMNS, Tables.Rating.TYPES));
    }

    /**
     * Creates vods table
     *
     * @param db input {@link SQLiteDatabase} object
     */
    private void createVodsDB(SQLiteDatabase db) {
        db.execSQL(createTable(Tables.Vods.TABLE, Tables.Vods.COLUMNS, Tables.Vods.TYPES));
    }

    /**
     * Creates sql statement
     *
     * @param table table name
     * @param columns table columns
     * @param types table column types
     * @return statement
     */
    private String createTable(String table, String[] columns, String[] types) {
        // Rejects an empty table name, null or empty column arrays, and column and type arrays of
        // different lengths. The message describes only the last case.
        if (TextUtils.isEmpty(table) || columns == null
                || types == null || columns.length <= 0
                || columns.length != types.length) {
            throw new IllegalArgumentException("columns and types should have the same size");
        }
        StringBuilder stringBuilder = new StringBuilder();
        // IF NOT EXISTS makes this a no-op for an existing table. A changed column list therefore
        // never alters it; only the drop in onUpgrade does.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ").append(table)
                .append('(');
        for (int i = 0; i < columns.length; i++) {
            // Names and types are inserted unquoted. Example for Images: "CREATE TABLE IF NOT
            // EXISTS Images(_id INTEGER PRIMARY KEY,last_access_time INTEGER,url TEXT);".
            stringBuilder.append(columns[i]).append(' ').append(types[i]);
            //don't add , in the end of statement
            stringBuilder.append(i < columns.length - 1 ? ',' : ')');
        }
        stringBuilder.append(';');
        return stringBuilder.toString();
    }
}
