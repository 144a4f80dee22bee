/*
 * Stand-in for com.samsung.android.sdk.pass.SpassInvalidStateException (Samsung Pass SDK), which
 * can't be had here: a fingerprint request made in a state that does not allow it.
 */
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {
    public static final int STATUS_OPERATION_DENIED = 1;

    private final int type;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
