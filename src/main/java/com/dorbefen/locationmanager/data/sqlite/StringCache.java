/*
 * persist is package-private, so it is reachable from data.sqlite classes and is inherited by c$c.
 */
package com.dorbefen.locationmanager.data.sqlite;

/**
 * Placeholder for a string decoder that this build lacks: it decodes nothing and
 * hands back its argument as it came.
 */
public class StringCache {
    static final String persist(String encoded) {
        return encoded;
    }
}
