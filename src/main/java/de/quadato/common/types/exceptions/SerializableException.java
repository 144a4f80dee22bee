/*
 * Checked NotSerializableException that passes its message straight to the superclass.
 */
package de.quadato.common.types.exceptions;

import java.io.NotSerializableException;

@SuppressWarnings("serial")
public final class SerializableException extends NotSerializableException {
    public SerializableException(String s) {
        super(s);
    }
}
