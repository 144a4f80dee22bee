/*
 * Unchecked error with a fixed message, signalling use of an object after disposal.
 */
package de.quadato.common.types.exceptions;

@SuppressWarnings("serial")
public final class AlreadyDisposedException extends RuntimeException {
    public AlreadyDisposedException() {
        super("Object is disposed.");
    }
}
