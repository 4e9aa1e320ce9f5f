/*
 * Handles geofence transition intents on the IntentService worker thread. It turns the intent into
 * a GeofencingEvent and logs a warning and stops if the event carries an error. Otherwise it logs
 * a header naming the transition, with one row per triggering geofence id, and tags the triggering
 * location's extras with decoded keys, a battery fraction and a charging flag. It then posts the
 * event on the default EventBus. Every string literal is first passed through
 * TSGeofenceStrings.decode and then through GeofenceServiceStrings.setExtras, and both seed their
 * key stream from a frame of the current call stack.
 */
package com.dorbefen.locationmanager.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.logger.TSLog;

import org.greenrobot.eventbus.EventBus;

public class GeofenceService extends IntentService {
    private static final String serviceTag = GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode(""));

    public GeofenceService() {
        // IntentService uses this name for its worker thread. Decoding it here builds both string
        // classes' tables on first use.
        super(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")));
    }

    /**
     * Runs on the single worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Called before the error check, so it runs for every delivered intent, including ones
        // that carry an error.
        BackgroundGeolocation.getInstance(this, intent);

        if (geofencingEvent.hasError()) {
            String errorMessage = TSLog.warn(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode(""))
                    + geofencingEvent.getErrorCode());
            TSLog.logger.warn(errorMessage);
            return;
        }

        // Determine transition type
        String transitionType = GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode(""));
        // A transition code other than the three listed keeps the default label assigned just
        // above.
        switch (geofencingEvent.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:    transitionType = GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")); break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:    transitionType = GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode(""));  break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:    transitionType = GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode(""));  break;
            default:
                // Do nothing
        }
        StringBuffer logMessage = new StringBuffer();
        logMessage.append(TSLog.header(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")) + transitionType));
        // Each triggering geofence adds one boxed row holding its request id.
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            logMessage.append(TSLog.boxRow(geofence.getRequestId()));
        }
        logMessage.append(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")));
        TSLog.logger.info(logMessage.toString());

        Location location = geofencingEvent.getTriggeringLocation();
        Bundle extras = location.getExtras();
        // A location without extras gets a new Bundle so the puts below have a target; setExtras
        // attaches it further down.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")),
                GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")));

        // A null receiver only reads the current sticky broadcast for the filter and registers
        // nothing; a null result skips all three battery fields.
        Intent stickyIntent  = registerReceiver(null, new IntentFilter(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode(""))));
        if (stickyIntent != null) {
            int level = stickyIntent.getIntExtra(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")), -1);
            int scale = stickyIntent.getIntExtra(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")), -1);
            // This is float division: level 45 and scale 100 give 0.45. Missing extras default to
            // -1, so both missing gives 1.0, and a scale of 0 yields infinity or NaN rather than
            // an exception.
            float batteryLevel = (float) level / scale;

            extras.putFloat(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")), batteryLevel);

            int batteryStatus = stickyIntent.getIntExtra(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")), -1);
            // Only the charging and full statuses count as charging, so a missing status of -1
            // gives false.
            boolean isCharging = (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL);
            extras.putBoolean(GeofenceServiceStrings.setExtras(TSGeofenceStrings.decode("")), isCharging);
        }

        // Reattaches the bundle, which matters when a new one was created above.
        location.setExtras(extras);

        // Post the event for enter, exit and dwell transitions
        switch (geofencingEvent.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_EXIT:
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                // Subscribers receive the whole GeofencingEvent. The fall-through into default
                // does nothing.
                EventBus.getDefault().post(geofencingEvent);
            default:
                // Do nothing
        }
    }
}
