/*
 * Unchecked exception for ICE failures, carrying a message and an optional cause.
 */
package de.quadato.common.p2p;

public class IceException extends RuntimeException {

    public IceException(String message) {
        super(message);
    }

    public IceException(String message, Exception ce) {
        super(message, ce);
    }
}
