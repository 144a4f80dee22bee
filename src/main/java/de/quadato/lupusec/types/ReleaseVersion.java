/*
 * Holds a four-part version number, parses it from dotted text and orders versions so callers can
 * check whether a version string is older than this one. Parse feeds isReleaseVersionUpdated,
 * which relies on compareTo through isNewer. compareTo counts the build part only when the debug
 * or beta release flag is set.
 */
package de.quadato.lupusec.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReleaseVersion implements Comparable<ReleaseVersion> {

    /**
     * The fourth part and its dot are optional, so "1.2.3" matches with an empty fourth group.
     */
    public static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)\\.??(\\d*?)$");

    public int major;
    public int minor;
    public int revision;
    public int build;

    public int getMajor() {
        return major;
    }

    public void setMajor(int value) {
        major = value;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int value) {
        minor = value;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int value) {
        revision = value;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int value) {
        build = value;
    }

    public ReleaseVersion(int major, int minor, int revision, int build) {
        setMajor(major);
        setMinor(minor);
        setRevision(revision);
        setBuild(build);
    }

    public boolean isNewer(@NonNull ReleaseVersion other) {
        return compareTo(other) > 0;
    }

    /**
     * True only when currentVersion parses and is strictly older than this version; null, empty or
     * malformed input gives false.
     */
    public boolean isReleaseVersionUpdated(String currentVersion) {
        if (StringUtil.IsNullOrEmpty(currentVersion))
            return false;

        ReleaseVersion version = Parse(currentVersion);
        if (version == null)
            return false;

        return isNewer(version);
    }

    @Nullable
    public static ReleaseVersion Parse(@Nullable String version) {
        if (version == null)
            return null;

        Matcher m = VERSION_PATTERN.matcher(version);

        if (m.find()) {
            int major = StringUtil.TryParse(m.group(1), 0);
            int minor = StringUtil.TryParse(m.group(2), 0);
            int revision = StringUtil.TryParse(m.group(3), 0);
            // For "1.2.3" the build group is empty and is passed to TryParse with the fallback 0.
            int build = StringUtil.TryParse(m.group(4), 0);

            return new ReleaseVersion(major, minor, revision, build);
        } else
            return null;
    }

    @Override
    public int compareTo(@NonNull ReleaseVersion other) {
        int result;

        // Compares part by part, and each later part decides only when all earlier ones are equal;
        // e.g. 1.4.0 against 1.3.9 stops at the minor difference of 1.
        result = getMajor() - other.getMajor();
        if (result == 0) {
            result = getMinor() - other.getMinor();
            if (result == 0) {
                result = getRevision() - other.getRevision();
                // the build number only counts in debug and beta builds
                if (ReleaseConfig.DEBUG || ReleaseConfig.BETA)
                    if (result == 0 )
                        result = getBuild() - other.getBuild();
            }
        }

        // Reduces the difference to -1, 0 or 1; e.g. 2.0.0 against 1.9.9 gives 1.
        return Integer.signum(result);
    }
}
