/*
 * Holds a channel number and an XMPP profile as a key for a channel, and compares keys by channel,
 * host and user. The channel is stored as a shared AtomicInteger. So getChannel, equals, hashCode
 * and toString read its current value each time, not a value fixed at construction.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.ChannelKeyEquality;
import de.quadato.lupusec.DeepEqualityHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

class ChannelKeyImplementation implements ChannelKey {
	private final AtomicInteger channel;
	private final XmppProfile profile;
	
	/**
	 * A null profile is rejected. The channel counter is stored by reference, so a change made
	 * through that same AtomicInteger shows in this key.
	 */
	public ChannelKeyImplementation(XmppProfile profile, AtomicInteger channel) {
		if (profile == null) throw new IllegalArgumentException("p is null");
		this.channel = channel;
		this.profile = profile;
	}
	
	@NonNull
	@Override
	public String toString() {
		// The label comes from the connector registered for this key. With no connector it is
		// plain Channel; otherwise camera is checked before file transfer, and anything else
		// counts as a data channel.
		var c = IceConnectionManager.getConnector(this);
		var s = c == null ? "Channel" : (c.getIce().isCamera() ? "CameraChannel" : (c.getIce().isFileTransfer() ? "FtpChannel" : "DataChannel"));
		// A negative channel is marked with '*' and any other with '#'. For example, channel 3 on
		// a data connector gives DataChannel#3 followed by the profile name in parentheses.
		return s + (channel.get() < 0 ? '*' : '#') + channel + " (" + profile.getName() + ")";
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof ChannelKey other) {
			// Same channel, same host (ignoring case) and same user
			return getChannel() == other.getChannel()
					&& StringUtil.Equals(getProfile().getHost(), other.getProfile().getHost(), true)
					&& StringUtil.Equals(getProfile().getUser(), other.getProfile().getUser());
		}
		return false;
	}
	
	@Override
	public boolean equals(ChannelKey c1, ChannelKey c2) {
		// The two-argument comparison goes to ChannelKeyEquality instead of reusing
		// equals(Object).
		return ChannelKeyEquality.channelKeysEqual(c1, c2);
	}
	
	@Override
	public boolean deepEquals(Object o1, Object o2) {
		return DeepEqualityHelper.alwaysEqual(this, o1, o2);
	}
	
	@Override
	public int getChannel() {
		return channel.get();
	}
	
	@NonNull
	@Override
	public XmppProfile getProfile() {
		return profile;
	}
	
	@Override
	public int hashCode() {
		// Only the channel is hashed; equals compares host ignoring case and user by its own rules.
		return Objects.hash(getChannel());
	}
}
