/*
 * Wraps one named private SharedPreferences file and a single Editor that is created once and
 * shared by every put call. Values written with the put methods are only staged in that editor, so
 * the getters keep returning the old values until commit() is called.
 */
package com.elvivio.view.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Opens or creates the preferences file called name and creates the one editor that all later
     * puts go through.
     */
    public SharedPrefUtil(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void putFloat(String key, float value) {
        mEditor.putFloat(key, value);
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    public int getInt(String key, int i) {
        return mSharedPreferences.getInt(key, i);
    }

    public boolean getBoolean(String key, boolean i) {
        return mSharedPreferences.getBoolean(key, i);
    }

    public float getFloat(String key, float i) {
        return mSharedPreferences.getFloat(key, i);
    }

    public long getLong(String key, long i) {
        return mSharedPreferences.getLong(key, i);
    }

    public String getString(String key, String s) {
        return mSharedPreferences.getString(key, s);
    }

    /**
     * Writes the staged values synchronously. The same editor stays in use, so later puts start a
     * new batch.
     */
    public void commit() {
        mEditor.commit();
    }
}
