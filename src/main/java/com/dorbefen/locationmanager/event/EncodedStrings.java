/*
 * Only classes in the event package can call get, which does nothing beyond returning its
 * argument.
 */
package com.dorbefen.locationmanager.event;

/**
 * Placeholder for a string decoder that this build lacks: it decodes nothing and
 * hands back its argument as it came.
 */
public class EncodedStrings {
    static final String get(String encoded) {
        return encoded;
    }
}
