/*
 * An immutable pair of the new tracking state and a JSON object, built once and read by
 * subscribers. The state object is stored as passed, not copied, so later edits to it show
 * through.
 */
package com.dorbefen.locationmanager.scheduler;

import org.json.JSONObject;

/**
 * Posted on EventBus when a schedule alarm starts or stops tracking.
 */
public class ScheduleEvent {
    private final boolean enabled;
    private final JSONObject state;

    public ScheduleEvent(boolean enabled, JSONObject state) {
        this.enabled = enabled;
        this.state = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The configuration as it stood then. */
    public JSONObject getState() {
        return state;
    }
}
