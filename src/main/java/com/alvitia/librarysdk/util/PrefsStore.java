/*
 * Wraps one named SharedPreferences file for reading and writing string settings.
 */
package com.alvitia.librarysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvitia.librarysdk.constants.AppConstants;

/**
 * String settings kept in the SharedPreferences file AppConstants.PREFS_NAME.
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper, but Android returns the same preferences object for the same
     * name, so every wrapper sees the others' writes.
     */
    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        // commit writes synchronously, so the value is stored before put returns.
        prefs.edit().putString(key, value).commit();
    }
}
