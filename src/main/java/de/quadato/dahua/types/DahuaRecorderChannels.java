/*
 * Ordered list of recorder channel numbers, each with a visibility flag, always holding four or
 * more entries. Index-based methods address positions in the parallel indizes and visibility
 * arrays. Channel-based methods first look up the channel's position with CollectionsUtil.IndexOf.
 * getVisibleChannels caches its result in visibleChannels, and both setters clear that cache only
 * when a flag actually changes. toString and FromString share a comma-separated channel|visible
 * text form.
 */
package de.quadato.dahua.types;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import de.quadato.common.types.profile.settings.RecorderChannels;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DahuaRecorderChannels implements RecorderChannels {
	private static final long serialVersionUID = 33691690000012L;

	/**
	 * Copies any RecorderChannels position by position into a new DahuaRecorderChannels; the
	 * constructor rejects sources with fewer than four entries.
	 */
	@NonNull
	public static RecorderChannels Clone(final RecorderChannels value) {
		if (value == null)
			throw new IllegalArgumentException("value is null");
		final int count = value.size();
		final int[] number = new int[count];
		final boolean[] visible = new boolean[count];
		for (int i = 0; i < count; i++) {
			number[i] = value.get(i);
			visible[i] = value.isVisible(i);
		}
		return new DahuaRecorderChannels(number, visible);
	}

	@NonNull
	public static RecorderChannels Create(@IntRange(from = 4) final int maxChannels) {
		return new DahuaRecorderChannels(maxChannels);
	}

	@NonNull
	public static RecorderChannels Create(final int[] channels, final boolean[] visible) {
		return new DahuaRecorderChannels(channels, visible);
	}

	@NonNull
	public static RecorderChannels FromString(final String value) {
		if (value == null)
			throw new IllegalArgumentException("value is null");
		try {
			// For example, "0|true,1|false,2|true,3|true" gives channels 0 to 3 with only channel
			// 1 hidden. Boolean.parseBoolean turns any text other than true, in any case, into
			// false.
			final String[] items = StringUtil.Split(value, ",", true);
			final int[] channels = new int[items.length];
			final boolean[] visible = new boolean[items.length];
			for (int i = 0; i < items.length; i++) {
				final String[] nums = StringUtil.Split(items[i], "|");
				channels[i] = Integer.parseInt(nums[0]);
				visible[i] = Boolean.parseBoolean(nums[1]);
			}
			return new DahuaRecorderChannels(channels, visible);
		} catch (final Exception ex) {
			throw new IllegalArgumentException("value is not properly formatted", ex);
		}
	}

	private final boolean[] visibility;

	/**
	 * Channel number at each position; visibility[i] belongs to indizes[i].
	 */
	private final int[] indizes;

	/**
	 * cached result of {@link #getVisibleChannels()}, reset when a visibility changes
	 */
	public transient int[] visibleChannels;

	/**
	 * For example, maxChannels 4 gives channels 0, 1, 2, 3 in order, all visible.
	 */
	public DahuaRecorderChannels(@IntRange(from = 4) final int maxChannels) {
		if (maxChannels < 4)
			throw new IllegalArgumentException("count < 4");
		indizes = new int[maxChannels];
		visibility = new boolean[indizes.length];
		for (int i = 0; i < indizes.length; i++) {
			indizes[i] = i;
			visibility[i] = true;
		}
	}

	public DahuaRecorderChannels(final int[] channels, final boolean[] visible) {
		if (channels == null)
			throw new IllegalArgumentException("values is null");
		if (visible == null)
			throw new IllegalArgumentException("visibilities is null");
		if (channels.length < 4 || visible.length != channels.length)
			throw new IllegalArgumentException("invalid array-sizes");
		// Copies both arrays, so later changes to the caller's arrays do not reach this instance.
		indizes = new int[channels.length];
		visibility = new boolean[channels.length];
		System.arraycopy(channels, 0, indizes, 0, channels.length);
		System.arraycopy(visible, 0, visibility, 0, visible.length);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// Another DahuaRecorderChannels is compared array to array. Any other RecorderChannels
		// must match in size and in channel and visibility at every position.
		if (obj instanceof final DahuaRecorderChannels other)
			return Arrays.equals(indizes, other.indizes)
					&& Arrays.equals(visibility, other.visibility);
		else if (obj instanceof final RecorderChannels rc) {
			if (size() == rc.size()) {
				for (int i = 0; i < size(); i++) {
					if (get(i) != rc.get(i) || isVisible(i) != rc.isVisible(i))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int get(@IntRange(from = 0) final int index) {
		if (index >= 0 && index < indizes.length)
			return indizes[index];
		throw new IndexOutOfBoundsException("index");
	}

	@NonNull
	@Override
	public Object clone() {
		// The constructor copies the arrays, so the clone shares no state; the cached
		// visibleChannels is not carried over and is rebuilt on demand.
		return new DahuaRecorderChannels(indizes, visibility);
	}

	@IntRange(from = 0)
	public int indexOf(final int channel) {
		return CollectionsUtil.IndexOf(indizes, channel);
	}

	@Override
	public int[] getVisibleChannels() {
		// For example, channels 3,0,1,2 with visibility true,false,true,true give 3,1,2. The same
		// array is returned until a setter clears the cache.
		if (visibleChannels == null) {
			final List<Integer> items = new ArrayList<>();
			for (int i = 0; i < indizes.length; i++)
				if (visibility[i])
					items.add(indizes[i]);
			visibleChannels = CollectionsUtil.ToArray(items);
		}
		return visibleChannels;
	}

	@Override
	public int hashCode() {
		// Combines the same two arrays that equals compares for another DahuaRecorderChannels.
		return Arrays.hashCode(indizes) * 31 + Arrays.hashCode(visibility);
	}

	public boolean isChannelVisible(@IntRange(from = 0) final int channel) {
		final int index = CollectionsUtil.IndexOf(indizes, channel);
		return visibility[index];
	}

	@Override
	public boolean isVisible(@IntRange(from = 0) final int index) {
		// Has no bounds check of its own; an out-of-range index fails with
		// ArrayIndexOutOfBoundsException from the array access.
		return visibility[index];
	}

	public void setChannelVisible(@IntRange(from = 0) final int channel, final boolean value) {
		final int index = CollectionsUtil.IndexOf(indizes, channel);
		if (value != visibility[index]) {
			visibility[index] = value;
			visibleChannels = null;
		}
	}

	@Override
	public void setVisible(@IntRange(from = 0) final int index, final boolean value) {
		if (value != visibility[index]) {
			visibility[index] = value;
			visibleChannels = null;
		}
	}

	@Override
	@IntRange(from = 4)
	public int size() {
		return indizes.length;
	}

	@NonNull
	@Override
	public String toString() {
		final String[] values = new String[indizes.length];
		for (int i = 0; i < indizes.length; i++)
			values[i] = String.valueOf(indizes[i]) + "|" + visibility[i];
		return StringUtil.Join(",", values);
	}
}
