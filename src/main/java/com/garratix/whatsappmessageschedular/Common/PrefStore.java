package com.garratix.whatsappmessageschedular.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings such as the password and its hint, kept in the app's SharedPreferences. A key
 * never saved reads as "0".
 */
public class PrefStore {
    private static final String PREFS_NAME = "schedular_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPreference(Context context, String key) {
        return prefs(context).getString(key, "0");
    }
}
