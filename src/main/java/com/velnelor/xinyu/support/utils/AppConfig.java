/*
 * Process-wide store of string settings in the private "config" SharedPreferences file, reached
 * through the application context. Values of any type go in as text and come back as text.
 */
package com.velnelor.xinyu.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnelor.xinyu.App;

/**
 * Settings kept as strings in the SharedPreferences file "config".
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // The file is looked up on each call, so App.context must already be set by App.onCreate.
        return App.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // Returns null for a key never stored.
        return preferences().getString(key, null);
    }

    public void put(String key, Object value) {
        // String.valueOf turns a null value into the text "null", so get then returns "null"
        // rather than null; apply writes to disk in the background.
        preferences().edit().putString(key, String.valueOf(value)).apply();
    }
}
