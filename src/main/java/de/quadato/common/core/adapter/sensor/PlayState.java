/*
 * Playback state: playing, paused or stopped.
 */
package de.quadato.common.core.adapter.sensor;

public enum PlayState {
    Playing,
    Paused,
    Stopped
}
