package com.custom;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the customer-service SDK, which no registry serves: each call only logs its
 * arguments.
 */
public class CustomEntry {
    private static final String TAG = "CustomEntry";
    private static CustomEntry instance;

    public static synchronized CustomEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new CustomEntry();
        }
        return instance;
    }

    public void init(boolean enabled) {
        Log.i(TAG, "init " + enabled);
    }

    public void goToFAQ(Activity activity, String uid, String userName, String roleName, String game, int serverId,
                        int vipLevel, int roleLevel, String type, String extra) {
        Log.i(TAG, "goToFAQ " + uid + " " + userName + " " + roleName + " " + game + " " + serverId + " " + vipLevel
                + " " + roleLevel + " " + type + " " + extra);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
