/*
 * Immutable pair of channel number and on/off state, marked by the constant Id; the one-argument
 * constructor uses channel 0.
 */
package de.quadato.dahua.sdk.events;

public final class VideoLossEvent {
    public static final int Id = 8451;

	public final int channel;

	public final boolean value;

	public VideoLossEvent(final boolean value) {
		channel = 0;
		this.value = value;
	}

	public VideoLossEvent(final int channel, final boolean value) {
		this.channel = channel;
		this.value = value;
	}

	public int getChannel() {
		return channel;
	}

	public boolean getValue() {
		return value;
	}
}
