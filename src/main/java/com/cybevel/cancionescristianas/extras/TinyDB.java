/*
 * Reads and writes the app's default SharedPreferences: ints and booleans directly, and ArrayLists
 * as one Gson JSON string per key. Each put opens its own editor and calls apply, which updates
 * the in-memory values at once and writes to disk in the background.
 */
package com.cybevel.cancionescristianas.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's default SharedPreferences; lists are kept as JSON through Gson.
 */
public class TinyDB {
    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** The stored list, or an empty one when nothing is stored under key. */
    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        String json = preferences.getString(key, null);
        // A missing key gives a fresh empty list rather than null, so callers can test its size
        // directly.
        if (json == null)
            return new ArrayList<>();
        // The parameterized type makes Gson build elements of mClass instead of generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, mClass).getType());
    }

    public <T> void putListObject(String key, ArrayList<T> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }
}
