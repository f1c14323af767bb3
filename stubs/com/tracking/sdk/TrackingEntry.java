package com.tracking.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tracking.Util.CustomCallback;

/**
 * Stand-in for the attribution and analytics SDK, which no registry serves: each call only logs
 * what the game SDK reported, and the custom event with a callback answers success at once.
 */
public class TrackingEntry {
    private static final String TAG = "TrackingEntry";
    private static final TrackingEntry INSTANCE = new TrackingEntry();

    /** The sub-package channel that the real SDK reads from the package. */
    public String subPackageChannel = "default";
    /** How the game was loaded; the real SDK reads it from the package. */
    public String loadType = "native";

    public static TrackingEntry getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode) {
        Log.i(TAG, "init " + productCode);
    }

    public String getSubPackageChannel(Context context) {
        return subPackageChannel;
    }

    public String getLoadType(Context context) {
        return loadType;
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public void regist(Activity activity, String uid) {
        Log.i(TAG, "regist " + uid);
    }

    public void login(Activity activity, String uid) {
        Log.i(TAG, "login " + uid);
    }

    public void createRole(Activity activity, String uid, String json) {
        Log.i(TAG, "createRole " + uid + " " + json);
    }

    public void customEvent(Context context, String uid, String event, String json) {
        Log.i(TAG, "customEvent " + uid + " " + event + " " + json);
    }

    public void customEvent(Context context, String uid, String event, String json, CustomCallback callback) {
        Log.i(TAG, "customEvent " + uid + " " + event + " " + json);
        callback.onSuccess(1, json);
    }

    public void charge(Activity activity, String uid, String orderNum, String amountYuan) {
        Log.i(TAG, "charge " + uid + " " + orderNum + " " + amountYuan);
    }
}
