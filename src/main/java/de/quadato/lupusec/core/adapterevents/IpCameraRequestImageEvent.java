/*
 * Serializable request for an image from the camera at the given index.
 */
package de.quadato.lupusec.core.adapterevents;

import java.io.Serializable;

public final class IpCameraRequestImageEvent implements Serializable {
    public final int index;

    public IpCameraRequestImageEvent(int index) {

        this.index = index;
    }
}
