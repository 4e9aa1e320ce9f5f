/*
 * Builds a platform Location with coordinates, accuracy, a fixed time and two Bundle extras. It
 * then checks TSLocation's timestamp string and every field renderJson writes, including the
 * extras copied to the top level.
 */
package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;

import com.dorbefen.locationmanager.adapter.TSConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TSLocationTest {
    @Test
    public void rendersCoordinatesTimeAndTheBatteryExtras() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(45.5);
        location.setLongitude(-73.6);
        location.setAccuracy(12f);
        // The millisecond part 123 must appear as .123 in the timestamp, which exercises the SSS
        // field.
        location.setTime(1767323045123L);
        Bundle extras = new Bundle();
        extras.putFloat("level", 0.5f);
        extras.putBoolean("charging", true);
        location.setExtras(extras);

        TSLocation tsLocation = new TSLocation(location);
        // renderJson takes a TSConfig, so one is made from Robolectric's application.
        JSONObject json = tsLocation.renderJson(TSConfig.getInstance(RuntimeEnvironment.getApplication()));

        // Comparing the whole string checks the UTC zone, since a device-local zone would shift
        // the hours.
        assertEquals("2026-01-02T03:04:05.123Z", tsLocation.getTimestamp());
        assertEquals(tsLocation.getTimestamp(), json.getString("timestamp"));
        assertEquals(tsLocation.getUUID(), json.getString("uuid"));
        assertEquals(45.5, json.getJSONObject("coords").getDouble("latitude"), 0.0);
        assertEquals(-73.6, json.getJSONObject("coords").getDouble("longitude"), 0.0);
        assertEquals(12.0, json.getJSONObject("coords").getDouble("accuracy"), 0.0);
        // level and charging come from the Bundle and sit at the top level, not under coords; 0.5f
        // is exactly 0.5 as a double, so a delta of 0.0 holds.
        assertEquals(0.5, json.getDouble("level"), 0.0);
        assertTrue(json.getBoolean("charging"));
    }
}
