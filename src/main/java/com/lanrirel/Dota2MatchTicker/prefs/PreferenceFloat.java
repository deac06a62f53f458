/*
 * A float setting read from and written to its file under its key, returning the default while the
 * key is absent.
 */
package com.lanrirel.Dota2MatchTicker.prefs;

public class PreferenceFloat extends Preference {
    private float mDefVal;
	/**
	 * This constructor leaves the default at 0.0f.
	 */
	PreferenceFloat(String file, String key)
	{
		super(file,key);
	}
	
	PreferenceFloat(String file, String key, float defVal)
	{
		super(file, key);
        mDefVal = defVal;
	}
	
	public float get()
	{
        return getPreferences(mFile).getFloat(mKey, mDefVal);
	}
	
	public void put( float val)
	{
		getPreferences(mFile).edit().putFloat(mKey, val).commit();
	}
}
