/*
 * Lets callers replace the Cursor that an adapter reads from.
 */
package com.lanrirel.Dota2MatchTicker.adapters;

import android.database.Cursor;

public interface CursorHolder
{
    Cursor swapCursor(Cursor cursor);
}
