/*
 * Records location fixes from two sources into SQLite: geofencing events delivered through
 * EventBus, and GPS updates requested between startOnSchedule and stopOnSchedule. Both paths end
 * in record, which opens one SqliteLocationDao on first use and wraps each Location in a
 * TSLocation before persisting it. The single instance is built on the first getInstance call and
 * registers itself with the default EventBus in its constructor, so it receives events from then
 * on for the life of the process.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.data.sqlite.SqliteLocationDao;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.google.android.gms.location.GeofencingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter: it records the locations that geofence transitions and scheduled tracking bring.
 */
public class BackgroundGeolocation implements LocationListener {
    private static final long UPDATE_INTERVAL_MS = 1000;

    private static BackgroundGeolocation instance = null;

    /**
     * Later calls return the instance from the first call, which holds that call's application
     * context rather than any Activity.
     */
    public static synchronized BackgroundGeolocation getInstance(Context context, Intent intent) {
        if (instance == null) {
            instance = new BackgroundGeolocation(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    private SqliteLocationDao dao;

    private BackgroundGeolocation(Context context) {
        this.context = context;
        // The constructor runs only from getInstance, so this registration happens once per
        // process and is what routes posted GeofencingEvents to onGeofencingEvent.
        EventBus.getDefault().register(this);
    }

    /** Records the location that triggered a geofence transition (GeofenceService posts the event). */
    @Subscribe
    public void onGeofencingEvent(GeofencingEvent event) {
        record(event.getTriggeringLocation());
    }

    /** Starts tracking: each update from the platform's LocationManager is recorded. */
    public void startOnSchedule() {
        try {
            // Asks for fixes about once a second with no distance threshold; callbacks arrive on
            // the main looper, so record runs on the UI thread for these updates.
            getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
            TSLog.logger.info(TSLog.ok("Tracking started on schedule"));
        } catch (SecurityException e) {
            // Without location permission the platform throws SecurityException; it is only
            // logged, so the caller gets no exception and no listener is registered.
            TSLog.logger.error(TSLog.error("No location permission: " + e.getMessage()), e);
        }
    }

    /** Stops the tracking that startOnSchedule started. */
    public void stopOnSchedule() {
        // Drops the registration that startOnSchedule made for this listener; if none was made,
        // removeUpdates does nothing and the message is still logged.
        getLocationManager().removeUpdates(this);
        TSLog.logger.info(TSLog.ok("Tracking stopped on schedule"));
    }

    @Override
    public void onLocationChanged(Location location) {
        record(location);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized because geofence events and location updates can arrive on different threads;
     * this guards the lazy creation so that only one dao is ever opened.
     */
    private synchronized void record(Location location) {
        if (dao == null) {
            dao = new SqliteLocationDao(context);
        }
        // Each call builds a new TSLocation, so every stored record gets a fresh random uuid and a
        // timestamp taken from the Location's own time.
        dao.persist(new TSLocation(location));
    }
}
