/*
 * Describes a circular geofence: its centre, its radius, which transitions to report, a loitering
 * delay, and optional JSON extras. Builder collects values through chained setters. build
 * validates them, throwing TSGeofence.Exception for a missing identifier, a radius that is not
 * positive, or extras that do not parse as a JSON object. The built object's fields are final, and
 * toJson renders them under fixed key names, nesting the extras only when they are present.
 */
package com.dorbefen.locationmanager.geofence;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular region to watch, with what to report about it.
 */
public class TSGeofence {
    /** Thrown by Builder.build() for a geofence it can't make. */
    public static class Exception extends java.lang.Exception {
        /**
         * Inside TSGeofence the simple name Exception means this class, which is why the
         * superclass is spelled java.lang.Exception. It is a checked exception, so callers of
         * build must catch or declare it.
         */
        public Exception(String message) {
            super(message);
        }
    }

    /**
     * Fields start at Java defaults: radius 0 (which build rejects), latitude and longitude 0,
     * every notify flag false, loiteringDelay 0 and extras null. Each setter overwrites its field
     * and returns this, so the last value set wins, and one Builder can be built again after
     * further changes.
     */
    public static class Builder {
        private String identifier;
        private float radius;
        private double latitude;
        private double longitude;
        private boolean notifyOnEntry;
        private boolean notifyOnExit;
        private boolean notifyOnDwell;
        private int loiteringDelay;
        /**
         * Kept as text and parsed only in build, so malformed JSON is reported there rather than
         * in setExtras.
         */
        private String extras;

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * No range check here or in build: any latitude or longitude passes as given.
         */
        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setNotifyOnEntry(boolean notifyOnEntry) {
            this.notifyOnEntry = notifyOnEntry;
            return this;
        }

        public Builder setNotifyOnExit(boolean notifyOnExit) {
            this.notifyOnExit = notifyOnExit;
            return this;
        }

        public Builder setNotifyOnDwell(boolean notifyOnDwell) {
            this.notifyOnDwell = notifyOnDwell;
            return this;
        }

        /**
         * Stored as given, negative values included; build does not check it.
         */
        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        /** The extras as JSON text; null for none. */
        public Builder setExtras(String extras) {
            this.extras = extras;
            return this;
        }

        public TSGeofence build() throws TSGeofence.Exception {
            // Null and empty identifiers are both refused; a string of spaces passes.
            if (identifier == null || identifier.isEmpty()) {
                throw new TSGeofence.Exception("A geofence needs an identifier");
            }
            // Written as !(radius > 0) so that NaN, for which every comparison is false, is
            // refused along with 0 and negatives; for example 150 passes while 0 or -5 throws.
            if (!(radius > 0)) {
                throw new TSGeofence.Exception("Geofence " + identifier + " needs a positive radius, not " + radius);
            }
            // Stays null when no extras were set, which getExtras and toJson treat as none.
            JSONObject extrasJson = null;
            if (extras != null) {
                try {
                    // The JSONObject(String) constructor throws for text that is not an object,
                    // for example "not json", or "[1]", which is an array.
                    extrasJson = new JSONObject(extras);
                } catch (JSONException e) {
                    // Rewrapping the parse failure as TSGeofence.Exception, with the identifier in
                    // the message, means callers handle a single exception type.
                    throw new TSGeofence.Exception("Geofence " + identifier + " has extras that are not a JSON object: " + e.getMessage());
                }
            }
            // The parsed extras are passed in separately because the Builder holds only their
            // text.
            return new TSGeofence(this, extrasJson);
        }
    }

    private final String identifier;
    private final float radius;
    private final double latitude;
    private final double longitude;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject extras;

    /**
     * Each builder field is copied once, so later changes to the builder do not reach this object.
     */
    private TSGeofence(Builder builder, JSONObject extras) {
        identifier = builder.identifier;
        radius = builder.radius;
        latitude = builder.latitude;
        longitude = builder.longitude;
        notifyOnEntry = builder.notifyOnEntry;
        notifyOnExit = builder.notifyOnExit;
        notifyOnDwell = builder.notifyOnDwell;
        loiteringDelay = builder.loiteringDelay;
        this.extras = extras;
    }

    public String getIdentifier() {
        return identifier;
    }

    public float getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean getNotifyOnEntry() {
        return notifyOnEntry;
    }

    public boolean getNotifyOnExit() {
        return notifyOnExit;
    }

    public boolean getNotifyOnDwell() {
        return notifyOnDwell;
    }

    public int getLoiteringDelay() {
        return loiteringDelay;
    }

    /** The extras; null for none. */
    public JSONObject getExtras() {
        // The same JSONObject is returned on each call, not a copy, so changes made through it
        // also show up in toJson.
        return extras;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
            // put widens the float radius to a double, so 150f renders as 150.0, while a value
            // such as 0.1f renders with its float rounding, 0.10000000149011612.
            json.put("radius", radius);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("notifyOnEntry", notifyOnEntry);
            json.put("notifyOnExit", notifyOnExit);
            json.put("notifyOnDwell", notifyOnDwell);
            json.put("loiteringDelay", loiteringDelay);
            // When extras are absent the key is left out rather than set to null, so readers must
            // use has or opt to read it.
            if (extras != null) {
                json.put("extras", extras);
            }
        } catch (JSONException e) {
            // The keys are fixed and put(String, double) throws only for non-finite values, so
            // only a NaN or infinite coordinate, or an infinite radius, lands here. The partly
            // built object is still returned.
            TSLog.logger.error(TSLog.error(e.getMessage()));
        }
        return json;
    }
}
