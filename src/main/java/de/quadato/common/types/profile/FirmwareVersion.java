package de.quadato.common.types.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("JavadocBlankLines")
public final class FirmwareVersion implements EqualityComparator<FirmwareVersion>, Comparable<FirmwareVersion>, Serializable, Cloneable {
//region constants
	
	public static final Pattern standardPattern = Pattern.compile("^(\\D+\\s?)(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)(\\D{0,2})$");
	
	/**
	 * Matches three non-digits, a dash and a number (as in "CTC-1815"), optional whitespace, then
	 * exactly three dot-separated numbers and up to two non-digit characters; it is anchored only
	 * at the start, so trailing text is allowed.
	 */
	public static final Pattern dashPattern = Pattern.compile("^(\\D{3}[-]\\d+\\s?)(\\d+)\\.(\\d+)\\.(\\d+)(\\D{0,2})");
	
	/**
	 * Finds four dot-separated numbers anywhere in the string, followed by up to six word
	 * characters captured as the appendix; any text after that is ignored, so it accepts inputs
	 * that the two stricter patterns reject.
	 */
	public static final Pattern loosePattern = Pattern.compile(".?(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)(\\w{0,6})\\s?.*");
	
	/**
	 * Has no build part (-1) and an empty prefix, so it prints as " 0.0.0" with the space that
	 * toString always inserts.
	 */
	public static final FirmwareVersion ZERO = new FirmwareVersion(0, 0, 0);
	
	/**
	 * Returned by Max() as an upper bound built from Integer.MAX_VALUE parts; its prefix and
	 * appendix are empty.
	 */
	public static final FirmwareVersion MAX  = new FirmwareVersion(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, 597);
	
	
	
	//endregion
	
	//region fields
	
	private String prefix;
	
	private int major;
	
	private int minor;
	
	private int revision;
	
	/**
	 * -1 means no build part; toString then prints only three numbers.
	 */
	private int build;
	
	/**
	 * Never null after construction, since setAppendix stores an empty string for null; unlike the
	 * prefix it is not trimmed.
	 */
	private String appendix;
	
	//endregion
	
	//region static methods
	
	/**
	 * Parses the given string and returns an instance <b>fv</b> of {@link FirmwareVersion} which contains the parsed
	 * information. The <b>fv</b> looks as follows:
	 * <pre>
	 * 	fv.getPrefix()    = e.g. <font color=maroon>"HPGW-G1"</font>, space is added in {@link #toString()}
	 * 	fv.getMajor()     = e.g. <font color=maroon>0</font>
	 * 	fv.getMinor()     = e.g. <font color=maroon>4</font>
	 * 	fv.getRevision()  = e.g. <font color=maroon>49</font>
	 *  fv.getBuild()     = e.g. <font color=maroon>98</font>
	 *  fv.getAppendix()  = e.g. <font color=maroon>"ML"</font>
	 * </pre>
	 * @param versionString the {@literal String} to parse
	 * @return a new {@link FirmwareVersion} which contains the parsed version, or <b>null</b> if the given
	 * {@link String} is invalid
	 */
	@Nullable
	public static FirmwareVersion Parse(@Nullable String versionString) {
		// Null input yields null, the same result as an unparseable string.
		if(versionString == null)
			return null;
		
		final Matcher standardMatcher = standardPattern.matcher(versionString);
		final Matcher dashMatcher = dashPattern.matcher(versionString);
		final Matcher looseMatcher = loosePattern.matcher(versionString);
		
		// Known prefixes are handled first with the loose pattern, which finds the four numbers
		// anywhere after the prefix; the stored prefix is the literal constant, not the matched
		// text, and if find fails the next branch is tried.
		if(versionString.startsWith("HMGW-MAX1") && looseMatcher.find()) {
			final String appendix;
			// Cuts the appendix at its first space so that only the first word remains.
			if(StringUtil.Contains(looseMatcher.group(5), " "))
				appendix = StringUtil.BeforeFirst(looseMatcher.group(5), " ");
			else appendix = looseMatcher.group(5);
			
			// Groups 1 to 4 are major, minor, revision and build, each parsed with 0 as the
			// fallback value.
			final int major = StringUtil.TryParse(looseMatcher.group(1), 0);
			final int minor = StringUtil.TryParse(looseMatcher.group(2), 0);
			final int revision = StringUtil.TryParse(looseMatcher.group(3), 0);
			final int build = StringUtil.TryParse(looseMatcher.group(4), 0);
			
			return new FirmwareVersion("HMGW-MAX1", major, minor, revision, build, appendix);
		}
		else if(versionString.startsWith("HPGW-MAX2") && looseMatcher.find()) {
			final String appendix;
			if(StringUtil.Contains(looseMatcher.group(5), " "))
				appendix = StringUtil.BeforeFirst(looseMatcher.group(5), " ");
			else appendix = looseMatcher.group(5);
			
			final int major = StringUtil.TryParse(looseMatcher.group(1), 0);
			final int minor = StringUtil.TryParse(looseMatcher.group(2), 0);
			final int revision = StringUtil.TryParse(looseMatcher.group(3), 0);
			final int build = StringUtil.TryParse(looseMatcher.group(4), 0);
			
			return new FirmwareVersion("HPGW-MAX2", major, minor, revision, build, appendix);
		}
		else if(versionString.startsWith("HPGW-MAX") && looseMatcher.find()) {
			final String appendix;
			if(StringUtil.Contains(looseMatcher.group(5), " "))
				appendix = StringUtil.BeforeFirst(looseMatcher.group(5), " ");
			else appendix = looseMatcher.group(5);
			
			final int major = StringUtil.TryParse(looseMatcher.group(1), 0);
			final int minor = StringUtil.TryParse(looseMatcher.group(2), 0);
			final int revision = StringUtil.TryParse(looseMatcher.group(3), 0);
			final int build = StringUtil.TryParse(looseMatcher.group(4), 0);
			
			return new FirmwareVersion("HPGW-MAX", major, minor, revision, build, appendix);
		}
		else if(versionString.startsWith("HPGW-G1") && looseMatcher.find()) {
			final String appendix;
			if(StringUtil.Contains(looseMatcher.group(5), " "))
				appendix = StringUtil.BeforeFirst(looseMatcher.group(5), " ");
			else appendix = looseMatcher.group(5);
			
			final int major = StringUtil.TryParse(looseMatcher.group(1), 0);
			final int minor = StringUtil.TryParse(looseMatcher.group(2), 0);
			final int revision = StringUtil.TryParse(looseMatcher.group(3), 0);
			final int build = StringUtil.TryParse(looseMatcher.group(4), 0);
			
			return new FirmwareVersion("HPGW-G1", major, minor, revision, build, appendix);
		}
		else if(standardMatcher.find()) {
			// Trimmed so that the optional space between the prefix and the numbers is not stored.
			final String prefix = StringUtil.Trim(MiscUtil.GetValueOrDefault(standardMatcher.group(1), ""));
			final String appendix;
			if(StringUtil.Contains(standardMatcher.group(6), " ")) appendix = StringUtil.BeforeFirst(standardMatcher.group(6), " ");
			else appendix = standardMatcher.group(6);
			
			final int major = StringUtil.TryParse(standardMatcher.group(2), 0);
			final int minor = StringUtil.TryParse(standardMatcher.group(3), 0);
			final int revision = StringUtil.TryParse(standardMatcher.group(4), 0);
			final int build = StringUtil.TryParse(standardMatcher.group(5), 0);
			
			return new FirmwareVersion(prefix, major, minor, revision, build, appendix);
		}
		else if(dashMatcher.find()) {
			final String appendix;
			if(StringUtil.Contains(dashMatcher.group(5), " ")) appendix = StringUtil.BeforeFirst(dashMatcher.group(5), " ");
			else appendix = dashMatcher.group(5);
			
			final int major = StringUtil.TryParse(dashMatcher.group(2), 0);
			final int minor = StringUtil.TryParse(dashMatcher.group(3), 0);
			final int revision = StringUtil.TryParse(dashMatcher.group(4), 0);
			
			return new FirmwareVersion("CTC-1815", major, minor, revision, -1, appendix);
		}
		else if(looseMatcher.find()) {
			final String prefix;
			if(versionString.startsWith("HPGW-G1")) prefix = "HPGW-G1";
			else if(versionString.startsWith("HPGW-G")) prefix = "HPGW-G";
			else if(versionString.startsWith("CTC-1815")) prefix = "CTC-1815";
			else if(versionString.startsWith("HPGW")) prefix = "HPGW";
			else prefix = "";
			
			final String appendix;
			if(StringUtil.Contains(looseMatcher.group(5), " ")) appendix = StringUtil.BeforeFirst(looseMatcher.group(5), " ");
			else appendix = looseMatcher.group(5);
			
			final int major = StringUtil.TryParse(looseMatcher.group(1), 0);
			final int minor = StringUtil.TryParse(looseMatcher.group(2), 0);
			final int revision = StringUtil.TryParse(looseMatcher.group(3), 0);
			final int build = StringUtil.TryParse(looseMatcher.group(4), 0);
			
			return new FirmwareVersion(prefix, major, minor, revision, build, appendix);
		}
		// Reached when no branch matched, for example for "1.2" or for three numbers without a
		// dashed prefix.
		return null;
	}
	
	public static FirmwareVersion Max() {
		return MAX;
	}
	
	public static FirmwareVersion Zero() {
		return ZERO;
	}
	
	public static boolean IsXt1(FirmwareVersion firmwareVersion) {
		// Checks only the exact prefix; the numbers are not examined.
		return (firmwareVersion != null) && StringUtil.Equals(firmwareVersion.getPrefix(), "CTC-1815");
	}
	
	public static boolean IsXt1Plus(FirmwareVersion firmwareVersion) {
		// Requires minor 0; a "HPGW-G1" version with any other minor satisfies none of the IsXt*
		// predicates.
		return (firmwareVersion != null)
				&& (StringUtil.Equals(firmwareVersion.getPrefix(), "HPGW-G1") || StringUtil.Equals(firmwareVersion.getPrefix(), "HMGW-MAX1"))
				&& (firmwareVersion.getMinor() == 0);
	}
	
	public static boolean IsXt2(FirmwareVersion firmwareVersion) {
		return (firmwareVersion != null) && StringUtil.Equals(firmwareVersion.getPrefix(), "HPGW");
	}
	
	public static boolean IsXt2Plus(FirmwareVersion firmwareVersion) {
		// Splits "HPGW-G" versions by minor: minor 0 qualifies here, and any other minor qualifies
		// in IsXt3.
		return (firmwareVersion != null)
				&& (StringUtil.Equals(firmwareVersion.getPrefix(), "HPGW-G") || StringUtil.Equals(firmwareVersion.getPrefix(), "HPGW-MAX2"))
				&& (firmwareVersion.getMinor() == 0);
	}
	
	public static boolean IsXt3(FirmwareVersion firmwareVersion) {
		return (firmwareVersion != null) && StringUtil.Equals(firmwareVersion.getPrefix(), "HPGW-G") && (firmwareVersion.getMinor() != 0);
	}
	
	public static boolean IsXt4(FirmwareVersion firmwareVersion) {
		// A "HPGW-MAX" version qualifies only with a non-zero minor; with minor 0 it matches no
		// IsXt* predicate.
		return (firmwareVersion != null) && StringUtil.Equals(firmwareVersion.getPrefix(), "HPGW-MAX") && (firmwareVersion.getMinor() != 0);
	}
	
	public static boolean Equals(@Nullable FirmwareVersion first, @Nullable FirmwareVersion second) {
		// Null-safe: two nulls are equal, and a single null is not equal to a version.
		if(first == null) return second == null;
		if(second == null) return false;
		return first.equals(second);
	}
	
	//endregion
	
	//region constructors
	
	public FirmwareVersion(int major, int minor, int revision) {
		// Build -1 marks the version as having no build part.
		this(null, major, minor, revision, -1, null);
	}
	
	public FirmwareVersion(int major, int minor, int revision, int build) {
		this(null, major, minor, revision, build, null);
	}
	
	public FirmwareVersion(int major, int minor, int revision, int build, char appendix) {
		// The character becomes a one-character appendix.
		this(null, major, minor, revision, build, String.valueOf(appendix));
	}
	
	public FirmwareVersion(@Nullable String prefix, int major, int minor, int revision, int build, @Nullable String appendix) {
		// Every value goes through its setter, so a null prefix or appendix becomes an empty
		// string and the prefix is trimmed.
		this.setPrefix(prefix);
		this.setMajor(major);
		this.setMinor(minor);
		this.setRevision(revision);
		this.setBuild(build);
		this.setAppendix(appendix);
	}
	
	//endregion
	
	//region methods
	
	public boolean isMinimumVersion() {
		// The threshold is revision 2, build 19, appendix "ZE"; its major and minor are never read
		// below, so only this version's revision, build and appendix count.
		final FirmwareVersion firmwareVersion = new FirmwareVersion(-1, -1, 2, 19);
		firmwareVersion.setAppendix("ZE");
		
		int result = 0;
		// Example: revision 3 gives 1 and true; revision 2 with build 18 gives -1 and false;
		// revision 2 with build 19 falls through to the appendix, which is compared after
		// upper-casing both sides.
		result = this.getRevision() - firmwareVersion.getRevision();
		
		if(result == 0) {
			result = this.getBuild() - firmwareVersion.getBuild();
			
			if(result == 0) {
				result = Comparators.StringComparator.compare(this.getAppendix().toUpperCase(), firmwareVersion.getAppendix().toUpperCase());
			}
		}
		return result >= 0;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance from the fields instead of calling Object.clone; all fields are
		// ints or strings, so nothing mutable is shared.
		return new FirmwareVersion(this.prefix, this.major, this.minor, this.revision, this.build, this.appendix);
	}
	
	@Override
	public boolean deepEquals(Object a, Object b) {
		return DeepEqualityHelper.alwaysEqual(this, a, b);
	}
	
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		
		FirmwareVersion that = (FirmwareVersion) o;
		
		if(major != that.major) return false;
		if(minor != that.minor) return false;
		if(revision != that.revision) return false;
		if(build != that.build) return false;
		// prefix and appendix cannot be null here because the setters store empty strings for
		// null; the appendix is compared case-sensitively.
		if(!prefix.equals(that.prefix)) return false;
		return appendix.equals(that.appendix);
	}
	
	@Override
	public boolean equals(@Nullable FirmwareVersion a, @Nullable FirmwareVersion b) {
		return Equals(a, b);
	}
	
	@Override
	public int hashCode() {
		// Uses the same six fields as equals, so equal versions get the same hash.
		int result = major;
		result = 31 * result + minor;
		result = 31 * result + revision;
		result = 31 * result + build;
		result = 31 * result + prefix.hashCode();
		result = 31 * result + appendix.hashCode();
		return result;
	}
	
	//endregion
	
	//region getters / setters
	
	@Override
	@NonNull
	public String toString() {
		// The space is inserted even for an empty prefix. With build -1 only three numbers are
		// printed, for example "CTC-1815 1.0.29".
		if(this.build == -1) return String.format(Locale.ROOT, "%s%s%d.%d.%d%s", this.getPrefix(), " ", this.getMajor(), this.getMinor(),
		                                          this.getRevision(), this.getAppendix());
		else return String.format(Locale.ROOT, "%s%s%d.%d.%d.%d%s", this.getPrefix(), " ", this.getMajor(),
		                          this.getMinor(), this.getRevision(), this.getBuild(), this.getAppendix());
	}
	
	@Override
	public int compareTo(@NonNull FirmwareVersion o) {
		int result = 0;
		result = this.getMajor() - o.getMajor();
		
		if(result == 0) {
			result = this.getMinor() - o.getMinor();
			
			if(result == 0) {
				result = this.getRevision() - o.getRevision();
				
				if(result == 0) {
					result = this.getBuild() - o.getBuild();
					
					if(result == 0) {
						// When all four numbers are equal the appendix decides, upper-cased on
						// both sides so that "ml" and "ML" rank alike.
						return Comparators.StringComparator.compare(this.getAppendix().toUpperCase(), o.getAppendix().toUpperCase());
					}
				}
			}
		}
		return result > 0 ? 1 : -1;
	}
	
	@NonNull
	public DeviceType getDeviceType() {
		return DeviceType.FromFirmwareVersion(this);
	}
	
	@NonNull
    public String getPrefix() {
		return MiscUtil.GetValueOrDefault(prefix, "");
	}
		
	public int getMajor() {
		return major;
	}
	
	public int getMinor() {
		return minor;
	}
	
	public int getRevision() {
		return revision;
	}
	
	public int getBuild() {
		return build;
	}
	
	@NonNull
	public String getAppendix() {
		return MiscUtil.GetValueOrDefault(this.appendix, "");
	}
	
	public boolean isOlder(@NonNull FirmwareVersion compare) {
		// All four predicates rest on compareTo, so they ignore the prefix and treat appendices
		// case-insensitively.
		return this.compareTo(compare) < 0;
	}

	public boolean isNewer(@NonNull FirmwareVersion compare) {
		return this.compareTo(compare) > 0;
	}

	public boolean isOlderOrEquals(@NonNull FirmwareVersion compare) {
		return this.compareTo(compare) <= 0;
	}

	public boolean isNewerOrEquals(@NonNull FirmwareVersion compare) {
		return this.compareTo(compare) >= 0;
	}
	
	public void setPrefix(@Nullable String prefix) {
		// Null becomes an empty string and surrounding whitespace is removed, so " HPGW " is
		// stored as "HPGW".
		this.prefix = StringUtil.Trim(MiscUtil.GetValueOrDefault(prefix, ""));
	}
		
	public void setMajor(int major) {
		this.major = major;
	}
	
	public void setMinor(int minor) {
		this.minor = minor;
	}
	
	public void setRevision(int revision) {
		this.revision = revision;
	}
	
	public void setBuild(int build) {
		this.build = build;
	}
	
	public void setAppendix(@Nullable String appendix) {
		// Null becomes an empty string; the value is not trimmed.
		this.appendix = MiscUtil.GetValueOrDefault(appendix, "");
	}
	
	//endregion
	
}
