package com.tracking.Util;

/**
 * Stand-in for the attribution SDK's answer to a custom event.
 */
public interface CustomCallback {
    void onSuccess(int code, String data);

    void onError(int code, String message);
}
