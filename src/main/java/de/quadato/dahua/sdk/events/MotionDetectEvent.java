/*
 * Immutable pair of channel number and on/off state for motion detection, built either from a
 * NetSDK motion record or from plain values.
 */
package de.quadato.dahua.sdk.events;

import com.company.NetSDK.ALARM_MOTIONDETECT_INFO;

public final class MotionDetectEvent {
    public static final int Id = 8591;
	public final boolean value;
	public final int channel;

	public MotionDetectEvent(final boolean value) {
		channel = 0;
		this.value = value;
	}

	public MotionDetectEvent(final int channel, final boolean value) {
		this.channel = channel;
		this.value = value;
	}

	/**
	 * Reads nEventAction rather than nAction; value is true only when it equals 1.
	 */
	public MotionDetectEvent(ALARM_MOTIONDETECT_INFO ex) {
		channel = ex.nChannelID;
		value = ex.nEventAction == 1;
	}

	public int getChannel() {
		return channel;
	}

	public boolean getValue() {
		return value;
	}
}
