/*
 * Unchecked exception carrying only a caller-supplied message.
 */
package de.quadato.common.types.exceptions;

@SuppressWarnings("serial")
public class OverflowException extends RuntimeException {
    public OverflowException(String message) {
        super(message);
    }
}
