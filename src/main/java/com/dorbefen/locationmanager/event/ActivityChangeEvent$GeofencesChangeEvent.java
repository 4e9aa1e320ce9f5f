/*
 * Holds one package-private static method, reachable only within the event package, which returns
 * the string it receives untouched.
 */
package com.dorbefen.locationmanager.event;

/**
 * Placeholder for a string decoder that this build lacks: it decodes nothing and
 * hands back its argument as it came.
 */
public class ActivityChangeEvent$GeofencesChangeEvent {
    static final String toJson(String encoded) {
        return encoded;
    }
}
