package de.quadato.common.core.xmpp;

import androidx.annotation.NonNull;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives chat messages with a body sent to the bound buddy.
 */
public interface IncomingMessageProcessor {

	/**
	 * Process an incoming message.
	 *
	 * @param message incoming message
	 */
	void processIncomingMessage(@NonNull Message message);
}
