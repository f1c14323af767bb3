/*
 * One callback with no arguments, registered through PridaNix.setExitNotifier as the demo screen
 * does.
 */
package com.pridanix.callback;

/**
 * Called once the exit dialog's confirm has been reported, implemented by the game.
 */
public interface ExitNotifier {
    void onSuccess();
}
