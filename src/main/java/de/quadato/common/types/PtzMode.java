/*
 * Lists the movement directions, stop, an idle value, and zoom in or out.
 */
package de.quadato.common.types;

public enum PtzMode {
    None,
    Stop,
    Up,
    Down,
    Left,
    Right,
    LeftUp,
    LeftDown,
    RightUp,
    RightDown,
    ZoomIn,
    ZoomOut
}
