/*
 * An IOException with a fixed message, so existing I/O throws clauses can carry authentication
 * failures.
 */
package de.quadato.common.types.exceptions;

import java.io.IOException;

public class AuthenticationException extends IOException {
    private static final long serialVersionUID = 1L;

    public AuthenticationException() {
        super("Problems authenticating");
    }
}
