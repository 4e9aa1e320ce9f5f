package com.dorbefen.locationmanager.data.sqlite;

/**
 * The decoder that GeofenceStore names c$c: the same as StringCache, whose persist it inherits.
 */
public class c$c extends StringCache {
}
