/*
 * A boolean setting: get returns the construction default while the key is absent, and put writes
 * with a synchronous commit.
 */
package com.lanrirel.Dota2MatchTicker.prefs;

public class PreferenceBoolean extends Preference {
    private boolean mDefVal;
	PreferenceBoolean( String file, String key, boolean defVal)
	{
		super(file,key);
		mDefVal = defVal;
	}
	
	public boolean get()
	{
        return getPreferences(mFile).getBoolean(mKey, mDefVal);
	}
	
	public void put( boolean val)
	{
		getPreferences(mFile).edit().putBoolean(mKey, val).commit();
	}
}
