/*
 * Lists the timezone codes a camera uses, each paired with a GMT offset in hours and a city
 * description. The static table is built once, sorted by offset and exposed read-only. Lookup goes
 * by code or by offset in milliseconds, and GetDefault matches the device's current offset,
 * falling back to MeanTime. Equality and hashing use the code alone.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparator;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class DahuaTimezone
{
    /**
     * The comparator and MeanTime must come before the static block, because static initializers
     * run in textual order and the block uses both.
     */
    public final static DahuaTimezoneComparator COMPARATOR = new DahuaTimezoneComparator();
    /**
     * Code 0 at offset 0, used as the fallback when GetDefault finds no match.
     */
    public final static DahuaTimezone MeanTime = new DahuaTimezone(0, 0, "Dublin, Edinburgh, Lisbon, London");
    public static final ReadOnlyCollection<DahuaTimezone> Timezones;

    /**
     * The codes follow this table's own order, while list order comes from sorting by offset
     * afterwards.
     */
    static
    {
        final List<DahuaTimezone> result = new ArrayList<>();
        result.add(MeanTime);
        result.add(new DahuaTimezone(1, 1, "Amsterdam, Berlin, Bern, Rome, Madrid, Paris, Vienna"));
        result.add(new DahuaTimezone(2, 2, "Athens, Cairo, Istanbul, Minsk"));
        result.add(new DahuaTimezone(3, 3, "Moscow, St. Petersburg, Volgograd"));
        result.add(new DahuaTimezone(4, 3.5F, "Teheran"));
        result.add(new DahuaTimezone(5, 4, "Dubai, Muscat"));
        result.add(new DahuaTimezone(6, 4.5F, "Kabul"));
        result.add(new DahuaTimezone(7, 5, "Islamabad, Karachi, Tashkent"));
        result.add(new DahuaTimezone(8, 5.5F, "Chennai, Kolkata, Mumbai, New Delhi"));
        result.add(new DahuaTimezone(9, 5.75F, "Katmandu"));
        result.add(new DahuaTimezone(10, 6, "Astana, Dhaka"));
        result.add(new DahuaTimezone(11, 6.5F, "Yangon"));
        result.add(new DahuaTimezone(12, 7, "Bangkok, Hanoi, Jakarta"));
        result.add(new DahuaTimezone(13, 8, "Beijing, Hong Kong, Taipei"));
        result.add(new DahuaTimezone(14, 9, "Osaka, Sapporo, Tokyo"));
        result.add(new DahuaTimezone(15, 9.5F, "Adelaide, Darwin"));
        result.add(new DahuaTimezone(16, 10, "Caberra, Melbourne, Sydney"));
        result.add(new DahuaTimezone(17, 11, "Magadan, Solomon Islands, New Caledonia"));
        result.add(new DahuaTimezone(18, 12, "Auckland, Wellington"));
        result.add(new DahuaTimezone(19, 13, "Nuku'alofa"));
        result.add(new DahuaTimezone(20, -1, "Azores"));
        result.add(new DahuaTimezone(21, -2, "Mid-Atlantic"));
        result.add(new DahuaTimezone(22, -3, "Buenos Aires, Georgetown"));
        result.add(new DahuaTimezone(23, -3.5F, "Newfoundland"));
        result.add(new DahuaTimezone(24, -4, "Atlantic Time (Canada"));
        result.add(new DahuaTimezone(25, -5, "Eastern Time (US & Canada"));
        result.add(new DahuaTimezone(26, -6, "Central Time (US & Canada"));
        result.add(new DahuaTimezone(27, -7, "Mountain Time (US & Canada"));
        result.add(new DahuaTimezone(28, -8, "Pacific Time (US & Canada), Tijuana"));
        result.add(new DahuaTimezone(29, -9, "Alaska"));
        result.add(new DahuaTimezone(30, -10, "Hawaii"));
        result.add(new DahuaTimezone(31, -11, "Midway Island, Samoa"));
        result.add(new DahuaTimezone(32, -12, "Midway Island, Samoa"));

        Collections.sort(result, COMPARATOR);
        // The list is sorted before it is wrapped, so lookups with First scan it in ascending
        // offset order.
        Timezones = ReadOnlyCollection.fromIterable(result);
    }

    public final int value;
    public final long offsetMs;
    public final String description;
    public final String gmtOffset;
    public final String displayName;

    public DahuaTimezone(int value, float hours, String description)
    {
        final TimeSpan timeSpan = TimeSpan.FromHours(hours);

        this.value = value;
        this.description = MiscUtil.GetValueOrDefault(description, "");
        // The fractional hours become milliseconds, so 5.75 hours gives 20,700,000.
        this.offsetMs = Math.round(timeSpan.getTotalMilliseconds());
        // The sign comes from offsetMs and abs removes it from the parts, so 5.75 hours gives
        // GMT+05:45 and -3.5 gives GMT-03:30.
        this.gmtOffset = "GMT" + (this.offsetMs < 0 ? "-" : "+") + String.format(Locale.ROOT, "%02d:%02d", Math.abs(timeSpan.getHours()), Math.abs(timeSpan.getMinutes()));
        // An empty description leaves just the GMT offset as the display name; otherwise the two
        // are joined by a space.
        this.displayName = StringUtil.isNullOrEmpty(description) ? this.gmtOffset : String.format("%s %s", this.gmtOffset, description);
    }

    @NonNull
    public static DahuaTimezone GetDefault()
    {
        // Uses the device zone's offset at the current instant, so a zone at +2 hours that day
        // picks the entry with 2 hours.
        final DahuaTimezone result = GetByOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        return result != null ? result : MeanTime;
    }

    @Nullable
    public static DahuaTimezone GetByOffset(final long offsetMs)
    {
        // Returns the first entry in sorted order with exactly this offset, or null when no entry
        // matches, as for an offset of 3 hours 15 minutes.
        return CollectionsUtil.First(Timezones, value -> value.offsetMs == offsetMs);
    }

    @Nullable
    public static DahuaTimezone GetByValue(final int timezone)
    {
        // Code lookup over the same sorted list; an unknown code gives null.
        return CollectionsUtil.First(Timezones, value -> value.value == timezone);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof DahuaTimezone))
            return false;

        final DahuaTimezone other = (DahuaTimezone) obj;
        // Only the code is compared, so offset and description play no part, and hashCode follows
        // the same rule.
        return value == other.value;
    }

    public String getDescription()
    {
        return description;
    }

    @NonNull
    public String getGmtOffset()
    {
        return gmtOffset;
    }

    public long getOffsetMs()
    {
        return offsetMs;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(value);
    }

    @NonNull
    @Override
    public String toString()
    {
        return displayName;
    }

    public static class DahuaTimezoneComparator extends Comparator<DahuaTimezone>
    {
        public DahuaTimezoneComparator()
        {
            // compareOffsets sorts by offsetMs ascending, and a second comparator is passed to the
            // base Comparator along with it.
            super(DahuaTimezoneComparator::compareOffsets, de.quadato.lupusec.DahuaTimezoneComparator.INSTANCE);
        }

        private static long offsetOf(final DahuaTimezone item)
        {
            return item.offsetMs;
        }

        private static int compareOffsets(DahuaTimezone lhs, DahuaTimezone rhs)
        {
            // Compares as long values, so offsets of hours apart cannot overflow the way an int
            // subtraction could.
            return Comparators.LongComparator.compare(offsetOf(lhs), offsetOf(rhs));
        }
    }
}
