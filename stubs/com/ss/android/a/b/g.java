package com.ss.android.a.b;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad-attribution SDK's config builder, which no registry serves: it keeps what
 * it is given and logs it.
 */
public class g {
    private static final String TAG = "g";
    private String appName;
    private String channel;
    private int aid;

    public static g create(Context context) {
        return new g();
    }

    public g setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public g setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public g setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public g createTeaConfig() {
        Log.i(TAG, "createTeaConfig " + appName + " " + channel + " " + aid);
        return this;
    }

    @Override
    public String toString() {
        return "appName=" + appName + ",channel=" + channel + ",aid=" + aid;
    }
}
