package de.quadato.common.types.webclient;

/**
 * Called once a reboot is detected, with a time value in milliseconds.
 */
public interface OnRebootingListener {
//region INTERFACE

    void onRebootDetected(long millis);

//endregion
}
