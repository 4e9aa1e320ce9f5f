/*
 * Exercises TSGeofence.Builder: each way build refuses input, and the JSON that a valid geofence
 * renders, including parsed extras.
 */
package com.dorbefen.locationmanager.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TSGeofenceTest {
    /**
     * A valid base builder: each case changes one setter, so any throw comes from that field
     * alone. notifyOnExit is left at its default of false.
     */
    private static TSGeofence.Builder home() {
        return new TSGeofence.Builder().setIdentifier("home").setRadius(150f).setLatitude(45.5).setLongitude(-73.6)
                .setNotifyOnEntry(true).setNotifyOnDwell(true).setLoiteringDelay(30000);
    }

    @Test
    public void buildRefusesAGeofenceItCannotMake() {
        assertThrows(TSGeofence.Exception.class, () -> home().setIdentifier(null).build());
        assertThrows(TSGeofence.Exception.class, () -> home().setIdentifier("").build());
        // Zero and negative radii both fail the positive-radius check.
        assertThrows(TSGeofence.Exception.class, () -> home().setRadius(0f).build());
        assertThrows(TSGeofence.Exception.class, () -> home().setRadius(-5f).build());
        // Text that is not a JSON object fails in build, not in setExtras.
        assertThrows(TSGeofence.Exception.class, () -> home().setExtras("not json").build());
    }

    @Test
    public void parsesItsExtrasAndRendersItselfAsJson() throws Exception {
        // Without a setExtras call, extras stay null.
        assertNull(home().build().getExtras());

        JSONObject json = home().setExtras("{\"floor\":3}").build().toJson();
        assertEquals("home", json.getString("identifier"));
        // An exact comparison holds because 150f widens to exactly 150.0 and the coordinates are
        // stored as doubles.
        assertEquals(150.0, json.getDouble("radius"), 0.0);
        assertEquals(45.5, json.getDouble("latitude"), 0.0);
        assertEquals(-73.6, json.getDouble("longitude"), 0.0);
        assertEquals(true, json.getBoolean("notifyOnEntry"));
        assertEquals(false, json.getBoolean("notifyOnExit"));
        assertEquals(true, json.getBoolean("notifyOnDwell"));
        assertEquals(30000, json.getInt("loiteringDelay"));
        assertEquals(3, json.getJSONObject("extras").getInt("floor"));
    }
}
