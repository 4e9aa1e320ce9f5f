/*
 * Maps DetectedActivity type constants to lower-case snake_case labels in one switch. Any other
 * value, including UNKNOWN and any constant not listed, gives "unknown".
 */
package com.dorbefen.locationmanager.util;

import com.google.android.gms.location.DetectedActivity;

/**
 * Names the activity types that Play services detects.
 */
public class ActivityTypeNames {
    public static String getName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE: return "in_vehicle";
            case DetectedActivity.ON_BICYCLE: return "on_bicycle";
            case DetectedActivity.ON_FOOT: return "on_foot";
            case DetectedActivity.WALKING: return "walking";
            case DetectedActivity.RUNNING: return "running";
            case DetectedActivity.STILL: return "still";
            case DetectedActivity.TILTING: return "tilting";
            default: return "unknown";
        }
    }
}
