package app.sdk.common.util;

import android.content.SharedPreferences;

/**
 * The AMS preferences ("com.welbelor.ams.pref"); null until Sdk.init sets them.
 */
public class PreferencesHolder {
    private static final PreferencesHolder INSTANCE = new PreferencesHolder();

    public SharedPreferences sharedPreferences;

    public static PreferencesHolder getInstance() {
        return INSTANCE;
    }
}
