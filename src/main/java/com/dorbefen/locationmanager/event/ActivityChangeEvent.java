/*
 * Wraps one activity reading from Google Play services and turns it into a readable type name or a
 * two-field JSON object. The name comes from ActivityTypeNames, and both JSON keys come from
 * StringHelper.transform.
 */
package com.dorbefen.locationmanager.event;

import com.google.android.gms.location.DetectedActivity;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.ActivityTypeNames;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangeEvent {
    private DetectedActivity mActivity;

    public ActivityChangeEvent(DetectedActivity activity) {
        mActivity = activity;
    }

    public String getActivityName() {
        return ActivityTypeNames.getName(mActivity.getType());
    }

    public DetectedActivity getDetectedActivity() {
        return mActivity;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // The first field holds the type name and the second holds the confidence. If either
            // put throws, the error is logged and the object is returned with whatever was added
            // before it.
            json.put(StringHelper.transform(EncodedStrings.get("")), ActivityTypeNames.getName(mActivity.getType()));
            json.put(StringHelper.transform(EncodedStrings.get("")), mActivity.getConfidence());
        } catch (JSONException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            e.printStackTrace();
        }
        return json;
    }
}
