package de.quadato.common.core.xmpp;

import androidx.annotation.NonNull;

import org.jivesoftware.smack.packet.Message;

/**
 * Sees outgoing chat messages with a body sent from the bound full jid.
 */
public interface OutgoingMessageProcessor {

	/**
	 * Process outgoing message as interceptor.
	 *
	 * @param message outgoing message instance to process
	 */
	void processOutgoingMessage(@NonNull Message message);
}
