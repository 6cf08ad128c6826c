package kr.elrolix.map.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Option store kept in the app's SharedPreferences, so that options survive a restart. Every value
 * is stored as text and given back as text; callers parse it.
 */
public class Preferences {
    private static final String PREF_NAME = "SafeMapPreferences";

    private final SharedPreferences mPref;

    public Preferences(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * Returns the stored text, or defValue when nothing is stored under the key.
     */
    public String getValue(String key, String defValue) {
        return mPref.getString(key, defValue);
    }
}
