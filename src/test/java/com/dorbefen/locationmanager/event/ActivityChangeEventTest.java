/*
 * Checks the activity names that ActivityChangeEvent reports for DetectedActivity types, including
 * a type value that has no name.
 */
package com.dorbefen.locationmanager.event;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityChangeEventTest {
    private static String nameOf(int type) {
        // 75 is the confidence given to DetectedActivity; only the type affects the name.
        return new ActivityChangeEvent(new DetectedActivity(type, 75)).getActivityName();
    }

    @Test
    public void namesDetectedActivities() {
        assertEquals("walking", nameOf(DetectedActivity.WALKING));
        assertEquals("in_vehicle", nameOf(DetectedActivity.IN_VEHICLE));
        assertEquals("still", nameOf(DetectedActivity.STILL));
    }

    @Test
    public void namesAnUnknownTypeUnknown() {
        // 42 is not a DetectedActivity type, so the fallback name applies.
        assertEquals("unknown", nameOf(42));
    }
}
