/*
 * Modelled as a CancellationException, so it is unchecked and any code catching cancellation also
 * catches it.
 */
package de.quadato.common.types.exceptions;

import java.util.concurrent.CancellationException;

@SuppressWarnings("serial")
public final class ConnectionException extends CancellationException {
    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }

}
