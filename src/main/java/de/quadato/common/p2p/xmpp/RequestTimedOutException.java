/*
 * Reports a timed-out request with the fixed message "Request timed out.", plus an optional
 * numeric code or cause. create() sets the code. wrap() keeps a non-null cause and leaves the code
 * at 0, and wrap(null) gives neither a cause nor a code.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;

public final class RequestTimedOutException extends Exception {
    private static final long serialVersionUID = 8800926177090660714L;

    private final int code;

    private RequestTimedOutException() {
        super("Request timed out.");
        this.code = 0;
    }

    public RequestTimedOutException(int code) {
        super("Request timed out.");
        this.code = code;
    }

    public RequestTimedOutException(@NonNull Exception exception) {
        super("Request timed out.", exception);
        this.code = 0;
    }

    public static RequestTimedOutException create(int code) {
        return new RequestTimedOutException(code);
    }

    public static RequestTimedOutException wrap(Exception exception) {
        return exception == null ? new RequestTimedOutException() : new RequestTimedOutException(exception);
    }

    public int getCode() {
        return code;
    }

}
