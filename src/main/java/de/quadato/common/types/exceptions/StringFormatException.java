/*
 * Unchecked exception carrying only a caller-supplied message.
 */
package de.quadato.common.types.exceptions;

@SuppressWarnings("serial")
public final class StringFormatException extends RuntimeException {
    public StringFormatException(String message) {
        super(message);
    }
}
