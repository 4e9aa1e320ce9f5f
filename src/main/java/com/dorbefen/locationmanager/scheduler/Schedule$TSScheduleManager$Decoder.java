/*
 * Only scheduler-package code can reach decode, which returns the string passed in, null included.
 */
package com.dorbefen.locationmanager.scheduler;

/**
 * Placeholder for a string decoder that this build lacks: it decodes nothing and
 * hands back its argument as it came.
 */
public class Schedule$TSScheduleManager$Decoder {
    static final String decode(String encoded) {
        return encoded;
    }
}
