/*
 * Static int and long get and put helpers over the private preferences file "xa_sdk", which every
 * caller shares by key name.
 */
package com.lanmera.sdk.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, kept in one SharedPreferences file.
 */
public class StoreUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xa_sdk", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored with another type, such as a long read through getInt,
        // throws ClassCastException.
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply changes the in-memory value immediately and writes to disk in the background, so a
        // get right after a put already sees the value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putlong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
