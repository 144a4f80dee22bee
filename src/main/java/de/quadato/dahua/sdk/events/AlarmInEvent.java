/*
 * Immutable pair of channel number and on/off state for an alarm input, built either from a NetSDK
 * input-signal record or from plain values.
 */
package de.quadato.dahua.sdk.events;

import com.company.NetSDK.ALARM_INPUT_SOURCE_SIGNAL_INFO;

public final class AlarmInEvent {
    public static final int Id = 12675;

	public final boolean value;

	public final int channel;

	public AlarmInEvent(final boolean value) {
		channel = 0;
		this.value = value;
	}

	public AlarmInEvent(final int channel, final boolean value) {
		this.channel = channel;
		this.value = value;
	}

	/**
	 * value is true only when nAction equals 1, and any other action code yields false.
	 */
	public AlarmInEvent(final ALARM_INPUT_SOURCE_SIGNAL_INFO ex) {
		channel = ex.nChannelID;
		value = ex.nAction == 1;
	}

	public int getChannel() {
		return channel;
	}

	public boolean getValue() {
		return value;
	}
}
