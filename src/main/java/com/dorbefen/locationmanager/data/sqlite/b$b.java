package com.dorbefen.locationmanager.data.sqlite;

/**
 * The decoder that GeofenceStore names b$b: the same as StringDecryptor, whose all it inherits.
 */
public class b$b extends StringDecryptor {
}
