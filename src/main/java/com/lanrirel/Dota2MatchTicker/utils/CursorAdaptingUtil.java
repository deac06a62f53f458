/*
 * Copies a query cursor row by row into an in-memory MatrixCursor, padding it with placeholder
 * rows so that rows of the two sources alternate by position parity. The two public methods share
 * one loop and differ only in which enum the integer source column is read as; getDummy builds
 * placeholders and getValues copies real rows. The input cursor is only advanced, never rewound or
 * closed, so the caller keeps ownership of it.
 */
package com.lanrirel.Dota2MatchTicker.utils;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.lanrirel.Dota2MatchTicker.provider.Tables;

public class CursorAdaptingUtil {
    /**
     * Copies the cursor into a new one, inserting placeholder rows (id -1)
     * so that GG rows always land on even positions and JD rows on odd ones.
     *
     * @param normalCursor
     * @return cursor with placeholder rows inserted where needed.
     */
    public static Cursor getAdaptedCursor(Cursor normalCursor) {
        MatrixCursor result = new MatrixCursor(normalCursor.getColumnNames());
        // Position the next row will take in the result; it counts placeholders as well as copied
        // rows, which keeps the parity right. E.g. sources JD, JD, GG give dummy GG, JD, dummy GG,
        // JD, GG.
        int i = 0;
        // moveToNext starts from wherever the caller left the cursor, so rows before that point
        // are not copied.
        while(normalCursor.moveToNext()) {
            // The source column holds an enum ordinal; a value outside the enum's range makes the
            // array lookup throw.
            Tables.DataSource source = Tables.DataSource.values()[normalCursor.getInt(normalCursor.getColumnIndex("source"))];
            if(i % 2 == 0 && source == Tables.DataSource.JD) {
                result.addRow(getDummy(normalCursor.getColumnCount(),
                                       normalCursor.getColumnIndex("source"),
                                       Tables.DataSource.GG.ordinal()));
                i++;
            }
            else if(i % 2 != 0 && source == Tables.DataSource.GG) {
                result.addRow(getDummy(normalCursor.getColumnCount(),
                                       normalCursor.getColumnIndex("source"),
                                       Tables.DataSource.JD.ordinal()));
                i++;
            }
            result.addRow(getValues(normalCursor));
            i++;
        }
        return result;
    }

    /**
     * Same as {@link #getAdaptedCursor(Cursor)}, for VOD rows: VOD rows land on
     * even positions and DOTA2VODS rows on odd ones.
     */
    public static Cursor getAdaptedVodsCursor(Cursor normalCursor) {
        MatrixCursor result = new MatrixCursor(normalCursor.getColumnNames());
        int i = 0;
        while(normalCursor.moveToNext()) {
            Tables.StreamSource source = Tables.StreamSource.values()[normalCursor.getInt(normalCursor.getColumnIndex("source"))];
            if(i % 2 == 0 && source == Tables.StreamSource.DOTA2VODS) {
                result.addRow(getDummy(normalCursor.getColumnCount(),
                                       normalCursor.getColumnIndex("source"),
                                       Tables.StreamSource.VOD.ordinal()));
                i++;
            }
            else if(i % 2 != 0 && source == Tables.StreamSource.VOD) {
                result.addRow(getDummy(normalCursor.getColumnCount(),
                                       normalCursor.getColumnIndex("source"),
                                       Tables.StreamSource.DOTA2VODS.ordinal()));
                i++;
            }
            result.addRow(getValues(normalCursor));
            i++;
        }
        return result;
    }

    /**
     * Placeholder row: column 0 gets -1 and the source column gets the given ordinal; every other
     * column stays null.
     */
    private static Object[] getDummy(int count, int dsColumn, int dsValue) {
        Object[] res = new Object[count];
        res[0] = -1;
        res[dsColumn] = dsValue;
        return res;
    }

    /**
     * Every column is copied as its string form, so numeric values end up stored as text in the
     * result.
     */
    private static Object[] getValues(Cursor normalCursor) {
        Object[] res = new Object[normalCursor.getColumnCount()];
        for(int i = 0; i < normalCursor.getColumnCount(); ++i) {
            res[i] = normalCursor.getString(i);
        }
        return res;
    }
}
