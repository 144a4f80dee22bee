/*
 * Represents a firmware version as a text prefix, four numeric parts and an optional suffix of up
 * to two non-digit characters. Parse matches the whole string against versionPattern, trims the
 * prefix and builds an immutable instance, and toString writes it back with an underscore before
 * the numbers. compareTo orders by major, minor, revision, build and then the upper-cased
 * appendix, and the isNewer and isOlder helpers all delegate to it. equals and hashCode use the
 * null-safe getters, so a null and an empty prefix or appendix count as the same.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SensorFirmwareVersion implements EqualityComparator, Comparable<SensorFirmwareVersion>, Serializable, Cloneable {
    public static final Pattern versionPattern = Pattern.compile("^([^_]*?)(_?)(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)(\\D{0,2})$");
    private final String type;
    private final int major;
    private final int minor;
    private final int revision;
    private final int build;
    private final String appendix;

    public SensorFirmwareVersion(String type, int major, int minor, int revision, int build, @Nullable String appendix) {
        this.type = type;
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
        this.appendix = appendix;
    }

    /**
     * Parse Version String
     * @param str Version String
     * @return SensorFirmwareVersion
     */
    @Nullable
    public static SensorFirmwareVersion Parse(@Nullable final String str) {
        if(str != null) {
            final Matcher matcher = versionPattern.matcher(str);

            // Because the pattern is anchored at both ends, find succeeds only when the whole
            // string matches; otherwise Parse returns null, as it does for null input.
            if (matcher.find() && matcher.groupCount() == 7) {
                final String type = StringUtil.Trim(MiscUtil.GetValueOrDefault(matcher.group(1), ""));
                final String appendix = MiscUtil.GetValueOrDefault(matcher.group(7), "");

                int major = StringUtil.TryParse(matcher.group(3), 0);
                int minor = StringUtil.TryParse(matcher.group(4), 0);
                int revision = StringUtil.TryParse(matcher.group(5), 0);
                int build = StringUtil.TryParse(matcher.group(6), 0);

                return new SensorFirmwareVersion(type, major, minor, revision, build, appendix);
            }
        }

        return null;
    }

    /**
     * Get the appendix
     * @return appendix
     */
    @NonNull
    public String getAppendix() {
        // The constructor accepts a null appendix, so the getter maps it to "" before equals,
        // hashCode and compareTo use it.
        return MiscUtil.GetValueOrDefault(appendix, "");
    }

    /**
     * Get the type
     * @return type
     */
    @NonNull
    public String getType() {
        return MiscUtil.GetValueOrDefault(type, "");
    }

    /**
     * Get build
     * @return build
     */
    public int getBuild() {
        return build;
    }

    /**
     * Get major
     * @return major
     */
    public int getMajor() {
        return major;
    }

    /**
     * Get minor
     * @return minor
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Get revision
     * @return revision
     */
    public int getRevision() {
        return revision;
    }

    /**
     * Is this Version newer?
     * @param rhs otherVersion
     * @return true/false
     */
    public boolean isNewer(@NonNull SensorFirmwareVersion rhs) {
        return compareTo(rhs) > 0;
    }

    /**
     * Is this Version newer or Equals?
     * @param rhs otherVersion
     * @return true/false
     */
    public boolean isNewerOrEquals(@NonNull SensorFirmwareVersion rhs) {
        return compareTo(rhs) >= 0;
    }

    /**
     * Is this Version older?
     * @param rhs otherVersion
     * @return true/false
     */
    public boolean isOlder(@NonNull SensorFirmwareVersion rhs) {
        return compareTo(rhs) < 0;
    }

    /**
     * Is this Version older or Equals?
     * @param rhs otherVersion
     * @return true/false
     */
    public boolean isOlderOrEquals(@NonNull SensorFirmwareVersion rhs) {
        return compareTo(rhs) <= 0;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.ROOT, "%s_%d.%d.%d.%d%s", type, getMajor(), getMinor(), getRevision(), getBuild(), getAppendix());
    }

    @Override
    public boolean equals(@Nullable Object lhs, @Nullable Object rhs) {
        // Both arguments are cast, so passing any other type throws ClassCastException.
        return equals((SensorFirmwareVersion) lhs, (SensorFirmwareVersion) rhs);
    }

    public boolean equals(@Nullable SensorFirmwareVersion lhs, @Nullable SensorFirmwareVersion rhs) {
        return Equals(lhs, rhs);
    }

    /**
     * Two nulls are equal and a single null is not; otherwise the field comparison in
     * equals(Object) decides.
     */
    public static boolean Equals(@Nullable final SensorFirmwareVersion lhs, @Nullable final SensorFirmwareVersion rhs) {
        if(lhs == null) {
            return rhs == null;
        } else {
            if(rhs == null) {
                return false;
            } else {
                return lhs.equals(rhs);
            }
        }
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorFirmwareVersion)) return false;
        SensorFirmwareVersion that = (SensorFirmwareVersion) o;
        return getMajor() == that.getMajor() &&
                getMinor() == that.getMinor() &&
                getRevision() == that.getRevision() &&
                getBuild() == that.getBuild() &&
                Objects.equals(getType(), that.getType()) &&
                Objects.equals(getAppendix(), that.getAppendix());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getAppendix(), getMajor(), getMinor(), getRevision(), getBuild());
    }

    @Override
    public int compareTo(@NonNull SensorFirmwareVersion rhs) {
        // Each part is compared only when all earlier parts tie, and any nonzero difference is
        // reduced to 1 or -1 at the end; for example major 2 against 1 returns 1 without looking
        // further.
        int result = getMajor() - rhs.getMajor();

        if (result == 0) {
            result = getMinor() - rhs.getMinor();

            if (result == 0) {
                result = getRevision() - rhs.getRevision();

                if (result == 0) {
                    result = getBuild() - rhs.getBuild();

                    if (result == 0) {
                        // Appendices are upper-cased first, so "a" and "A" order the same here,
                        // even though equals treats them as different.
                        return Comparators.StringComparator.compare(getAppendix().toUpperCase(), rhs.getAppendix().toUpperCase());
                    }
                }
            }
        }

        // Only reached with a nonzero result, so this branch never returns 0.
        return result > 0 ? 1 : -1;
    }

    @Override
    public Object clone() {
        return new SensorFirmwareVersion(type, major, minor, revision, build, appendix);
    }

    @Override
    public boolean deepEquals(final Object o, final Object other) {
        return DeepEqualityHelper.alwaysEqual(this, o, other);
    }
}
