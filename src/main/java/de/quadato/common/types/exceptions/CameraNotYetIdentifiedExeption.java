/*
 * Checked exception whose message embeds the camera position passed to the constructor.
 */
package de.quadato.common.types.exceptions;

public class CameraNotYetIdentifiedExeption extends Exception {

    public CameraNotYetIdentifiedExeption(int cameraId){
        super("The camera at position " + cameraId + " has not been recognized, yet.");
    }
}
