/*
 * Success gives a result text; failure gives a message and a trace.
 */
package com.pridanix.callback;

/**
 * Init outcome, implemented by the game.
 */
public interface InitNotifier {
    void onSuccess(String result);

    void onFailed(String msg, String trace);
}
