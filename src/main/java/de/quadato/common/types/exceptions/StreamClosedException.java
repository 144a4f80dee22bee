/*
 * Unchecked exception with the fixed message "Stream closed.".
 */
package de.quadato.common.types.exceptions;

@SuppressWarnings("serial")
public class StreamClosedException extends RuntimeException {
    public StreamClosedException() {
        super("Stream closed.");
    }
}
