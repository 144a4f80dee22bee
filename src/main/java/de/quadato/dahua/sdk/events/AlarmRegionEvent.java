/*
 * Immutable pair of channel number and on/off state, marked by the constant Id; the one-argument
 * constructor puts the event on channel 0.
 */
package de.quadato.dahua.sdk.events;

public final class AlarmRegionEvent {
    public static final int Id = 8585;
	public final boolean value;

	public final int channel;

	public AlarmRegionEvent(final boolean value) {
		channel = 0;
		this.value = value;
	}

	public AlarmRegionEvent(final int channel, final boolean value) {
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
