/*
 * Checks under Robolectric that the adapter registers with EventBus as a GeofencingEvent
 * subscriber, and that startOnSchedule and stopOnSchedule add and remove it as a GPS listener on
 * the shadowed LocationManager.
 */
package com.dorbefen.locationmanager.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundGeolocationTest {
    // One test: the adapter is one per process, and each test has an application of its own.
    @Test
    public void takesGeofenceEventsAndLocationUpdatesFromStartOnScheduleUntilStopOnSchedule() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting fine location first keeps requestLocationUpdates from throwing
        // SecurityException; startOnSchedule would only log that, leaving no listener to find.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        BackgroundGeolocation adapter = BackgroundGeolocation.getInstance(app, new Intent());
        assertTrue(EventBus.getDefault().isRegistered(adapter));
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(GeofencingEvent.class));

        adapter.startOnSchedule();
        List<LocationListener> listeners = shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
        // Exactly one GPS listener is expected, and it must be the adapter itself, since
        // BackgroundGeolocation is its own LocationListener.
        assertEquals(List.of(adapter), listeners);

        adapter.stopOnSchedule();
        // The check is made without a provider argument, so no listener may remain for any
        // provider.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
