/*
 * Represents one automation action and converts it between a compact query-style command string,
 * such as "a=1&z=3&sw=on", and typed fields. parse tests the text against regular expressions in a
 * fixed priority order. It fills the mode plus whichever of area, zone, channel, time, value, arm
 * mode, alarm type, message, url or thermostat settings that mode uses, and getExecString writes
 * the same fields back in that format. getActionString and its sensor-list overload build a
 * localized description, putting in a zone name from the sensor list when one matches. Equality
 * and hashing go through getExecString, and the current device type from ProfilesManager changes
 * the arm-mode mapping, the exec text and the area prefix.
 */
package de.quadato.lupusec.core.adapter.automation.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.EqualityComparator;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.ISensorListProvider;
import de.quadato.lupusec.types.SensorType;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mutable value object: every field is public and also has a setter. actionMode decides which of
 * the other fields getExecString and the description methods read, and fields a mode does not use
 * keep whatever value they already held.
 */
public final class AutomationAction {

    /**
     * Shared instance of the nested Comparator class of the same name; Java keeps fields and
     * nested types in separate namespaces, so both names resolve.
     */
    public static final EqualityComparator<AutomationAction> Comparator = new AutomationAction.Comparator();

    /**
     * Area number; the constructor starts it at 1, and on devices other than XT1 getActionString
     * shows it as a prefix for most modes.
     */
    public int actionArea;
    public int actionZone;
    /**
     * Timer length for modes 0x04 and 0x09: positive values are minutes, and negative values are
     * seconds stored with their sign flipped, matching the ":" prefix in the pd= field.
     */
    public int actionTime;
    /**
     * Selects what the action does; 0 means none, which isEmpty tests and which the constructor,
     * Empty and parse on empty or unrecognized text all produce.
     */
    public int actionMode;
    /**
     * Group number for the group switch modes, and the hue command number for mode 0x1C.
     */
    public int actionChannel;
    /**
     * Arm mode as read by GetArmModeString; on XT1 it is remapped against the m= value in both
     * parse and getExecString, and on the other listed device types it equals m= directly.
     */
    public int actionArmMode;
    /**
     * Reused per mode: switch number, UPic command, scene number, camera id, profile number or hue
     * value.
     */
    public int actionValue;
    /**
     * Index 0 to 21 into the trigger codes TSH through RSP99, read only for mode 0x10.
     */
    public int actionAlarmType;
    /**
     * Push message text for mode 0x1A; starts as "" and is appended raw by getExecString.
     */
    public String message;
    /**
     * Target of the url mode 0x18; starts as "" and is appended raw by getExecString.
     */
    public String url;
    /**
     * Thermostat on/off: true is written as "4", false as "0" and null as "x", which leaves that
     * setting unchanged.
     */
    public Boolean thermostatMode;
    /**
     * Schedule switch: true is written as "1", false as "0" and null as "x".
     */
    public Boolean scheduledSettings;
    /**
     * Target temperature in hundredths of a degree Celsius, so 2150 is displayed as 21.5°C; null
     * is written as "x".
     */
    public Integer requestedTemperature;
    /**
     * Regulation value in tenths, divided by 10 for display; null is written as "x".
     */
    public Integer regulation;

    /**
     * Sets the defaults that parse relies on for fields a matched pattern does not fill, such as
     * area 1 and a 5-minute timer; the thermostat fields stay null, so an untouched thermostat
     * serializes as "x" fields.
     */
    public AutomationAction() {
        setActionMode(0x00); // None
        setActionZone(0);
        setActionChannel(0);
        setActionTime(5);
        setActionArmMode(0);
        actionValue = 0;
        actionArea = 1;
        actionAlarmType = 0;
        message = "";
        url = "";
    }

    /**
     * Each pattern is wrapped in .* and used with find, so its keys may sit anywhere in the input
     * with any text around them. Several patterns accept the same text, so the order of tests in
     * parse decides which one wins.
     */
    public static final Pattern zoneSwitchOffPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&sw=off.*");
    /**
     * Group 3 captures an optional ":" that marks the duration as seconds, group 4 the number:
     * "sw=on&pd=:30" means 30 seconds, "sw=on&pd=10" ten minutes.
     */
    public static final Pattern zoneSwitchOnTimerPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&sw=on&pd=(\\:)?(\\d+).*");
    /**
     * Also matches every string the timer pattern above matches, so parse must try the timer
     * pattern first or the duration is lost.
     */
    public static final Pattern zoneSwitchOnPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&sw=on.*");
    public static final Pattern groupSwitchOffPattern = Pattern.compile(".*g=(\\d+)&sw=off.*");
    /**
     * Group 2 is the optional ":" seconds marker and group 3 the number, one group lower than the
     * zone timer because there is no area.
     */
    public static final Pattern groupSwitchOnTimerPattern = Pattern.compile(".*g=(\\d+)&sw=on&pd=(\\:)?(\\d+).*");
    /**
     * Also matches every group timer string, so parse tests the group timer pattern before this
     * one.
     */
    public static final Pattern groupSwitchOnPattern = Pattern.compile(".*g=(\\d+)&sw=on.*");
    /**
     * Group 3 is the hue command, stored in actionChannel, and group 4 its value, stored in
     * actionValue.
     */
    public static final Pattern zoneHuePattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&hue=(\\d+),(\\d+).*");
    public static final Pattern armModePattern = Pattern.compile(".*a=(\\d+)&m=(\\d+).*");
    /**
     * Tried before the plain zone image pattern, because "req=img" is a prefix of "req=img_nf" and
     * that pattern would also accept this text.
     */
    public static final Pattern zoneNoFrameImagePattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&req=img_nf.*");
    /**
     * "req=img_all" is a prefix of "req=img_all_nf", so this pattern is tried before the
     * all-images one.
     */
    public static final Pattern allNoFrameImagePattern = Pattern.compile(".*a=(\\d+)&req=img_all_nf.*");
    public static final Pattern zoneImagePattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&req=img.*");
    public static final Pattern allImagePattern = Pattern.compile(".*a=(\\d+)&req=img_all.*");
    /**
     * Camera id 0 means all cameras; parse decides this by comparing the captured text with "0".
     */
    public static final Pattern cameraSnapshotPattern = Pattern.compile(".*cam=(\\d+)&req=snapshot.*");
    public static final Pattern zoneVideoPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&req=vid.*");
    public static final Pattern allVideoPattern = Pattern.compile(".*a=(\\d+)&req=vid_all.*");
    /**
     * Group 3 is a UPic command code, decoded for display by getUpicCommandString.
     */
    public static final Pattern zoneUploadPicPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&upic=(\\d+).*");
    /**
     * Only digits after sw= match, so "on", "off" and "toggle" never reach this pattern.
     */
    public static final Pattern zoneSwitchNumberPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&sw=(\\d+).*");
    /**
     * \w+ accepts any word code; parse maps the known ones to actionAlarmType and leaves every
     * other code at the constructor's 0.
     */
    public static final Pattern zoneTriggerPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&trigger=(\\w+).*");
    public static final Pattern zoneToggleSwitchPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&sw=toggle.*");
    public static final Pattern groupToggleSwitchPattern = Pattern.compile(".*g=(\\d+)&sw=toggle.*");
    /**
     * Needs no z= field, unlike the zone trigger pattern, so "a=1&trigger=USR5" reaches this one
     * with scene 5.
     */
    public static final Pattern userTriggerPattern = Pattern.compile(".*a=(\\d+)&trigger=USR(\\d+).*");
    public static final Pattern zoneBypassOnPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&bypass=on.*");
    public static final Pattern zoneBypassOffPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&bypass=off.*");
    /**
     * Camera id 0 selects the all-cameras mode in parse; here the id is compared as a number.
     */
    public static final Pattern cameraImagePattern = Pattern.compile(".*cam=(\\d+)&req=img.*");
    /**
     * The reluctant prefix finds the first "url=", and .+ takes everything after it to the end,
     * including any further & pairs; an empty value after "url=" does not match.
     */
    public static final Pattern urlPattern = Pattern.compile(".*?url=(.+)");
    /**
     * The greedy .+ takes the rest of the string as the message, so the trailing .* matches empty;
     * an empty message after "msg=" does not match.
     */
    public static final Pattern pushMessagePattern = Pattern.compile(".*?push=1&msg=(.+).*");
    /**
     * Six comma-separated fields, each digits or "x", and only the last may be negative. Groups 3,
     * 4, 6 and 8 map to mode, temperature, schedule and regulation, and getExecString writes "x"
     * for the fields in groups 5 and 7.
     */
    public static final Pattern thermostatPattern = Pattern.compile(".*a=(\\d+)&z=(\\d+)&tmst=(\\d+|x),(\\d+|x),(\\d+|x),(\\d+|x),(\\d+|x),(-?\\d+|x).*");
    /**
     * Profile number, stored in actionValue under mode 32 (0x20).
     */
    public static final Pattern profilePattern = Pattern.compile(".*profile=(\\d+).*");
    /**
     * Maps arm modes 0 to 4 to localized names; any other value yields the unknown-mode text.
     */
    public static String GetArmModeString(final int mode) {
        switch (mode) {
            case 0x01: {
                return Strings.Get(R.string.aa_arm);
            }
            case 0x00: {
                return Strings.Get(R.string.aa_disarm);
            }
            case 0x02: {
                return Strings.Get(R.string.aa_home);
            }
            case 0x03: {
                return Strings.Get(R.string.aa_home_2);
            }
            case 0x04: {
                return Strings.Get(R.string.aa_home_3);
            }
        }
        return Strings.Get(R.string.aa_unknown_mode);
    }

    /**
     * Prefers the zone-name description when the provider reports its sensor list as available.
     * Any RuntimeException from fetching the list or building that text is swallowed, and the
     * plain getActionString result is returned instead; a null provider goes straight to the plain
     * text.
     */
    public static String GetSubstitutedSensorsString(final AutomationAction automationAction,
                                                     final ISensorListProvider<?> sensorListProvider) {
        // A null action raises IllegalArgumentException before the provider is consulted; the
        // provider itself may be null.
        if (automationAction == null) {
            throw new IllegalArgumentException("actionValue");
        }
        if (sensorListProvider != null &&
                sensorListProvider.isSensorListAvailable()) {
            try {
                return automationAction.getSensorActionString(sensorListProvider.getSensorList(SensorType.NoProperty));
            } catch (final RuntimeException ignored) {
            }
        }

        return automationAction.getActionString();
    }

    /**
     * Null or empty input yields an empty action with mode 0. Otherwise a fresh default instance
     * is filled by the first branch whose pattern matches, and text that matches none returns with
     * mode 0 and the constructor defaults. In branches using Integer.parseInt, digits beyond int
     * range throw NumberFormatException, which is not caught here.
     */
    public static AutomationAction parse(final String automationActionString) {
        if (StringUtil.IsNullOrEmpty(automationActionString)) {
            return AutomationAction.Empty();
        }

        final AutomationAction actionValue = new AutomationAction();

        // Creating a Matcher does no matching; each one runs only through its own find call in the
        // chain below, so the tests after the branch taken are never evaluated.
        final Matcher zoneSwitchOffMatcher = zoneSwitchOffPattern.matcher(automationActionString);
        final Matcher zoneSwitchOnTimerMatcher = zoneSwitchOnTimerPattern.matcher(automationActionString);
        final Matcher zoneSwitchOnMatcher = zoneSwitchOnPattern.matcher(automationActionString);
        final Matcher groupSwitchOffMatcher = groupSwitchOffPattern.matcher(automationActionString);
        final Matcher groupSwitchOnTimerMatcher = groupSwitchOnTimerPattern.matcher(automationActionString);
        final Matcher groupSwitchOnMatcher = groupSwitchOnPattern.matcher(automationActionString);
        final Matcher huePattern = zoneHuePattern.matcher(automationActionString);
        final Matcher armModeMatcher = armModePattern.matcher(automationActionString);
        final Matcher zoneNoFrameImageMatcher = zoneNoFrameImagePattern.matcher(automationActionString);
        final Matcher allNoFrameImageMatcher = allNoFrameImagePattern.matcher(automationActionString);
        final Matcher zoneImageMatcher = zoneImagePattern.matcher(automationActionString);
        final Matcher allImageMatcher = allImagePattern.matcher(automationActionString);
        final Matcher cameraSnapshotMatcher = cameraSnapshotPattern.matcher(automationActionString);
        final Matcher zoneVideoMatcher = zoneVideoPattern.matcher(automationActionString);
        final Matcher allVideoMatcher = allVideoPattern.matcher(automationActionString);
        final Matcher zoneUploadPicMatcher = zoneUploadPicPattern.matcher(automationActionString);
        final Matcher zoneSwitchNumberMatcher = zoneSwitchNumberPattern.matcher(automationActionString);
        final Matcher zoneTriggerMatcher = zoneTriggerPattern.matcher(automationActionString);
        final Matcher zoneToggleSwitchMatcher = zoneToggleSwitchPattern.matcher(automationActionString);
        final Matcher groupToggleSwitchMatcher = groupToggleSwitchPattern.matcher(automationActionString);
        final Matcher userTriggerMatcher = userTriggerPattern.matcher(automationActionString);
        final Matcher zoneBypassOnMatcher = zoneBypassOnPattern.matcher(automationActionString);
        final Matcher zoneBypassOffMatcher = zoneBypassOffPattern.matcher(automationActionString);
        final Matcher cameraImageMatcher = cameraImagePattern.matcher(automationActionString);
        final Matcher urlMatcher = urlPattern.matcher(automationActionString);
        final Matcher pushMessageMatcher = pushMessagePattern.matcher(automationActionString);
        final Matcher thermostatMatcher = thermostatPattern.matcher(automationActionString);
        final Matcher profileMatcher = profilePattern.matcher(automationActionString);

        // Both are run before the chain because the url branch compares where each captured value
        // starts to decide which key came first.
        final boolean urlFound = urlMatcher.find();
        final boolean pushFound = pushMessageMatcher.find();

        // Order matters below. Url, push, profile and thermostat are tested before the switch and
        // camera patterns, and between url and push the earlier key wins. The url and message
        // capture the whole rest of the string, so any key text inside them can't be misread as
        // a second command. Mode numbers here are decimal: 32, 24, 26 and 25 are 0x20, 0x18, 0x1A
        // and 0x19 in the other switches.
        if (urlFound && (!pushFound || urlMatcher.start(1) < pushMessageMatcher.start(1))) {
            actionValue.setActionMode(24);
            actionValue.setUrl(MiscUtil.GetValueOrDefault(urlMatcher.group(1), ""));
        } else if (pushFound) {
            // Example: in "push=1&msg=hi url=x" the push value starts first, so this branch runs
            // and the message becomes "hi url=x".
            actionValue.setActionMode(26);
            actionValue.setMessage(pushMessageMatcher.group(1));
        } else if (profileMatcher.find()) {
            actionValue.setActionMode(32);
            // "profile=3" stores 3 in actionValue; no area or zone is read for this mode.
            actionValue.setActionValue(Integer.parseInt(profileMatcher.group(1)));
        } else if (thermostatMatcher.find()) {
            // Example: "a=1&z=2&tmst=4,2150,x,1,x,5" captures "1" and "2" for area and zone, "4"
            // for the mode, "2150" for the temperature, "1" for the schedule and "5" for the
            // regulation, while the two middle "x" fields are passed over.
            actionValue.setActionMode(25);
            final String areaString = thermostatMatcher.group(1);
            final String zoneString = thermostatMatcher.group(2);
            final String settingsString = thermostatMatcher.group(3);
            @SuppressWarnings("SpellCheckingInspection")
            final String temperatureString = thermostatMatcher.group(4);
            // groups 5 and 7 are not used
            final String profileString = thermostatMatcher.group(6);
            final String regulationString = thermostatMatcher.group(8);

            final int area = StringUtil.TryParse(areaString, 1);
            final int zone = StringUtil.TryParse(zoneString, 1);

            // Schedule field: "0" and "1" give false and true; "x" or any other digits leave null,
            // which getExecString writes back as "x".
            Boolean scheduledSettings;
            //noinspection incomplete-switch
            switch (profileString) {
                case "0":
                    scheduledSettings = false;
                    break;
                case "1":
                    scheduledSettings = true;
                    break;
                case "x":
                default:
                    scheduledSettings = null;
                    break;
            }

            Boolean thermostatMode;
            // Only "4" means on and "0" off; "x" or any other number, such as "2", becomes null
            // and is written back as "x".
            switch (settingsString) {
                case "4":
                    thermostatMode = true;
                    break;
                case "0":
                    thermostatMode = false;
                    break;
                default:
                    thermostatMode = null;
                    break;
            }

            final Integer requestedTemperature = StringUtil.TryParse(temperatureString);
            final Integer regulation = StringUtil.TryParse(regulationString);

            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
            actionValue.thermostatMode = thermostatMode;
            actionValue.requestedTemperature = requestedTemperature;
            actionValue.setScheduledSettings(scheduledSettings);
            actionValue.setRegulation(regulation);

        } else if (zoneSwitchOffMatcher.find()) {
            actionValue.setActionMode(0x01); // ZoneOff
            final int area = Integer.parseInt(zoneSwitchOffMatcher.group(1));
            final int zone = Integer.parseInt(zoneSwitchOffMatcher.group(2));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
        } else if (zoneSwitchOnTimerMatcher.find()) {
            // Must come before the plain zone-on test below, whose pattern also accepts
            // "sw=on&pd=..." and would drop the duration.
            actionValue.setActionMode(0x04); // ZoneOnTimer
            final int area = Integer.parseInt(zoneSwitchOnTimerMatcher.group(1));
            final int zone = Integer.parseInt(zoneSwitchOnTimerMatcher.group(2));
            // When group 3 captured ":", the number is negated: "pd=:45" stores -45 (45 seconds)
            // and "pd=45" stores 45 (minutes).
            int minutes = Integer.parseInt(zoneSwitchOnTimerMatcher.group(4));
            if (zoneSwitchOnTimerMatcher.group(3) != null) {
                minutes *= -1;
            }

            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
            actionValue.setActionTime(minutes);
        } else if (zoneSwitchOnMatcher.find()) {
            actionValue.setActionMode(0x03); // ZoneOn
            final int area = Integer.parseInt(zoneSwitchOnMatcher.group(1));
            final int zone = Integer.parseInt(zoneSwitchOnMatcher.group(2));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
        } else if (groupSwitchOffMatcher.find()) {
            actionValue.setActionMode(0x07); // GroupOff
            final int group = Integer.parseInt(groupSwitchOffMatcher.group(1));
            actionValue.setActionChannel(group);
        } else if (groupSwitchOnTimerMatcher.find()) {
            // As with the zone timer, this runs before the plain group-on test, and a ":" in group
            // 2 turns the number from group 3 into negative seconds.
            actionValue.setActionMode(0x09); // GroupOnTimer
            final int group = Integer.parseInt(groupSwitchOnTimerMatcher.group(1));
            int minutes = Integer.parseInt(groupSwitchOnTimerMatcher.group(3));
            if (groupSwitchOnTimerMatcher.group(2) != null) {
                minutes *= -1;
            }

            actionValue.setActionChannel(group);
            actionValue.setActionTime(minutes);
        } else if (groupSwitchOnMatcher.find()) {
            actionValue.setActionMode(0x08); // GroupOn
            final int group = Integer.parseInt(groupSwitchOnMatcher.group(1));
            actionValue.setActionChannel(group);
        } else if (groupToggleSwitchMatcher.find()) {
            // The only group pattern with "toggle", so its place after the group-on test does not
            // change which branch wins.
            actionValue.setActionMode(0x1D); // GroupToggleSwitch
            final int group = Integer.parseInt(groupToggleSwitchMatcher.group(1));
            actionValue.setActionChannel(group);
        } else if (huePattern.find()) {
            // Example: "a=1&z=4&hue=2,80" stores area 1, zone 4, command 2 in actionChannel and
            // value 80 in actionValue.
            actionValue.setActionMode(0x1C); // Hue
            final int area = Integer.parseInt(huePattern.group(1));
            final int zone = Integer.parseInt(huePattern.group(2));
            final int command = Integer.parseInt(huePattern.group(3));
            final int value = Integer.parseInt(huePattern.group(4));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
            actionValue.setActionChannel(command);
            actionValue.setActionValue(value);
        } else if (armModeMatcher.find()) {
            // The m= number is kept only for known device types. On XT1, m=1, 2 and 3 become arm
            // modes 0, 2 and 1, and any other m leaves the default 0; on device types not named
            // below the arm mode also stays 0.
            actionValue.setActionMode(0x0A); // ArmMode
            final int area = Integer.parseInt(armModeMatcher.group(1));
            final int armMode = Integer.parseInt(armModeMatcher.group(2));
            if (ProfilesManager.GetDeviceType() == DeviceType.XT1) {
                switch (armMode) {
                    case 1:
                        actionValue.setActionArmMode(0);
                        break;
                    case 2:
                        actionValue.setActionArmMode(2);
                        break;
                    case 3:
                        actionValue.setActionArmMode(1);
                        break;
                }
            } else if (ProfilesManager.GetDeviceType() == DeviceType.XT2 ||
                    ProfilesManager.GetDeviceType() == DeviceType.XT2Plus ||
                    ProfilesManager.GetDeviceType() == DeviceType.XT3 ||
                    ProfilesManager.GetDeviceType() == DeviceType.XT1Plus) {
                actionValue.setActionArmMode(armMode); // 1:1
            }
            // The area is stored for every device type, though the XT1 exec string always writes
            // a=1.
            actionValue.setActionArea(area);
        } else if (zoneNoFrameImageMatcher.find()) {
            actionValue.setActionMode(0x13); // ZonePictureNoFrame
            final int area = Integer.parseInt(zoneNoFrameImageMatcher.group(1));
            final int zone = Integer.parseInt(zoneNoFrameImageMatcher.group(2));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
        } else if (allNoFrameImageMatcher.find()) {
            final int area = Integer.parseInt(allNoFrameImageMatcher.group(1));
            actionValue.setActionArea(area);
            actionValue.setActionMode(0x14); // AllPicturesNoFrame
        } else if (zoneImageMatcher.find()) {
            actionValue.setActionMode(0x0B); // ZonePicture
            final int area = Integer.parseInt(zoneImageMatcher.group(1));
            final int zone = Integer.parseInt(zoneImageMatcher.group(2));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
        } else if (allImageMatcher.find()) {
            final int area = Integer.parseInt(allImageMatcher.group(1));
            actionValue.setActionArea(area);
            actionValue.setActionMode(0x0C); // AllPictures
        } else if (zoneUploadPicMatcher.find()) {
            // Example: "a=1&z=3&upic=18" stores command 18, which getUpicCommandString shows as
            // device 1, function 2.
            actionValue.setActionMode(0x0F); // UPic
            final int area = Integer.parseInt(zoneUploadPicMatcher.group(1));
            final int zone = Integer.parseInt(zoneUploadPicMatcher.group(2));
            final int command = Integer.parseInt(zoneUploadPicMatcher.group(3));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
            actionValue.setActionValue(command);

        } else if (zoneSwitchNumberMatcher.find()) {
            // Tested after the on, off and timer branches; "a=1&z=3&sw=50" stores area 1, zone 3
            // and 50 as actionValue.
            actionValue.setActionMode(0x05); // ZoneSwitchNumber
            final int area = Integer.parseInt(zoneSwitchNumberMatcher.group(1));
            final int zone = Integer.parseInt(zoneSwitchNumberMatcher.group(2));
            final int switchNumber = Integer.parseInt(zoneSwitchNumberMatcher.group(3));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
            actionValue.setActionValue(switchNumber);
        } else if (zoneTriggerMatcher.find()) {
            // Area and zone are stored from the text even for RSP codes, although getExecString
            // writes those codes back with a=1&z=0.
            actionValue.setActionMode(0x10);
            final int area = Integer.parseInt(zoneTriggerMatcher.group(1));
            final int zone = Integer.parseInt(zoneTriggerMatcher.group(2));
            final String trigger = zoneTriggerMatcher.group(3);

            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);

            // Codes map to alarm types in list order from 0 to 21; RSP15 and RSP17 have no case
            // and, like any other code not listed, fall to the default branch.
            switch (trigger) {
                case "TSH": {
                    actionValue.setActionAlarmType(0x00);
                    break;
                }
                case "TSL": {
                    actionValue.setActionAlarmType(0x01);
                    break;
                }
                case "PCH": {
                    actionValue.setActionAlarmType(0x02);
                    break;
                }
                case "HMH": {
                    actionValue.setActionAlarmType(0x03);
                    break;
                }
                case "HML": {
                    actionValue.setActionAlarmType(0x04);
                    break;
                }
                case "TSHS": {
                    actionValue.setActionAlarmType(0x05);
                    break;
                }
                case "TSLS": {
                    actionValue.setActionAlarmType(0x06);
                    break;
                }
                case "RSP4": {
                    actionValue.setActionAlarmType(0x07);
                    break;
                }
                case "RSP5": {
                    actionValue.setActionAlarmType(0x08);
                    break;
                }
                case "RSP6": {
                    actionValue.setActionAlarmType(0x09);
                    break;
                }
                case "RSP7": {
                    actionValue.setActionAlarmType(10);
                    break;
                }
                case "RSP8": {
                    actionValue.setActionAlarmType(11);
                    break;
                }
                case "RSP9": {
                    actionValue.setActionAlarmType(12);
                    break;
                }
                case "RSP10": {
                    actionValue.setActionAlarmType(13);
                    break;
                }
                case "RSP11": {
                    actionValue.setActionAlarmType(14);
                    break;
                }
                case "RSP12": {
                    actionValue.setActionAlarmType(15);
                    break;
                }
                case "RSP13": {
                    actionValue.setActionAlarmType(16);
                    break;
                }
                case "RSP14": {
                    actionValue.setActionAlarmType(17);
                    break;
                }
                case "RSP16": {
                    actionValue.setActionAlarmType(18);
                    break;
                }
                case "RSP18": {
                    actionValue.setActionAlarmType(19);
                    break;
                }
                case "RSP19": {
                    actionValue.setActionAlarmType(20);
                    break;
                }
                case "RSP99": {
                    actionValue.setActionAlarmType(21);
                    break;
                }
                // Codes without a case leave actionAlarmType at 0, so getExecString writes such an
                // action back as TSH with the parsed area and zone.
                default: {
                    break;
                }
            }
        } else if (zoneToggleSwitchMatcher.find()) {
            // Reached only after the numeric switch test; "toggle" is not digits, so the two never
            // compete for the same text.
            actionValue.setActionMode(0x06); // ZoneToggleSwitch
            final int area = Integer.parseInt(zoneToggleSwitchMatcher.group(1));
            final int zone = Integer.parseInt(zoneToggleSwitchMatcher.group(2));
            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
        } else if (zoneVideoMatcher.find()) {
            actionValue.setActionMode(0x0D); // ZoneVideo
            final int area = Integer.parseInt(zoneVideoMatcher.group(1));
            final int zone = Integer.parseInt(zoneVideoMatcher.group(2));

            actionValue.setActionArea(area);
            actionValue.setActionZone(zone);
        } else if (allVideoMatcher.find()) {
            actionValue.setActionMode(0x0E); // AllVideos
            actionValue.setActionArea(Integer.parseInt(allVideoMatcher.group(1)));
        } else if (userTriggerMatcher.find()) {
            // Group 2 is the scene number after "USR"; getActionString shows values above 50
            // reduced by 50.
            actionValue.setActionMode(0x15); // UserTrigger
            actionValue.setActionArea(Integer.parseInt(userTriggerMatcher.group(1)));
            actionValue.setActionValue(Integer.parseInt(userTriggerMatcher.group(2)));
        } else if (zoneBypassOnMatcher.find()) {
            actionValue.setActionMode(0x11); // ZoneBypassOn
            actionValue.setActionArea(Integer.parseInt(zoneBypassOnMatcher.group(1)));
            actionValue.setActionZone(Integer.parseInt(zoneBypassOnMatcher.group(2)));
        } else if (zoneBypassOffMatcher.find()) {
            actionValue.setActionMode(0x12); // ZoneBypassOff
            actionValue.setActionArea(Integer.parseInt(zoneBypassOffMatcher.group(1)));
            actionValue.setActionZone(Integer.parseInt(zoneBypassOffMatcher.group(2)));
        } else if (cameraImageMatcher.find()) {
            // Camera id 0 selects the all-cameras mode and any other id a single camera:
            // "cam=0&req=img" gives mode 0x17, "cam=2&req=img" mode 0x16.
            if (Integer.parseInt(cameraImageMatcher.group(1)) == 0) {
                actionValue.setActionMode(0x17); // AllCameras
            } else {
                actionValue.setActionMode(0x16); // SingleCamera
            }

            // The id is stored for both modes, so the all-cameras case holds actionValue 0.
            actionValue.setActionValue(Integer.parseInt(cameraImageMatcher.group(1)));

        } else if (cameraSnapshotMatcher.find()) {
            // Unlike the image branch, id 0 is detected by string comparison, so
            // "cam=00&req=snapshot" becomes a single-camera snapshot with value 0; in the
            // all-cameras case actionValue keeps its default 0.
            final String cameraId = cameraSnapshotMatcher.group(1);
            if ("0".equals(cameraId)) {
                actionValue.setActionMode(0x1F); // SnapshotAllCameras
            } else {
                actionValue.setActionMode(0x1E); // CameraSnapshot
                actionValue.setActionValue(Integer.parseInt(cameraId));
            }
        } else {
            // No pattern matched: mode 0 makes isEmpty true and getExecString return an empty
            // string.
            actionValue.setActionMode(0x00); // Unknown
        }

        return actionValue;
    }

    /**
     * Two actions are equal when they produce the same exec string. Fields the mode does not
     * serialize, such as a leftover message on a zone switch, are ignored, and for arm-mode
     * actions the result depends on the current device type.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutomationAction)) {
            return false;
        }

        return StringUtil.Equals(getExecString(), ((AutomationAction) other).getExecString());
    }

    public int getActionAlarmType() {
        return actionAlarmType;
    }

    public int getActionArea() {
        return actionArea;
    }

    public int getActionArmMode() {
        return actionArmMode;
    }

    public int getActionChannel() {
        return actionChannel;
    }

    /**
     * Localized description built from actionMode with numeric area, zone and channel. Modes
     * without a case below, such as 0x02, 0x1B or values above 0x20, yield the unknown-action
     * text; on devices other than XT1 most results then get an area prefix.
     */
    public String getActionString() {
        String actionString = null;

        //0x00:None, 0x01:ZoneOff, 0x03:ZoneOn, 0x04:ZoneOnTimer, 0x05:ZoneValue
        switch (actionMode) {
            // Mode 0 still returns text, and because 0 is not in the no-prefix list it gets the
            // area prefix on non-XT1 devices.
            case 0x00: {
                actionString = Strings.Get(R.string.aa_none);
                break;
            }
            case 0x01: {
                actionString = Strings.Get(R.string.aa_zone_off, actionZone);
                break;
            }
            case 0x03: {
                actionString = Strings.Get(R.string.aa_zone_on_fmt, actionZone);
                break;
            }
            case 0x04: {
                String timeString;
                // Example: -30 shows as 30 seconds, 90 as 90 minutes and 180 as 3 hours; hours use
                // integer division, so 150 shows as 2 hours, and exactly 120 stays in minutes.
                if (actionTime < 0) {
                    timeString = (actionTime * -1) + Strings.Get(R.string.aa_seconds);
                } else if (actionTime > 2 * 60) {
                    timeString = (actionTime / 60) + Strings.Get(R.string.aa_hours);
                } else {
                    timeString = actionTime + Strings.Get(R.string.aa_minutes);
                }

                actionString = Strings.Get(R.string.aa_zone_on_timer_fmt, actionZone, timeString);
                break;
            }
            case 0x05: {
                actionString = Strings.Get(R.string.aa_zone_value_fmt, actionZone, actionValue);
                break;
            }
            case 0x06: {
                actionString = Strings.Get(R.string.aa_zone_toggle_fmt, actionZone);
                break;
            }
            case 0x07: { //0x07:GroupOff, 0x08:GroupOn, 0x09:GroupOnTimer
                actionString = Strings.Get(R.string.aa_group_off_fmt, actionChannel);
                break;
            }
            case 0x08: {
                actionString = Strings.Get(R.string.aa_group_on_fmt, actionChannel);
                break;
            }
            // Same duration rules as the zone timer, with the group number in place of the zone.
            case 0x09: {
                String timeString;
                if (actionTime < 0) {
                    timeString = (actionTime * -1) + Strings.Get(R.string.aa_seconds);
                } else if (actionTime > 2 * 60) {
                    timeString = (actionTime / 60) + Strings.Get(R.string.aa_hours);
                } else {
                    timeString = actionTime + Strings.Get(R.string.aa_minutes);
                }

                actionString = Strings.Get(R.string.aa_group_on_timer_fmt, actionChannel, timeString);
                break;
            }
            // The arm-mode name is appended directly to the mode-change text, with no separator
            // added here.
            case 0x0A: {// ArmMode
                actionString = Strings.Get(R.string.aa_mode_change) + GetArmModeString(actionArmMode);
                break;
            }
            case 0x0B: {
                actionString = Strings.Get(R.string.aa_req_pic_zone, actionZone);
                break;
            }
            case 0x0C: {
                actionString = Strings.Get(R.string.aa_req_pic_all);
                break;
            }

            case 0x0D: {
                actionString = Strings.Get(R.string.aa_req_vid, actionZone);
                break;
            }

            case 0x0E: {
                actionString = Strings.Get(R.string.aa_req_vid_all);
                break;
            }
            // Area and zone appear in this format and, on non-XT1 devices, the area appears again
            // in the prefix added below.
            case 0x0F: {
                actionString = Strings.Get(R.string.aa_upic_set_fmt, actionArea, actionZone, getUpicCommandString());
                break;
            }
            // Alarm types 0 to 6 put the zone number between a start and an end text; 7 to 21 use
            // fixed texts without a zone, matching the a=1&z=0 that getExecString writes for them.
            case 0x10: {
                if (actionAlarmType == 0x00) {
                    actionString = Strings.Get(R.string.aa_trigger_high_temp_alert_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x01) {
                    actionString = Strings.Get(R.string.aa_trigger_low_temp_alert_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x02) {
                    actionString = Strings.Get(R.string.aa_trigger_high_power_alert_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x03) {
                    actionString = Strings.Get(R.string.aa_trigger_humidity_high_alert_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x04) {
                    actionString = Strings.Get(R.string.aa_trigger_humidity_low_alert_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x05) {
                    actionString = Strings.Get(R.string.aa_trigger_high_temp_alert_silent_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x06) {
                    actionString = Strings.Get(R.string.aa_trigger_low_temp_alert_silent_start) + actionZone + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x07) {
                    actionString = Strings.Get(R.string.aa_trigger_perimeter) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x08) {
                    actionString = Strings.Get(R.string.aa_trigger_burglar) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 0x09) {
                    actionString = Strings.Get(R.string.aa_trigger_smoke) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 10) {
                    actionString = Strings.Get(R.string.aa_trigger_medical) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 11) {
                    actionString = Strings.Get(R.string.aa_trigger_water) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 12) {
                    actionString = Strings.Get(R.string.aa_trigger_panic_silent) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 13) {
                    actionString = Strings.Get(R.string.aa_trigger_panic) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 14) {
                    actionString = Strings.Get(R.string.aa_trigger_emergency) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 15) {
                    actionString = Strings.Get(R.string.aa_trigger_fire) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 16) {
                    actionString = Strings.Get(R.string.aa_trigger_co) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 17) {
                    actionString = Strings.Get(R.string.aa_trigger_outdoor) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 18) {
                    actionString = Strings.Get(R.string.aa_trigger_emergency_silent) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 19) {
                    actionString = Strings.Get(R.string.aa_trigger_gas) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 20) {
                    actionString = Strings.Get(R.string.aa_trigger_heat) + Strings.Get(R.string.aa_trigger_alert_end);
                } else if (actionAlarmType == 21) {
                    actionString = Strings.Get(R.string.aa_trigger_silent) + Strings.Get(R.string.aa_trigger_alert_end);
                }
                // Any alarm type outside 0 to 21 leaves actionString null here and gets the
                // generic alert text.
                if (actionString == null) {
                    actionString = Strings.Get(R.string.aa_trigger_alert);
                }
                break;
            }
            case 0x11: {
                actionString = Strings.Get(R.string.aa_bypass_on_fmt, actionArea, actionZone);
                break;
            }
            case 0x12: {
                actionString = Strings.Get(R.string.aa_bypass_off_fmt, actionArea, actionZone);
                break;
            }
            case 0x13: {
                actionString = Strings.Get(R.string.aa_req_pic_nf_fmt, actionZone);
                break;
            }
            case 0x14: {
                actionString = Strings.Get(R.string.aa_req_pic_all_nf);
                break;
            }
            case 0x15: {// UserTrigger
                int intAdjustedScene = actionValue;
                // Scene numbers above 50 are shown reduced by 50: actionValue 53 is shown as 3,
                // while 50 and below are shown unchanged.
                if (intAdjustedScene > 50) {
                    intAdjustedScene -= 50;
                }
                actionString = Strings.Get(R.string.aa_apply_scene_fmt, intAdjustedScene);
                break;
            }
            case 0x16: // SingleCamera
            {
                actionString = Strings.Get(R.string.aa_request_cam, actionValue);
                break;
            }
            case 0x17: {
                actionString = Strings.Get(R.string.aa_request_cam_all);
                break;
            }
            // The url is appended raw after the fixed label and parameter texts.
            case 0x18: // Url
            {
                actionString = Strings.Concat(R.string.aa_actionurl, R.string.point_point_space, R.string.url) +
                        Strings.Concat(R.string.comma_space_seperator, R.string.aa_parameter, R.string.point_point_space) +
                        getUrl();
                break;
            }
            // The thermostat text is formatted with area and zone, and since 0x19 is not in the
            // no-prefix list the area prefix below is added as well on non-XT1 devices.
            case 0x19: // Heating
            {
                actionString = Strings.Get(R.string.thermostat) + " " + getThermostatString();
                break;
            }
            // The message is appended raw after the push label.
            case 0x1A: // push message
            {
                actionString = Strings.Concat(R.string.aa_push, R.string.point_point_space) + getMessage();
                break;
            }
            case 0x1C: // Hue
            {
                actionString = Strings.Get(R.string.aa_hue, actionZone);
                break;
            }
            case 0x1D: // GroupToggleSwitch
            {
                actionString = Strings.Get(R.string.aa_group_toggle_fmt, actionChannel);
                break;
            }
            case 0x1E: {
                actionString = Strings.Get(R.string.aa_request_cam_img, actionValue);
                break;
            }
            case 0x1F: {
                actionString = Strings.Get(R.string.aa_request_cam_img_all);
                break;
            }
            case 0x20: // SwitchProfile
            {
                actionString = Strings.Get(R.string.aa_switch_profile_fmt, actionValue);
                break;
            }
        }

        // Modes with no case return here, before the prefix step, so this text never carries an
        // area prefix.
        if (actionString == null) {
            return Strings.Get(R.string.aa_unknown_action);
        }

        // Descriptions on XT1 never carry the area prefix.
        if (ProfilesManager.GetDeviceType() != DeviceType.XT1) {
            // actions not bound to an area get no area prefix
            switch (getActionMode()) {
                case 0x07: //0x07:GroupOff, 0x08:GroupOn, 0x09:GroupOnTimer
                case 0x08:
                case 0x09:
                case 0x10:  // Trigger
                case 0x1D: // GroupToggleSwitch
                case 0x15: // Scenes
                case 0x16: // SingleCamera
                case 0x17: // SingleCamera all
                    break;
                // The prefix is the area label, the area number and a separator, placed in front
                // of the text built above.
                default:
                    actionString = Strings.Get(R.string.area_) + getActionArea() + Strings.Get(R.string.
                            space_pipe_space_seperator) + actionString;
            }
        }
        return actionString;
    }

    /**
     * Writes the fields back in the format parse reads, chosen by actionMode; mode 0 and modes
     * without a case, such as 0x02 and 0x1B, give an empty string. Integer fields use Locale.ROOT
     * so digits are never localized.
     */
    public String getExecString() {
        String execString = "";
        // Encodes the timer the way parse decodes it: -30 becomes ":30" and 10 stays "10". It is
        // built for every mode, but only the two timer cases read it.
        String timeString = "" + (getActionTime() < 0 ? ":" + (getActionTime() * -1) : getActionTime());
        //0x00:Unknown, 0x01:ZoneOff, 0x03:ZoneOn, 0x04:ZoneOnTimer, 0x05:ZoneValue
        //0x07:GroupOff, 0x08:GroupOn, 0x09:GroupOnTimer
        switch (getActionMode()) {
            case 0x00: // unknown
                break;
            case 0x0A: { //ArmMode
                // XT1 reverses the mapping in parse: arm modes 0, 1 and 2 become m=1, m=3 and m=2
                // in area 1, and any other arm mode appends nothing, leaving the string empty.
                // Other device types write area and arm mode unchanged.
                if (ProfilesManager.GetDeviceType() == DeviceType.XT1)
                    switch (getActionArmMode()) {
                        case 0:
                            execString += "a=1&m=1";
                            break;
                        case 1:
                            execString += "a=1&m=3";
                            break;
                        case 2:
                            execString += "a=1&m=2";
                            break;
                    }
                else
                    execString += String.format(Locale.ROOT, "a=%d&m=%d", getActionArea(), getActionArmMode());
                break;
            }
            // %s prints the int value as plain digits here, so "a=1&z=3&sw=50" parses back through
            // the numeric switch pattern.
            case 0x05:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&sw=%s", getActionArea(), getActionZone(), getActionValue());
                break;
            case 0x06:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&sw=toggle", getActionArea(), getActionZone());
                break;
            case 0x01:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&sw=off", getActionArea(), getActionZone());
                break;
            case 0x03:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&sw=on", getActionArea(), getActionZone());
                break;
            case 0x04:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&sw=on&pd=%s", getActionArea(), getActionZone(),
                        timeString);
                break;
            case 0x07:
                execString += String.format(Locale.ROOT, "g=%d&sw=off", getActionChannel());
                break;
            case 0x1D: // GroupToggleSwitch
                execString += String.format(Locale.ROOT, "g=%d&sw=toggle", getActionChannel());
                break;
            case 0x08:
                execString += String.format(Locale.ROOT, "g=%d&sw=on", getActionChannel());
                break;
            case 0x09:
                execString += String.format(Locale.ROOT, "g=%d&sw=on&pd=%s", getActionChannel(), timeString);
                break;
            case 0x0B:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&req=img", getActionArea(), getActionZone());
                break;
            case 0x0C:
                execString += String.format(Locale.ROOT, "a=%d&req=img_all", getActionArea());
                break;
            case 0x0D:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&req=vid", getActionArea(), getActionZone());
                break;
            case 0x0E:
                execString += String.format(Locale.ROOT, "a=%d&req=vid_all", getActionArea());
                break;
            case 0x0F:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&upic=%d", getActionArea(), getActionZone(),
                        getActionValue());
                break;
            // Alarm types 0 to 6 keep the action's area and zone; 7 to 21 write a=1&z=0 whatever
            // was stored, and any other value appends nothing, leaving the string empty.
            case 0x10: // Trigger
            {
                if (getActionAlarmType() == 0) {
                    // TSH
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=TSH", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 1) {
                    // TSL
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=TSL", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 2) {
                    // PCH
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=PCH", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 3) {
                    // HMH and HML, like the temperature codes above, carry the stored area and
                    // zone.
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=HMH", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 4) {
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=HML", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 5) {
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=TSHS", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 6) {
                    execString += String.format(Locale.ROOT, "a=%d&z=%d&trigger=TSLS", getActionArea(), getActionZone());
                } else if (getActionAlarmType() == 7) {
                    execString += "a=1&z=0&trigger=RSP4";
                } else if (getActionAlarmType() == 8) {
                    execString += "a=1&z=0&trigger=RSP5";
                } else if (getActionAlarmType() == 9) {
                    execString += "a=1&z=0&trigger=RSP6";
                } else if (getActionAlarmType() == 10) {
                    execString += "a=1&z=0&trigger=RSP7";
                } else if (getActionAlarmType() == 11) {
                    execString += "a=1&z=0&trigger=RSP8";
                } else if (getActionAlarmType() == 12) {
                    execString += "a=1&z=0&trigger=RSP9";
                } else if (getActionAlarmType() == 13) {
                    execString += "a=1&z=0&trigger=RSP10";
                } else if (getActionAlarmType() == 14) {
                    execString += "a=1&z=0&trigger=RSP11";
                } else if (getActionAlarmType() == 15) {
                    execString += "a=1&z=0&trigger=RSP12";
                } else if (getActionAlarmType() == 16) {
                    execString += "a=1&z=0&trigger=RSP13";
                } else if (getActionAlarmType() == 17) {
                    execString += "a=1&z=0&trigger=RSP14";
                } else if (getActionAlarmType() == 18) {
                    execString += "a=1&z=0&trigger=RSP16";
                } else if (getActionAlarmType() == 19) {
                    execString += "a=1&z=0&trigger=RSP18";
                } else if (getActionAlarmType() == 20) {
                    execString += "a=1&z=0&trigger=RSP19";
                } else if (getActionAlarmType() == 21) {
                    execString += "a=1&z=0&trigger=RSP99";
                }
                break;
            }
            case 0x11:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&bypass=on", getActionArea(), getActionZone());
                break;
            case 0x12:
                execString += String.format(Locale.ROOT, "a=%d&z=%d&bypass=off", getActionArea(), getActionZone());
                break;
            case 0x13: // ZonePictureNoFrame
                execString += String.format(Locale.ROOT, "a=%d&z=%s&req=img_nf", getActionArea(), getActionZone());
                break;
            case 0x14: // AllPicturesNoFrame
                execString += String.format(Locale.ROOT, "a=%d&req=img_all_nf", getActionArea());
                break;
            // Written for area 1 whatever area parse stored; the scene number follows USR.
            case 0x15: // Scene
                execString += String.format(Locale.ROOT, "a=1&trigger=USR%d", getActionValue());
                break;
            case 0x16: // SingleCamera
                execString += String.format(Locale.ROOT, "cam=%d&req=img", getActionValue());
                break;
            case 0x17: // all cameras
                execString += "cam=0&req=img";
                break;
            case 0x18: // Url
                // No Locale is passed, which only matters for number formats. The url is appended
                // raw, and because parse reads everything after url= back, '&' inside it survives
                // a round trip; an empty url gives "url=", which the .+ in the url pattern does
                // not match.
                execString += String.format("url=%s", getUrl());
                break;
            case 0x19: // Heating
                // Example: mode on, temperature 2150, schedule null and regulation null give
                // "a=1&z=2&tmst=4,2150,x,x,x,x" for area 1 zone 2; the third and fifth fields are
                // always "x".
                String thermostatMode = getThermostatMode() == null ? "x" : getThermostatMode() ? "4" : "0";
                String regulation = getRegulation() == null ? "x" : "" + getRegulation();
                String scheduledSettings = getScheduledSettings() == null ? "x" : getScheduledSettings() ? "1" : "0";
                String requestedTemperature = getRequestedTemperature() == null ? "x" : "" + getRequestedTemperature();
                execString += String.format(Locale.ROOT, "a=%d&z=%d&tmst=%s,%s,x,%s,x,%s", getActionArea(),
                        getActionZone(), thermostatMode, requestedTemperature, scheduledSettings, regulation);
                break;
            case 0x1A: // push
                // Appended raw, as parse reads everything after msg= back; an empty message gives
                // "push=1&msg=", which the .+ in the push pattern does not match.
                execString += "push=1&msg=" + getMessage();
                break;
            case 0x1C: // hue
                execString += String.format(Locale.ROOT, "a=%d&z=%d&hue=%d,%d", getActionArea(), getActionZone(),
                        getActionChannel(), getActionValue());
                break;
            case 0x1E: // single camera snapshot
                execString += String.format(Locale.ROOT, "cam=%d&req=snapshot", getActionValue());
                break;
            case 0x1F: // all cameras snapshots (snapshot of camera 0)
                execString += "cam=0&req=snapshot";
                break;
            case 0x20: // switch profile
                execString += String.format(Locale.ROOT, "profile=%d", getActionValue());
                break;
        }
        return execString;
    }

    /**
     * Builds the mode, temperature and regulation parts, joined by comma separators, and formats
     * them with area and zone; the schedule is not shown in this form. Trim receives ',' and ' '
     * for the ends, where a separator is left over when nothing follows the mode text.
     */
    @NonNull
    public String getThermostatString() {
        String settings = "";

        if (thermostatMode == null) {
            settings += Strings.Concat(R.string.noChange, R.string.comma_space_seperator);
        } else if (thermostatMode) {
            settings += Strings.Concat(R.string.tmst_on, R.string.comma_space_seperator);
        } else {
            settings += Strings.Concat(R.string.tmst_off, R.string.comma_space_seperator);
        }

        // Locale.ROOT keeps the decimal point as '.'; 2150 prints as "21.5°C".
        if (requestedTemperature != null) {
            settings += String.format(Locale.ROOT, "%.1f\u00b0C", requestedTemperature / 100.0f);
        }

        // Regulation 5 is passed to the format resource as 0.5.
        if (regulation != null) {
            settings += Strings.Get(R.string.comma_space_seperator) + Strings.Get(R.string.aa_tmst_regulation,
                    regulation / 10.0f);
        }
        return StringUtil.Trim(Strings.Get(R.string.aa_area_zone_fmt, actionArea, actionZone,
                settings), ',', ' ');
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getThermostatMode() {
        return thermostatMode;
    }

    public Integer getRequestedTemperature() {
        return requestedTemperature;
    }

    public Boolean getScheduledSettings() {
        return scheduledSettings;
    }

    public Integer getRegulation() {
        return regulation;
    }

    /**
     * Five device blocks of eight commands each: values 17 to 24, 33 to 40, 49 to 56, 65 to 72 and
     * 81 to 88 map to devices 1 to 5 with functions 1 to 8, so 34 reads as device 2, function 2.
     * Any other value gives the unknown-command text.
     */
    public String getUpicCommandString() {

        if (actionValue >= 17 && actionValue <= 24) {
            return Strings.Get(R.string.upic_device) + " 1" + Strings.Concat(R.string.point_point_space, R.string.function) + " " + (actionValue - 16);
        }

        if (actionValue >= 33 && actionValue <= 40) {
            return Strings.Get(R.string.upic_device) + " 2" + Strings.Concat(R.string.point_point_space, R.string.function) + " " + (actionValue - 32);
        }

        if (actionValue >= 49 && actionValue <= 56) {
            return Strings.Get(R.string.upic_device) + " 3" + Strings.Concat(R.string.point_point_space, R.string.function) + " " + (actionValue - 48);
        }

        if (actionValue >= 65 && actionValue <= 72) {
            return Strings.Get(R.string.upic_device) + " 4" + Strings.Concat(R.string.point_point_space, R.string.function) + " " + (actionValue - 64);
        }
        if (actionValue >= 81 && actionValue <= 88) {
            return Strings.Get(R.string.upic_device) + " 5" + Strings.Concat(R.string.point_point_space, R.string.function) + " " + (actionValue - 80);
        }

        return Strings.Get(R.string.aa_unknown_upic_command);
    }

    /**
     * Zone-named variant; a null name falls back to the area-and-zone form. Unlike that form it
     * shows the schedule after the temperature, and it uses the no-change text only when both mode
     * and schedule are null.
     */
    @NonNull
    public String getThermostatString(@Nullable final String zoneName) {
        if (zoneName == null) {
            return getThermostatString();
        }

        String settings = "";
        String modeAsString = "";
        String profileString = "";

        if (thermostatMode != null) {
            if (thermostatMode) {
                modeAsString += Strings.Concat(R.string.tmst_on, R.string.comma_space_seperator);
            } else {
                modeAsString += Strings.Concat(R.string.tmst_off, R.string.comma_space_seperator);
            }
        }

        // The schedule text is a fixed literal, not looked up through Strings like the other texts
        // here.
        if (scheduledSettings != null) {
            if (scheduledSettings) {
                profileString += "Zeitplan an";
            } else {
                profileString += "Zeitplan aus";
            }
        }

        // Example: mode null and schedule true skip the no-change text, so with temperature 2000
        // the settings read "20.0°C", a separator, then the schedule text.
        if (StringUtil.IsNullOrWhitespace(modeAsString + profileString)) {
            settings += Strings.Concat(R.string.noChange, R.string.comma_space_seperator);
        } else {
            settings += modeAsString;
        }

        if (requestedTemperature != null) {
            settings += String.format(Locale.ROOT, "%.1f\u00b0C", requestedTemperature / 100.0f);
        }

        if (!StringUtil.IsNullOrWhitespace(profileString)) {
            settings += Strings.Get(R.string.comma_space_seperator) + profileString;
        }

        if (regulation != null) {
            settings += Strings.Get(R.string.comma_space_seperator)
                    + Strings.Get(R.string.aa_tmst_regulation, regulation / 10.0f);
        }

        // Uses the zone-name format instead of area and zone, and the result is trimmed at the
        // ends with the same ',' and ' ' arguments as the other form.
        String result = Strings.Get(R.string.aa_area_zone_fmt_sn,
                zoneName, settings);

        return StringUtil.Trim(result,',',' ');

    }

    /**
     * Looks up the sensor whose area and zone equal this action's and, for zone-bound modes, uses
     * its name in place of the zone number. Other modes, or a null name, fall back to
     * getActionString(); text built with a name gets no area prefix. A null sensorList throws
     * NullPointerException.
     */
    public String getActionString(final ISensorList sensorList) {
        String actionString = null;
        final int area = getActionArea();
        final int zone = getActionZone();

        // The predicate reads area and zone from final locals captured by the anonymous class.
        final String zoneName = sensorList.getName(new Predicate<ISensorEntry>() {
            @Override
            public boolean evaluate(final ISensorEntry object) {
                return object.getArea() == area && object.getZone() == zone;
            }
        });

        // With a null name every mode, zone-bound or not, takes the fallback below.
        if (zoneName != null) {
            //
            // zone related actions
            //
            switch (actionMode) {
                case 0x01: {
                    actionString = Strings.Get(R.string.aa_zone_off_sn, zoneName);
                    break;
                }
                case 0x03: {
                    actionString = Strings.Get(R.string.aa_zone_on_fmt_sn, zoneName);
                    break;
                }
                case 0x04: {
                    String timeString;
                    if (actionTime < 0) {
                        timeString = (actionTime * -1) + Strings.Get(R.string.aa_seconds);
                    } else if (actionTime > 2 * 60) {
                        timeString = (actionTime / 60) + Strings.Get(R.string.aa_hours);
                    } else {
                        timeString = actionTime + Strings.Get(R.string.aa_minutes);
                    }

                    actionString = Strings.Get(R.string.aa_zone_on_timer_fmt_sn, zoneName, timeString);
                    break;
                }
                case 0x05: {
                    actionString = Strings.Get(R.string.aa_zone_value_fmt_sn, zoneName, actionValue);
                    break;
                }
                case 0x06: {
                    actionString = Strings.Get(R.string.aa_zone_toggle_fmt_sn, zoneName);
                    break;
                }
                case 0x0B: {
                    actionString = Strings.Get(R.string.aa_req_pic_zone_sn, zoneName);
                    break;
                }
                case 0x0D: {
                    actionString = Strings.Get(R.string.aa_req_vid_sn, zoneName);
                    break;
                }
                case 0x0F: {
                    actionString = Strings.Get(R.string.aa_upic_set_fmt_sn, zoneName, getUpicCommandString());
                    break;
                }
                case 0x11: {
                    actionString = Strings.Get(R.string.aa_bypass_on_fmt_sn, zoneName);
                    break;
                }
                case 0x12: {
                    actionString = Strings.Get(R.string.aa_bypass_off_fmt_sn, zoneName);
                    break;
                }
                case 0x13: {
                    actionString = Strings.Get(R.string.aa_req_pic_nf_fmt_sn, zoneName);
                    break;
                }
                // Uses the zone-named thermostat text, which also shows the schedule.
                case 0x19: {
                    actionString = Strings.Get(R.string.aa_thermostat_sn, getThermostatString(zoneName));
                    break;
                }
                case 0x1C: {
                    actionString = Strings.Get(R.string.aa_hue_sn, zoneName);
                    break;
                }
            }
        }
        if (actionString == null) {
            return getActionString(); // fallback to default
        } else {
            return actionString;
        }
    }

    /**
     * Same result as getActionString(ISensorList); GetSubstitutedSensorsString calls it under this
     * name.
     */
    public final String getSensorActionString(final ISensorList<?> sensorList) {
        return getActionString(sensorList);
    }

    public int getActionMode() {
        return actionMode;
    }

    public int getActionTime() {
        return actionTime;
    }

    public int getActionValue() {
        return actionValue;
    }

    public int getActionZone() {
        return actionZone;
    }

    /**
     * Hashes the same exec string that equals compares, so equal actions share a hash code;
     * changing a serialized field after storing the object in a hash-based collection changes its
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getExecString());
    }

    /**
     * True only for mode 0; no other field is checked.
     */
    public boolean isEmpty() {
        return actionMode == 0;
    }

    public void setActionAlarmType(final int actionAlarmType) {
        this.actionAlarmType = actionAlarmType;
    }

    public void setActionArea(final int actionArea) {
        this.actionArea = actionArea;
    }

    public void setActionArmMode(final int actionArmMode) {
        this.actionArmMode = actionArmMode;
    }

    public void setActionChannel(final int actionChannel) {
        this.actionChannel = actionChannel;
    }

    public void setActionMode(final int actionMode) {
        this.actionMode = actionMode;
    }

    public void setActionTime(final int actionTime) {
        this.actionTime = actionTime;
    }

    public void setActionValue(final int actionValue) {
        this.actionValue = actionValue;
    }

    public void setActionZone(final int actionZone) {
        this.actionZone = actionZone;
    }

    /**
     * Passes the value through GetValueOrDefault with "" as the default; assigning the public
     * field directly skips that.
     */
    public void setMessage(final String message) {
        this.message = MiscUtil.GetValueOrDefault(message, "");
    }

    public void setRegulation(final Integer regulation) {
        this.regulation = regulation;
    }

    public void setRequestedTemperature(final Integer requestedTemperature) {
        this.requestedTemperature = requestedTemperature;
    }

    public void setScheduledSettings(final Boolean scheduledSettings) {
        this.scheduledSettings = scheduledSettings;
    }

    public void setThermostatMode(final Boolean thermostatMode) {
        this.thermostatMode = thermostatMode;
    }

    /**
     * Same defaulting as setMessage; the public url field can still be assigned directly.
     */
    public void setUrl(final String url) {
        this.url = MiscUtil.GetValueOrDefault(url, "");
    }

    /**
     * Returns the localized description, not the exec string, so parse cannot read this output
     * back.
     */
    @Override
    @NonNull
    public String toString() {
        return getActionString();
    }

    /**
     * Each call returns a new default instance with mode 0, so callers may change it without
     * affecting other callers.
     */
    public static AutomationAction Empty() {
        return new AutomationAction();
    }

    /**
     * Null-aware equality for AutomationAction that ends in equals and so compares exec strings.
     */
    public static class Comparator implements EqualityComparator<AutomationAction> {
        /**
         * Private, so outside code uses the static Comparator field instead of creating instances.
         */
        private Comparator() {
        }

        @Override
        public boolean deepEquals(final Object o1, final Object o2) {
            return DeepEqualityHelper.alwaysEqual(this, o1, o2);
        }

        /**
         * Two nulls or the same reference are equal; a null first is unequal to anything else, and
         * a null second makes equals return false through its instanceof test.
         */
        public boolean equals(AutomationAction first, AutomationAction second) {
            if (first == second) {
                return true;
            }
            if (first == null) {
                return false;
            }
            return first.equals(second);
        }
    }
}
