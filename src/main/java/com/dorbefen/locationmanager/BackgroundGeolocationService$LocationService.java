/*
 * Holds one static method, callable only inside this package, which returns the string it is
 * given, null included.
 */
package com.dorbefen.locationmanager;

/**
 * Placeholder for a string decoder that this build lacks: it decodes nothing and
 * hands back its argument as it came.
 */
public class BackgroundGeolocationService$LocationService {
    static final String decodeText(String encoded) {
        return encoded;
    }
}
