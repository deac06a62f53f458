/*
 * Base of typed settings, each bound to one shared preferences file and key of the application
 * context. Every constructed preference adds itself to the lazily created Collection singleton, so
 * eraseAll can remove each declared key. Subclasses read and write through getPreferences, while
 * erase and exists act on this object's own file and key.
 */
package com.lanrirel.Dota2MatchTicker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrirel.Dota2MatchTicker.MatchTickerApplication;

import java.util.ArrayList;

public abstract class Preference {
	static class Collection extends ArrayList<Preference>
	{
		private static Collection _instance;
        private static String _syncObject = "Prefs.Collection.SynObject";

        public static Collection get()
        {
            if (_instance == null) {
                // The second null test stops two threads that both passed the first test from each
                // creating a collection.
                synchronized (_syncObject) {
                    if (_instance == null) {
                        _instance = new Collection();
                    }
                }
            }
            return _instance;
        }
        
        private Collection(){
        }
        
        void register(Preference pref)
        {
        	if (pref != null)
	    		get().add(pref);
        }
        
        void eraseAll( Context context)
        {
        	Collection coll = get();
			for (Preference pref: coll)
				pref.erase(context);
        }
	}
	
	public static final long INVALID_ID = -1;
	
	Preference(String file, String key)
	{
		mFile = file;
		mKey = key;
		Collection.get().register(this);
	}
	
	public void erase(Context context)
	{
		remove(mFile, mKey);
	}

    protected SharedPreferences getPreferences(String file) {
        return MatchTickerApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }
	
    protected void remove(String file, String key) {
        SharedPreferences sp = MatchTickerApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public boolean exists(final Context context) {
    	return exists(mFile, mKey);
	}

	protected boolean exists( String file, String key) {
	    // A stored value equal to the default still counts as present; a key that was never
	    // written does not.
	    return MatchTickerApplication.getAppContext().getSharedPreferences(file, Context.MODE_PRIVATE).contains(key);
	}
	
    
	String 	mFile;
	String 	mKey;
}
