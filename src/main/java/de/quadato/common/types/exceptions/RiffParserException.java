/*
 * Unchecked parser exception with empty, message-only and message-plus-cause constructors, so
 * underlying errors can be chained.
 */
package de.quadato.common.types.exceptions;

@SuppressWarnings("serial")
public class RiffParserException  extends RuntimeException {

    public RiffParserException() {
        super();
    }

    public RiffParserException(String message) {
        super(message);
    }

    public RiffParserException(String message, Exception ex) {
        super(message, ex);
    }
}
