/*
 * Keeps a first-start flag in StoreUtils' preferences.
 */
package com.lanmera.sdk.sdk.utils;

import android.content.Context;

public class GUtils {

    /**
     * True on the app's first start only: the first call stores that the app has started.
     */
    public static boolean isFirstStart(Context context) {
        if (StoreUtils.getInt(context, "FIRST_START", 0) != 0) {
            return false;
        }
        // apply updates the in-memory value at once, so a second call returns false straight away.
        StoreUtils.putInt(context, "FIRST_START", 1);
        return true;
    }
}
