/*
 * Tests LocationModel against a LocationDAO built with java.lang.reflect.Proxy. It covers parsing
 * the stored JSON text into a JSONObject or a JSONArray, and unlock and destroy being passed to
 * the DAO with the model itself.
 */
package com.dorbefen.locationmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {
    /**
     * JUnit makes a new instance for each test method, so these lists start empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object> handed = new ArrayList<>();

    /** A DAO that records which of its methods the model calls, with what. */
    private LocationDAO recordingDao() {
        // Each call is recorded by method name with its first argument, and answers true. A call
        // with no arguments would fail on args[0] because args is null, and a method returning int
        // or a list would fail the cast.
        return (LocationDAO) Proxy.newProxyInstance(LocationDAO.class.getClassLoader(), new Class<?>[] {LocationDAO.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    handed.add(args[0]);
                    return true;
                });
    }

    @Test
    public void turnsAJsonObjectRecordIntoAModel() throws Exception {
        // The arguments are the dao, id 7, uuid, timestamp and the JSON text; getId gives the id
        // back boxed as an Integer.
        LocationModel model = new LocationModel(recordingDao(), 7, "u-1", "2026-01-02T03:04:05.000Z", "{\"uuid\":\"u-1\",\"odometer\":12}");
        assertTrue(model.getJson() instanceof JSONObject);
        assertEquals(12, ((JSONObject) model.getJson()).getInt("odometer"));
        assertEquals(Integer.valueOf(7), model.getId());
    }

    @Test
    public void turnsAJsonArrayRecordIntoAModel() throws Exception {
        // Text starting with '[' yields a JSONArray, so getJson's declared type covers both and
        // the test checks the runtime class.
        LocationModel model = new LocationModel(recordingDao(), 8, "u-2", "2026-01-02T03:04:05.000Z", "[1,2,3]");
        assertTrue(model.getJson() instanceof JSONArray);
        assertEquals(3, ((JSONArray) model.getJson()).length());
    }

    @Test
    public void unlocksAndDestroysThroughItsDao() {
        LocationModel model = new LocationModel(recordingDao(), 9, "u-3", "2026-01-02T03:04:05.000Z", "{}");
        assertTrue(model.unlock());
        assertTrue(model.destroy());
        // destroyed is read as a field, not through a getter.
        assertTrue(model.destroyed);
        assertEquals(List.of("unlock", "destroy"), calls);
        // assertSame, not assertEquals: the model must pass itself, not a copy.
        assertSame(model, handed.get(0));
        assertSame(model, handed.get(1));
    }
}
