/*
 * Wraps a platform Location, giving it a random UUID and a UTC ISO-8601 timestamp when it is
 * constructed. renderJson produces the JSON record the library stores: the fix's numbers nested
 * under coords, and every extra from the Location's Bundle copied to the top level.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;
import android.os.Bundle;

import com.dorbefen.locationmanager.adapter.TSConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location fix as the library records it: the platform's Location, with a uuid of its own.
 */
public class TSLocation {
    private final Location location;
    private final String uuid;
    private final String timestamp;

    /**
     * location must be non-null because getTime is read here. It is kept by reference, not copied,
     * so later changes to it show up in renderJson.
     */
    public TSLocation(Location location) {
        this.location = location;
        this.uuid = UUID.randomUUID().toString();
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device locale, and setting UTC below makes the
        // literal Z correct.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = format.format(new Date(location.getTime()));
    }

    public String getUUID() {
        return uuid;
    }

    /** The fix's time, ISO-8601 in UTC. */
    public String getTimestamp() {
        return timestamp;
    }

    /** The record: uuid, timestamp, coordinates, and whatever the location's extras carry. */
    public JSONObject renderJson(TSConfig config) throws JSONException {
        JSONObject coords = new JSONObject();
        coords.put("latitude", location.getLatitude());
        coords.put("longitude", location.getLongitude());
        // accuracy, speed and bearing are floats from the platform; bearing is written under the
        // key heading. A fix without a value for one of them gives 0.0.
        coords.put("accuracy", location.getAccuracy());
        coords.put("speed", location.getSpeed());
        coords.put("heading", location.getBearing());
        coords.put("altitude", location.getAltitude());

        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("timestamp", timestamp);
        json.put("coords", coords);
        Bundle extras = location.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // JSONObject.wrap turns Bundle values into JSON forms: a float stays a number and
                // a boolean stays a boolean. These keys are put after uuid, timestamp and coords,
                // so an extra with one of those names overwrites that field.
                json.put(key, JSONObject.wrap(extras.get(key)));
            }
        }
        return json;
    }
}
