/*
 * Immutable pair of channel number and on/off state, marked by the constant Id; the one-argument
 * constructor uses channel 0.
 */
package de.quadato.dahua.sdk.events;

public final class TamperEvent {
    public static final int Id = 8452;

	public final int channel;

	public final boolean value;

	public TamperEvent(final boolean value) {
		channel = 0;
		this.value = value;
	}

	public TamperEvent(final int channel, final boolean value) {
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
