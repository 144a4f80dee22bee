/*
 * Checked exception for SDP failures. Each constructor passes its message and cause to Exception
 * unchanged.
 */
package de.quadato.common.core.sdp;

public class SdpException extends Exception {

	private static final long serialVersionUID = -775641181266307996L;

	public SdpException(String message, Throwable cause) {
		super(message, cause);
	}

	public SdpException(String message) {
		super(message);

	}

	public SdpException(Throwable cause) {
		super(cause);
	}
}
