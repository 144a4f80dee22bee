/*
 * Exceptions for panel replies, built from an exit code, an HTTP-like status and an optional
 * message. fromCode() picks the subclass and describe() builds the text from the same code table.
 */
package de.quadato.common.p2p.xmpp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;

public class PanelException extends Exception {
    private static final long serialVersionUID = 1340092695177090714L;
    public static final String HTTP_STATUS_CODE = "HTTP status code";

    private final int code;
    private final int http;

    @NonNull
    public static PanelException fromCode(@Nullable String message, int code, int http) {
        switch (code) {
            case -1002:
            case -1001:
            case 0:
                switch (http) {
                    case 1002:
                        return new TokenExpiredException();
                    case 1001:
                        return new InvalidTokenException();
                    case 0:
                        return new TimeoutException();
                    default:
                        return new HttpException(http);
                }
            case -2:
                return new InvalidCommandException(message, http);
            default:
                if (message == null) {
                    return new UnknownPanelException();
                } else {
                    return new PanelException(message);
                }
        }
    }

    @NonNull
    public static String describe(@Nullable String message, int code, int http) {
        // A real message wins. Null, or the HTTP_STATUS_CODE marker itself, falls through to the
        // code table, which is how subclasses that pass the marker get generated text. Example:
        // describe(null, -1001, 1001) returns "{WEB_ERR_FORBIDDEN}".
        if (message != null && !HTTP_STATUS_CODE.equals(message)) {
            return message;
        }
        switch (code) {
            case -1002:
            case -1001:
            case 0:
                switch (http) {
                    case 1002:
                        return "{WEB_ERR_AUTH_EXPIRED}";
                    case 1001:
                        return "{WEB_ERR_FORBIDDEN}";
                    case 0:
                        return "Timeout";
                    default:
                        return HTTP_STATUS_CODE + ": " + http;
                }
            case -2:
                return MiscUtil.GetValueOrDefault(message, "Unknown exception");
            default:
                return "Unknown exitcode";
        }
    }

    /**
     * Code 0 and http 0 give the text "Timeout".
     */
    public PanelException() {
        this(0, 0);
    }

    /**
     * A null message reads "Timeout" and stores code 0. A non-null message is kept as the text and
     * stores code -1.
     */
    public PanelException(String message) {
        super(message == null ? describe(null, 0, 0) : describe(message, 0, 0));
        this.code = message == null ? 0 : -1;
        this.http = 0;
    }

    public PanelException(String message, int http) {
        super(describe(message, 0, http));
        this.code = http;
        this.http = 0;
    }

    public PanelException(String message, int code, int http) {
        super(describe(message, code, http));
        this.code = http;
        this.http = 0;
    }

    /**
     * Keeps code and http exactly as given.
     */
    public PanelException(int code, int http) {
        super(describe(null, code, http));
        this.code = code;
        this.http = http;
    }

    public static PanelException unknown() {
        return new UnknownPanelException();
    }

    public final int getCode() {
        return code;
    }
}
