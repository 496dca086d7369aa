/*
 * Singleton wrapper around the private SharedPreferences file "share_music_player". put writes a
 * String, Boolean or Integer according to its runtime type, and the typed getters read values back
 * with a default. Every method rejects a null context or key with SettingsStoreException before
 * touching the preferences.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preference utility class.
 */

public class SettingsStore {

    private SharedPreferences preferences = null;
    private static SettingsStore instance = null;

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * The preferences are opened once, from the first context passed, and cached. Later contexts
     * are ignored, so all callers share one file.
     */
    private SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("share_music_player", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Store the data in SharedPreference, you can store the data type: {@link Integer}, {@link Boolean}, {@link String}.
     */
    public void put(Context context, String key, Object object) {
        if (context == null) {
            throw new SettingsStoreException("the context transfer to ShareFile is Null");
        }
        if (key == null) {
            throw new SettingsStoreException("the key transfer to ShareFile is Null");
        }
        // Values of any other type, including null, fall through every branch and are silently not
        // stored.
        if (object instanceof String) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // after sees the new value.
            getPreferences(context).edit().putString(key, String.valueOf(object)).apply();
        } else if (object instanceof Boolean) {
            getPreferences(context).edit().putBoolean(key, (Boolean) object).apply();
        } else if (object instanceof Integer) {
            getPreferences(context).edit().putInt(key, (Integer) object).apply();
        }
    }

    /**
     * Get the data in SharedPreference, store data types: {@link String};
     */
    public String getString(Context context, String key, String defaultObject) {
        if (context == null) {
            throw new SettingsStoreException("the context transfer to ShareFile for getString is Null");
        }
        if (key == null) {
            throw new SettingsStoreException("the key transfer to ShareFile for getString is Null");
        }
        // Returns the default only when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return getPreferences(context).getString(key, defaultObject);
    }

    /**
     * Get the data in SharedPreference, storage data types: {@link Boolean};
     */
    public boolean getBoolean(Context context, String key, boolean defaultObject) {
        if (context == null) {
            throw new SettingsStoreException("the context transfer to ShareFile for getBoolean is Null");
        }
        if (key == null) {
            throw new SettingsStoreException("the key transfer to ShareFile for getBoolean is Null");
        }
        // Missing keys give the default. The headset and lock-screen checks pass true, so those
        // features count as on until a value is stored.
        return getPreferences(context).getBoolean(key, defaultObject);
    }

    /**
     * Get the data in SharedPreference, store data types: {@link Integer};
     */
    public int getInt(Context context, String key, int defaultObject) {
        if (context == null) {
            throw new SettingsStoreException("the context transfer to ShareFile for getInt is Null");
        }
        if (key == null) {
            throw new SettingsStoreException("the key transfer to ShareFile for getInt is Null");
        }
        return getPreferences(context).getInt(key, defaultObject);
    }

}
