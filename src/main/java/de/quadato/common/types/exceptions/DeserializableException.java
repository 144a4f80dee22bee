/*
 * NotSerializableException subtype carrying only a message, which makes it a checked IOException.
 */
package de.quadato.common.types.exceptions;

import java.io.NotSerializableException;

@SuppressWarnings("serial")
public final class DeserializableException extends NotSerializableException {
    public DeserializableException(String s) {
        super(s);
    }
}
