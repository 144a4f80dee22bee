/*
 * Identifies a channel by its channel number and the XMPP profile it belongs to, and lets keys be
 * compared.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.profile.XmppProfile;

public interface ChannelKey extends EqualityComparator<ChannelKey> {
	int getChannel();
	@NonNull XmppProfile getProfile();
}
