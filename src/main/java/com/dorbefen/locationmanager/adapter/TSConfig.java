package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * TSConfig.  The library's settings, kept in the app's SharedPreferences.
 */

public class TSConfig {
    private static final String ENABLED = "enabled";
    private static final String TRACKING_MODE = "trackingMode";
    private static final String IS_MOVING = "isMoving";
    private static final String SCHEDULER_ENABLED = "schedulerEnabled";

    private final SharedPreferences preferences;

    private TSConfig(Context context) {
        preferences = context.getSharedPreferences(TSConfig.class.getName(), Context.MODE_PRIVATE);
    }

    public static TSConfig getInstance(Context context) {
        return new TSConfig(context);
    }

    public boolean getEnabled() {
        return preferences.getBoolean(ENABLED, false);
    }

    public void setEnabled(boolean value) {
        preferences.edit().putBoolean(ENABLED, value).apply();
    }

    public int getTrackingMode() {
        return preferences.getInt(TRACKING_MODE, 1);
    }

    public void setTrackingMode(int mode) {
        preferences.edit().putInt(TRACKING_MODE, mode).apply();
    }

    public boolean getIsMoving() {
        return preferences.getBoolean(IS_MOVING, false);
    }

    public void setIsMoving(boolean value) {
        preferences.edit().putBoolean(IS_MOVING, value).apply();
    }

    public void setSchedulerEnabled(boolean value) {
        preferences.edit().putBoolean(SCHEDULER_ENABLED, value).apply();
    }

    public void updateWithJSONObject(JSONObject config) {
        SharedPreferences.Editor editor = preferences.edit();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.opt(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }
}
