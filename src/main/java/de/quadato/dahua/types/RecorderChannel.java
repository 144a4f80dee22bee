/*
 * Value type for a recorder channel, equal and hashed by channelNumber alone, so two instances
 * with different display names still match. comparator orders instances by channelNumber, and
 * toString returns the display name.
 */
package de.quadato.dahua.types;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.R;

import java.util.Comparator;
import java.util.Objects;

public class RecorderChannel {

    public static final Comparator<RecorderChannel> comparator = (o1, o2) -> compareByChannel(o1, o2);

    public final int channelNumber;

    public final String displayName;

    public RecorderChannel() {
        // The no-argument form yields channel -1 with an empty name.
        channelNumber = -1;
        displayName = "";
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof RecorderChannel) {
            RecorderChannel target = (RecorderChannel) obj;
            return channelNumber == target.channelNumber;
        }
        return false;
    }

    public RecorderChannel(int channelNumber) {
        // Passes null as the name, leaving the choice to the fallback below.
        this(channelNumber, null);
    }

    public RecorderChannel(int channelNumber, String displayName) {
        this.channelNumber = channelNumber;
        // The fallback given to MiscUtil.GetValueOrDefault shows the number one-based: channel 0
        // gets the channel_ string followed by 1.
        this.displayName = MiscUtil.GetValueOrDefault(displayName, Strings.Get(R.string.channel_) + (channelNumber + 1));
    }

    public static Comparator<RecorderChannel> GetComparator() {
        return comparator;
    }

    public static int compareByChannel(RecorderChannel o1, RecorderChannel o2) {
        return Comparators.IntegerComparator.compare(o1.channelNumber, o2.channelNumber);
    }

    public int getChannel() {
        return channelNumber;
    }

    @Override public int hashCode() {
        return Objects.hash(channelNumber);
    }

    @Override @NonNull public String toString() {
        return displayName;
    }
}
