/*
 * Reads the library's settings from one private SharedPreferences file through a process-wide
 * instance. Each getter returns a fixed default when its key was never written. Only enabled has a
 * setter here. toJson gathers every value under the same key names the preferences use, giving
 * other code a snapshot of the whole configuration.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's settings, kept in the app's SharedPreferences, so that an alarm
 * that starts the app afresh still finds them.
 */
public class TSConfig {
    /**
     * This is the preferences file name; renaming it would leave settings already stored under the
     * old name unread.
     */
    static final String PREFERENCES = "com.dorbefen.locationmanager.config";
    /**
     * These constants serve both as preference keys and as toJson field names, so renaming one
     * changes both at once.
     */
    static final String ENABLED = "enabled";
    static final String SCHEDULER_ENABLED = "schedulerEnabled";
    static final String SCHEDULE = "schedule";
    static final String LOCATIONS_ORDER_DIRECTION = "locationsOrderDirection";
    static final String MAX_RECORDS_TO_PERSIST = "maxRecordsToPersist";

    private static TSConfig instance = null;

    /**
     * Holding the application context lets the preferences object outlive any Activity that first
     * asked for it.
     */
    public static synchronized TSConfig getInstance(Context context) {
        if (instance == null) {
            instance = new TSConfig(context.getApplicationContext());
        }
        return instance;
    }

    private final SharedPreferences preferences;

    private TSConfig(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean getEnabled() {
        // Tracking reads as off until setEnabled has been called.
        return preferences.getBoolean(ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        // apply updates the in-memory value at once and writes to disk asynchronously, so a
        // getEnabled right after sees the new value.
        preferences.edit().putBoolean(ENABLED, enabled).apply();
    }

    public boolean getSchedulerEnabled() {
        return preferences.getBoolean(SCHEDULER_ENABLED, false);
    }

    /** The daily windows in which tracking runs, each "HH:mm-HH:mm". */
    public Set<String> getSchedule() {
        // When nothing is stored this gives an empty set, and TSScheduleManager.evaluate then sets
        // no alarm. Per the SharedPreferences contract the returned set must not be modified.
        return preferences.getStringSet(SCHEDULE, Collections.<String>emptySet());
    }

    /** "ASC" or "DESC": the order in which recorded locations are handed out. */
    public String getLocationsOrderDirection() {
        // Any stored string is returned as it is; nothing here checks that it is ASC or DESC.
        return preferences.getString(LOCATIONS_ORDER_DIRECTION, "ASC");
    }

    /** How many recorded locations to keep; negative: keep all. */
    public int getMaxRecordsToPersist() {
        // The default -1 means keep all, as the Javadoc describes.
        return preferences.getInt(MAX_RECORDS_TO_PERSIST, -1);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ENABLED, getEnabled());
            json.put(SCHEDULER_ENABLED, getSchedulerEnabled());
            // The set's strings are copied into the array in the set's iteration order.
            json.put(SCHEDULE, new JSONArray(getSchedule()));
            json.put(LOCATIONS_ORDER_DIRECTION, getLocationsOrderDirection());
            json.put(MAX_RECORDS_TO_PERSIST, getMaxRecordsToPersist());
        } catch (JSONException e) {
            // On failure the message is logged and the partly filled object is still returned.
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
        return json;
    }
}
