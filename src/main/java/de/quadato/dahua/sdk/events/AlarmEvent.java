/*
 * Immutable pair of channel number and on/off state for one alarm, built either from a NetSDK
 * alarm record or from plain values.
 */
package de.quadato.dahua.sdk.events;

import com.company.NetSDK.ALARM_ALARM_INFO_EX2;

public final class AlarmEvent {
    public static final int Id = 8565;

	public final boolean value;

	public final int channel;

	/**
	 * value is true only when nAction equals 1, and every other action code yields false.
	 */
	public AlarmEvent(final ALARM_ALARM_INFO_EX2 ex) {
		channel = ex.nChannelID;
		value = ex.nAction == 1;
	}

	public AlarmEvent(final boolean value) {
		channel = 0;
		this.value = value;
	}

	public AlarmEvent(final int channel, final boolean value) {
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
