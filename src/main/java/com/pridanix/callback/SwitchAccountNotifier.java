package com.pridanix.callback;

/**
 * Registered by the game through PridaNix; the SDK calls no member of it.
 */
public interface SwitchAccountNotifier {
}
