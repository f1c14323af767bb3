package com.ss.android.a.b;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad-attribution SDK's entry class, which no registry serves: each call only
 * logs its arguments.
 */
public class d {
    private static final String TAG = "d";

    public static void init(Object config) {
        Log.i(TAG, "init " + config);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context);
    }
}
