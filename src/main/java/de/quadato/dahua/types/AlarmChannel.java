/*
 * Identifies an alarm slot by channel number and carries a name that toString returns. Comparison,
 * equality and hashing all use the channel alone, so two slots with the same channel but different
 * names sort together and count as equal in sets and maps.
 */
package de.quadato.dahua.types;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.R;

import java.util.Comparator;
import java.util.Objects;

public class AlarmChannel {

	public static final Comparator<AlarmChannel> comparator = AlarmChannel::compareByChannel;

	public final int channel;
	public final String name;

	/**
	 * Placeholder with channel -1 and an empty name; it skips the generated label.
	 */
	public AlarmChannel() {
		channel = -1;
		name = "";
	}

	public AlarmChannel(final int channel) {
		this(channel, null);
	}

	public AlarmChannel(final int channel, final String name) {
		this.channel = channel;
		// The fallback passed to MiscUtil.GetValueOrDefault is the alarm_slot_ string followed by
		// the 1-based number, so channel 2 gets suffix 3. The fallback is built even when a name
		// is supplied.
		this.name = MiscUtil.GetValueOrDefault(name, Strings.Get(R.string.alarm_slot_) + (channel + 1));
	}

	public static Comparator<AlarmChannel> GetComparator() {
		return AlarmChannel.comparator;
	}

	public static int compareByChannel(final AlarmChannel a, final AlarmChannel b) {
		// A null argument throws NullPointerException when its channel field is read.
		return Comparators.IntegerComparator.compare(a.channel, b.channel);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof final AlarmChannel other)
			return channel == other.channel;
		else
			return false;
	}

	public int getChannel() {
		return channel;
	}

	@Override
	public int hashCode() {
		return Objects.hash(channel);
	}

	@NonNull
	@Override
	public String toString() {
		return name;
	}
}
