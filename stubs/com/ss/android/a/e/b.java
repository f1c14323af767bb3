package com.ss.android.a.e;

import android.util.Log;

/**
 * Stand-in for the ad-attribution SDK's event class, which no registry serves: it only logs.
 */
public class b {
    public static void setRegister(String method, boolean success) {
        Log.i("b", "setRegister " + method + " " + success);
    }
}
