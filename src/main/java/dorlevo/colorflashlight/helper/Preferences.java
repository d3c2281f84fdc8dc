package dorlevo.colorflashlight.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The torch settings ("auto", "flash"), kept in the app's SharedPreferences; false while unset.
 */
public class Preferences {

    private final SharedPreferences pref;

    public Preferences(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean get(String key) {
        return pref.getBoolean(key, false);
    }

    public void set(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }
}
