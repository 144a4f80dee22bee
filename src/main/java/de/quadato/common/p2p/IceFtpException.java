/*
 * IceException for file transfer; the Exception constructor reuses the cause's message.
 */
package de.quadato.common.p2p;

public class IceFtpException  extends IceException {

    public IceFtpException(String message) {
        super(message);
    }

    public IceFtpException(Exception e) {
        super(e.getMessage(), e);
    }
}
