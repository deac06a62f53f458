/*
 * A long setting: get falls back to the construction default, and put commits synchronously.
 */
package com.lanrirel.Dota2MatchTicker.prefs;

public class PreferenceLong extends Preference {
	private long mDefVal;
	/**
	 * This constructor leaves the default at 0.
	 */
	PreferenceLong(String file, String key)
	{
		super(file, key);
	}
	PreferenceLong(String file, String key, long defVal)
	{
		super(file, key);
		mDefVal = defVal;
	}
	
	/**
	 * Ignores the configured default and returns INVALID_ID, -1, while the key is absent.
	 */
	public long getId()
	{
        return getPreferences(mFile).getLong(mKey, INVALID_ID);
	}
	
	public long get()
	{
        return getPreferences(mFile).getLong(mKey, mDefVal);
	}

	public void put(final long val)
	{
		getPreferences(mFile).edit().putLong(mKey, val).commit();
	}
}
