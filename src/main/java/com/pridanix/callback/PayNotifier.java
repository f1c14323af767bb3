/*
 * Success names both the SDK's and the game's order plus the extras; failure names the game's
 * order.
 */
package com.pridanix.callback;

/**
 * Payment outcome, implemented by the game.
 */
public interface PayNotifier {
    void onSuccess(String sdkOrder, String cpOrder, String extras);

    void onFailed(String cpOrder, String msg, String trace);
}
