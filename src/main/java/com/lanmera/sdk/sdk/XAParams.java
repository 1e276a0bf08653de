/*
 * Reads the app's meta-data from a Bundle that may be null; a null bundle behaves as an empty one,
 * so every key is absent.
 */
package com.lanmera.sdk.sdk;

import android.os.Bundle;

/**
 * The application's meta-data. aapt stores a numeric-looking value as a number and true or false
 * as a boolean, so values are read back as text.
 */
public class XAParams {

    private final Bundle metaData;

    public XAParams(Bundle metaData) {
        this.metaData = metaData;
    }

    public boolean contains(String key) {
        return metaData != null && metaData.containsKey(key);
    }

    public String getString(String key) {
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true; a missing key reads as null, which parses to
        // false.
        return Boolean.parseBoolean(getString(key));
    }
}
