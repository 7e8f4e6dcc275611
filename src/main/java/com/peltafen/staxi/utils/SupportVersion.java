/*
 * Static checks of the device API level against Lollipop (21) and Marshmallow (23).
 */
package com.peltafen.staxi.utils;

import android.os.Build;

public class SupportVersion {
    public static boolean lollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean marshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
