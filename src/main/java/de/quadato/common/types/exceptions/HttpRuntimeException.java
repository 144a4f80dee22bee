/*
 * Unchecked holder for an HTTP status code. The code itself is not exposed, only the test for 401.
 */
package de.quadato.common.types.exceptions;

@SuppressWarnings("serial")
public class HttpRuntimeException  extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private int code;

    public HttpRuntimeException(int code) {
        this.code = code;
    }

    public boolean is401Unauthorized() {
        return code == 401 ? true : false;
    }
}
