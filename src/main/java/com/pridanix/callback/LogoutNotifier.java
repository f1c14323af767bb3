/*
 * A single no-argument callback, set through PridaNix.setLogoutNotifier.
 */
package com.pridanix.callback;

/**
 * Logout outcome, implemented by the game.
 */
public interface LogoutNotifier {
    void onSuccess();
}
