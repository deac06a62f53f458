package com.lanrirel.Dota2MatchTicker.prefs;

public class PreferenceInt extends Preference {
    private int mDefVal;

	PreferenceInt( String file, String key, int defVal)
	{
		super(file, key);
        mDefVal = defVal;
	}
	
	public int get()
	{
        // Returns mDefVal when the key is absent.
        return getInt(mFile, mKey, mDefVal);
	}
	
	public void put(final int val)
	{
		put(mFile, mKey, val);
	}
	
	/**
	 * Reads from this preference's own file. Only the key and the default come from the arguments.
	 */
	protected int getInt(String file, String key, int def)
    {
        return getPreferences(mFile).getInt(key, def);

    }

    /**
     * Puts the integer into the shared preferences of this preference's file.
     * @param file
     * @param key
     * @param val
     */
    protected void put(String file, String key, int val)
    {
        getPreferences(mFile).edit().putInt(key, val).commit();
    }
}
