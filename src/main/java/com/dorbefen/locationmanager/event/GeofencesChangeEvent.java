/*
 * Carries the geofences that were activated, as TSGeofence objects, and the identifiers of those
 * that were deactivated. toJson writes both lists as arrays, keyed by strings produced at run time
 * from getError output passed through ActivityChangeEvent$GeofencesChangeEvent.toJson.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofencesChangeEvent {
    private List<TSGeofence> activatedGeofences;
    private List<String> deactivatedGeofences;

    public GeofencesChangeEvent() {
        activatedGeofences = new ArrayList<>();
        deactivatedGeofences = new ArrayList<>();
    }

    public GeofencesChangeEvent(List<TSGeofence> activatedGeofences, List<String> deactivatedGeofences) {
        // The lists are stored as given, so later changes by the caller appear in toJson. A null
        // list makes toJson throw NullPointerException, which the JSONException handler does not
        // catch.
        this.activatedGeofences = activatedGeofences;
        this.deactivatedGeofences = deactivatedGeofences;
    }

    public List<TSGeofence> getActivatedGeofences() {
        return activatedGeofences;
    }

    public List<String> getDeactivatedGeofences() {
        return deactivatedGeofences;
    }

    public JSONObject toJson() {
        JSONArray activating = new JSONArray();
        JSONArray deactivating = new JSONArray();
        JSONObject json = new JSONObject();
        
        try {
            for (String identifier : deactivatedGeofences) {
                deactivating.put(identifier);
            }
            // Deactivated entries stay plain strings, while each activated geofence is expanded
            // through its own toJson.
            for (TSGeofence tsGeofence : activatedGeofences) {
                activating.put(tsGeofence.toJson());
            }

            json.put(ActivityChangeEvent$GeofencesChangeEvent.toJson(GeofencesChangeEvent$LocationErrorEvent.getError("")), activating);
            json.put(ActivityChangeEvent$GeofencesChangeEvent.toJson(GeofencesChangeEvent$LocationErrorEvent.getError("")), deactivating);
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        return json;
    }
}
