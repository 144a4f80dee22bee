/*
 * Holds one automation trigger condition, reads it from its rule text and writes it back, and
 * turns it into a localized description. setText tries a fixed sequence of regular expressions and
 * fills the fields of the first one that matches. getText rebuilds the text from those fields and
 * wraps it in parentheses, and equals, hashCode and clone all go through getText, so only what
 * getText writes counts for equality or survives a copy. getRuleString and describeRule read the
 * same fields to produce user-facing sentences; describeRule also names the sensor from a sensor
 * list. The arm mode conversion reads the current device type from ProfilesManager, so text only
 * round-trips when it is parsed and written under the same device type.
 */
package de.quadato.lupusec.core.adapter.automation.expression;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.automation.entry.IAutomationEntry;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.ISensorList;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance holds one condition, and ruleMode decides which other fields matter. For example,
 * rule mode 3 uses area, zone, valueLow and valueHigh, while rule mode 15 uses only callType.
 */
public final class ExpressionValue extends ExpressionOperand implements IAutomationEntry, Cloneable {

    /**
     * This pattern combines a user_resp check with a mode check. Its text also matches
     * armModePattern and userRespPattern, so setText must try it before both of them.
     */
    public final static Pattern userRespModePattern = Pattern.compile(".*a(\\d+)\\.user_resp==(\\d+)&&a(\\d+)\\.mode==(\\d+).*");
    /**
     * Every unanchored pattern starts and ends with .*, so find() accepts the rule anywhere inside
     * a longer string. The greedy leading .* makes the groups come from the last occurrence:
     * a1.alarm==5||a2.alarm==6 gives area 2 and alarm 6.
     */
    public final static Pattern alarmPattern = Pattern.compile(".*a(\\d+)\\.alarm==(\\d+).*");
    public final static Pattern alarmActivePattern = Pattern.compile(".*a(\\d+)\\.alarm>0.*");
    /**
     * Entry and exit rules also contain the text armModePattern matches, so setText tests them
     * before it.
     */
    public final static Pattern entryPattern = Pattern.compile(".*a(\\d+)\\.mode==(\\d+)&&a(\\d+)\\.entry==1.*");
    public final static Pattern exitPattern = Pattern.compile(".*a(\\d+)\\.mode==(\\d+)&&a(\\d+)\\.exit==1.*");
    public final static Pattern armModePattern = Pattern.compile(".*a(\\d+)\\.mode==(\\d+).*");
    /**
     * (-?\d+)00 captures the value without its two trailing zeros, because backtracking leaves 00
     * for the literal. For example, temp>=2500 gives 25 and temp>=-500 gives -5.
     */
    public final static Pattern tempRangePattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.temp>=(-?\\d+)00&&a(\\d+)z(\\d+)\\.temp<=(-?\\d+)00.*");
    public final static Pattern luxRangePattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.lux>=(\\d+)&&a(\\d+)z(\\d+)\\.lux<=(\\d+).*");
    public final static Pattern tempBelowPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.temp<=(-?\\d+)00.*");
    public final static Pattern tempAbovePattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.temp>=(-?\\d+)00.*");
    /**
     * The power digits are captured whole, and setText divides them by 10; for example, power>=150
     * is stored as 15.
     */
    public final static Pattern powerAbovePattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.power>=(\\d+).*");
    public final static Pattern powerBelowPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.power<=(\\d+).*");
    public final static Pattern luxAbovePattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.lux>=(\\d+).*");
    public final static Pattern luxBelowPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.lux<=(\\d+).*");
    public final static Pattern humiAbovePattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.humi>=(\\d+).*");
    public final static Pattern humiBelowPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.humi<=(\\d+).*");
    public final static Pattern userRespPattern = Pattern.compile(".*a(\\d+)\\.user_resp==(\\d+).*");
    /**
     * Captures a single digit with an optional minus, which covers the call types -1 to 3 that
     * getCallTypeName names.
     */
    public final static Pattern fritzBoxPattern = Pattern.compile(".*FritzBox==(-?\\d).*");
    /**
     * The captured open or close word becomes the bool field, true for open; switchPattern does
     * the same with on as true.
     */
    public final static Pattern doorPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.(open|close).*");
    public final static Pattern switchPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.(on|off).*");
    public final static Pattern nukiPattern = Pattern.compile(".*a(\\d+)z(\\d+)\\.nuki==(\\d+).*");
    /**
     * Any word after || marks the rule as guaranteed. setText does not keep the word, and getText
     * always writes G. randomPattern also matches this text, so this one must be tried first.
     */
    public final static Pattern randomGuaranteedPattern = Pattern.compile(".*RAND_(\\d+)_(\\d+)\\|\\|([a-zA-Z0-9_]+).*");
    public final static Pattern randomPattern = Pattern.compile(".*RAND_(\\d+)_(\\d+).*");

    /**
     * Lists the unanchored patterns with each compound rule ahead of the simpler rules its text
     * contains. For example, userRespModePattern comes before armModePattern and userRespPattern,
     * and the range patterns come before the single bounds.
     */
    public final static Pattern patterns[] = new Pattern[]{
            userRespModePattern,
            alarmPattern,
            alarmActivePattern,
            entryPattern,
            exitPattern,
            armModePattern,
            tempRangePattern,
            luxRangePattern,
            tempAbovePattern,
            tempBelowPattern,
            powerAbovePattern,
            powerBelowPattern,
            luxAbovePattern,
            luxBelowPattern,
            humiAbovePattern,
            humiBelowPattern,
            userRespPattern,
            fritzBoxPattern,
            doorPattern,
            switchPattern,
            nukiPattern,
            randomGuaranteedPattern,
            randomPattern
    };

    /**
     * Kompilierte Muster mit Anchor (^…$) für {@link #isRuleExpression(String)},
     * gespiegelt aus {@link #setText(String)}.
     */
    public static final Pattern[] anchoredPatterns = new Pattern[]{
            Pattern.compile("^a(\\d+)\\.user_resp==(\\d+)&&a(\\d+)\\.mode==(\\d+)$"),
            Pattern.compile("^a(\\d+)\\.alarm==(\\d+)$"),
            Pattern.compile("^a(\\d+)\\.alarm>0$"),
            Pattern.compile("^a(\\d+)\\.mode==(\\d+)&&a(\\d+)\\.entry==1$"),
            Pattern.compile("^a(\\d+)\\.mode==(\\d+)&&a(\\d+)\\.exit==1$"),
            Pattern.compile("^a(\\d+)\\.mode==(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.temp>=(-?\\d+)00&&a(\\d+)z(\\d+)\\.temp<=(-?\\d+)00$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.lux>=(\\d+)&&a(\\d+)z(\\d+)\\.lux<=(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.temp<=(-?\\d+)00$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.temp>=(-?\\d+)00$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.power>=(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.power<=(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.lux>=(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.lux<=(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.humi>=(\\d+)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.humi<=(\\d+)$"),
            Pattern.compile("^a(\\d+)\\.user_resp==(\\d+)$"),
            Pattern.compile("^FritzBox==(-?\\d)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.(open|close)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.(on|off)$"),
            Pattern.compile("^a(\\d+)z(\\d+)\\.nuki==(\\d+)$"),
            Pattern.compile("^RAND_(\\d+)_(\\d+)\\|\\|([a-zA-Z0-9_]+)$"),
            Pattern.compile("^RAND_(\\d+)_(\\d+)$")
    };

    // 0 none, 1 alarm, 2 mode change, 3 temp range, 4 temp above, 5 temp below, 7 mode change exit,
    // 8 user response, 9 mode change entry, 10/11 power above/below, 12/13 humidity above/below,
    // 14 lux range, 15 FritzBox call, 16/17 lux above/below, 18 door, 19 switch, 20 random switch
    private int ruleMode = 0;

    /**
     * The area is written into every rule except FritzBox and random ones. It stays 1 when no text
     * has set it.
     */
    private int area = 1;

    /**
     * The zone of a sensor rule (modes 3 to 5, 10 to 14 and 16 to 19). describeRule uses area and
     * zone together to find the sensor's name.
     */
    private int zone = 1;

    /**
     * The number from a user_resp rule. getUserRuleName shows values of 100 and above as userRule
     * minus 99.
     */
    private int userRule = 0;

    /**
     * Stored in the form used by non-XT1 devices: on XT1, setText maps wire values 1, 2 and 3 to
     * 0, 2 and 1, and getText maps them back. In rule mode 8 the value -1 means the rule has no
     * mode check.
     */
    private int armMode = 0;

    /**
     * -1 stands for any alarm and is written as alarm>0; any other value is written as
     * alarm==value.
     */
    private int alarmMode = 0;

    /**
     * The threshold, or the lower bound of a range. Temperature is held without the two wire zeros
     * and power as the wire value divided by 10; lux and humidity are held as written.
     */
    private int valueLow = 0;

    /**
     * The upper bound; only range modes 3 and 14 read or write it.
     */
    private int valueHigh = 0;

    /**
     * The FritzBox call state for rule mode 15; getCallTypeName names -1 to 3.
     */
    private int callType = 0;

    /**
     * Door open or switch on for modes 18 and 19; false writes .close or .off.
     */
    private boolean bool = false;

    /**
     * Set for random rules carrying a ||word suffix; getText then writes RAND_0_0||G.
     */
    private boolean guaranted = false;


    /**
     * Parses the text at once. Null, empty or unmatched text leaves every field at its default, so
     * ruleMode stays 0 and isEmpty returns true.
     */
    public ExpressionValue(String expression) {
        setText(expression);
    }

    /**
     * Prüft, ob eine Regel-Erkennung passt (gespiegelt aus {@link #setText(String)} inkl. Klammern).
     *
     * <p>Hinweis: {@code null} oder leer ergibt {@code true}.
     */
    public static boolean isRuleExpression(String ruleExpression) {
        // Any non-empty input must be wrapped in parentheses, which is the form getText produces
        // for a non-empty value.
        if (!StringUtil.IsNullOrEmpty(ruleExpression)) {
            if (ruleExpression.startsWith("(") && ruleExpression.endsWith(")")) {
                // Strips only the outer pair of parentheses. So ((a1.alarm>0)) leaves
                // (a1.alarm>0), which no anchored pattern accepts, and the result is false.
                final String ruleExpressionTrimmed = ruleExpression.substring(1, ruleExpression.length() - 1);
                for (final Pattern pattern : anchoredPatterns) {
                    // The ^ and $ anchors make find() require the whole inner text to match. For
                    // example, (a1.alarm>0) gives true, (a1.alarm>0&&x) gives false, and () leaves
                    // an empty string and gives false.
                    if (pattern.matcher(ruleExpressionTrimmed).find()) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        // Reached for non-empty text without surrounding parentheses, or when no anchored pattern
        // matches.
        return false;

    }

    /**
     * Maps alarmMode to a localized name. -1 is the value setText stores for alarm>0, and any code
     * not listed gets the unknown-alert text.
     */
    public final String getAlarmTypeName() {

        switch (alarmMode)
        {
            case -1:
                return Strings.Get(R.string.aa_all_alerttypes);
            case 4:
                return Strings.Get(R.string.aa_perimeter);
            case 21:
                return Strings.Get(R.string.aa_perimeter_xt1);
            case 5:
                return Strings.Get(R.string.aa_burglar);
            case 6:
                return Strings.Get(R.string.aa_smoke);
            case 7:
                return Strings.Get(R.string.aa_medical_alert);
            case 8:
                return Strings.Get(R.string.aa_water);
            case 9:
                return Strings.Get(R.string.aa_silent_alert);
            case 10:
                return Strings.Get(R.string.aa_panic);
            case 11:
                return Strings.Get(R.string.aa_emergency);
            case 12:
                return Strings.Get(R.string.aa_fire);
            case 13:
                return Strings.Get(R.string.aa_co);
            case 14:
                return Strings.Get(R.string.aa_technical);
            case 18:
                return Strings.Get(R.string.aa_gas);
            case 19:
                return Strings.Get(R.string.aa_heat);
            default:
                return Strings.Get(R.string.aa_unknown_alert);

        }
    }

    /**
     * Takes the arm mode as a parameter and expects the stored form, not XT1 wire values. -1,
     * which mode 8 stores when the rule has no mode check, names the always-active case.
     */
    public final String getArmModeName(int armMode) {
        switch (armMode)
        {
            case -1:
                return Strings.Get(R.string.aa_always_acticve);
            case 0:
                return Strings.Get(R.string.aa_disarm);
            case 1:
                return Strings.Get(R.string.aa_arm);
            case 2:
                return Strings.Get(R.string.aa_home);
            case 3:
                return Strings.Get(R.string.aa_home_2);
            case 4:
                return Strings.Get(R.string.aa_home_3);
        }

        return Strings.Get(R.string.aa_unknown_mode);
    }

    /**
     * A call type outside -1 to 3 gives an empty string, so the FritzBox description then ends
     * right after its prefix.
     */
    public final String getCallTypeName() {
        switch (callType)
        {
            case -1:
                return Strings.Get(R.string.unknown);
            case 0:
                return Strings.Get(R.string.call_disconnected);
            case 1:
                return Strings.Get(R.string.call_connected);
            case 2:
                return Strings.Get(R.string.call_outgoing);
            case 3:
                return Strings.Get(R.string.call_incoming);
        }

        return "";
    }

    /**
     * Prefers a sentence naming the sensor at this value's area and zone. It falls back to
     * getRuleString when the list gives no name or the rule mode is not a sensor mode handled
     * here. Unlike getRuleString, it adds no area prefix.
     */
    public String describeRule(final ISensorList<? extends ISensorEntry> sensorList) {
        String ruleString = null;
        // Copied into final locals so the anonymous Predicate can capture them; these locals
        // shadow the fields.
        final int area = getArea();
        final int zone = getZone();
        final String sensorName = sensorList.getName(new Predicate<ISensor>() {
            @Override
            public boolean evaluate(ISensor item) {
                return item.getArea() == area && item.getZone() == zone;
            }
        });
        // A null name skips the switch and leaves ruleString null, which triggers the fallback
        // below.
        if(sensorName != null) {
            switch (getRuleMode()) {
                case 3: {
                    ruleString = Strings.Get(R.string.aa_rule_temp_between_sn, sensorName, getValueLow(), getValueHigh());
                    break;
                }
                case 4: {
                    ruleString = Strings.Get(R.string.aa_rule_temp_above_sn, sensorName, getValueLow());
                    break;
                }
                case 5: {
                    ruleString = Strings.Get(R.string.aa_rule_temp_below_sn, sensorName, getValueLow());
                    break;
                }
                case 10: {
                    ruleString = Strings.Get(R.string.aa_rule_power_consumption_above_sn, sensorName, getValueLow());
                    break;
                }
                case 11: {
                    ruleString = Strings.Get(R.string.aa_rule_power_consumption_below_sn, sensorName, getValueLow());
                    break;
                }
                case 12: {
                    ruleString = Strings.Get(R.string.aa_rule_humidity_high_sn, sensorName, getValueLow());
                    break;
                }
                case 13: {
                    ruleString = Strings.Get(R.string.aa_rule_humidity_low_sn, sensorName, getValueLow());
                    break;
                }
                case 14: {
                    ruleString = Strings.Get(R.string.aa_rule_lux_fmt_sn, sensorName, getValueLow(), getValueHigh());
                    break;
                }
                case 16: {
                    ruleString = Strings.Get(R.string.aa_rule_lux_above_sn, sensorName, getValueLow());
                    break;
                }
                case 17: {
                    ruleString = Strings.Get(R.string.aa_rule_lux_below_sn, sensorName, getValueLow());
                    break;
                }
                case 18: {
                    ruleString = Strings.Get(R.string.aa_rule_door_triggered_sn, sensorName);
                    // Appends the open or closed wording after the sensor sentence; bool true
                    // means open.
                    ruleString += Strings.Get(getBoolValue() ? R.string.aa_rule_door_open : R.string.aa_rule_door_closed);
                    break;
                }
                case 19: {
                    ruleString = Strings.Get(R.string.aa_rule_pss_triggered_sn, sensorName);
                    // Appends the on or off wording; bool true means on.
                    ruleString += Strings.Get(getBoolValue() ? R.string.aa_rule_switch_on : R.string.aa_rule_switch_off);

                    break;
                }
            }
        }
        // Also reached for modes such as 1, 2, 8, 15 and 20, which this switch does not list.
        if(ruleString == null) {
            return getRuleString();
        } else {
            return ruleString;
        }

    }

    /**
     * True only for rule mode 0. That is the state of a value whose text was empty or matched no
     * pattern.
     */
    public boolean isEmpty() {
        return ruleMode == 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        // Equality is decided by the serialized text, so fields that getText does not write are
        // ignored. For example, two random rules with different area or zone are equal. getText on
        // rule modes 2, 7 and 9 read the current device type, so equality of such values also
        // depends on it.
        if(obj instanceof ExpressionValue) {
            return StringUtil.Equals(getText(), ((ExpressionValue) obj).getText());
        }
        return false;

    }

    /**
     * Values below 100 give the empty wording. From 100 upward the numbering starts at 1: userRule
     * 100 shows 1 and userRule 105 shows 6.
     */
    public final String getUserRuleName() {
        if(userRule < 100) {
            return Strings.Get(R.string.aa_user_rule_string_empty);
        } else {
            return Strings.Get(R.string.aa_user_rule_string, String.valueOf(this.userRule - 99));
        }

    }

    /**
     * Builds a localized sentence without a sensor list, so sensors are named only by their zone
     * number.
     */
    @Override
    public String getRuleString() {

        String ruleString = null;

        switch (getRuleMode())
        {
            case 0:
                ruleString = Strings.Get(R.string.none_string);
                break;
            case 1:
                ruleString = Strings.Get(R.string.aa_rule_alert_trigger, getAlarmTypeName());
                break;
            case 2:
                // Modes 2, 7 and 9 pass the stored arm mode, so on XT1 the wire values never reach
                // getArmModeName.
                ruleString = Strings.Get(R.string.aa_rule_mode_change, getArmModeName(getArmMode()));
                break;
            case 7:
                ruleString = Strings.Get(R.string.aa_rule_mode_change_exit, getArmModeName(getArmMode()));
                break;
            case 9:
                ruleString = Strings.Get(R.string.aa_rule_mode_start_entry, getArmModeName(getArmMode()));
                break;
            case 8:
                // Combines the user rule name with the arm mode name; an arm mode of -1 names the
                // always-active case.
                ruleString = Strings.Get(R.string.aa_rule_sensor_mode, getUserRuleName(), getArmModeName(getArmMode()));
                break;
            case 3:
                ruleString = Strings.Get(R.string.aa_rule_temp_between, getZone(),  getValueLow(), getValueHigh());
                break;
            case 4:
                ruleString = Strings.Get(R.string.aa_rule_temp_above, getZone(), getValueLow());
                break;
            case 5:
                ruleString = Strings.Get(R.string.aa_rule_temp_below, getZone(), getValueLow());
                break;
            case 10:
                ruleString = Strings.Get(R.string.aa_rule_power_consumption_above, getZone(), getValueLow());
                break;
            case 11:
                ruleString = Strings.Get(R.string.aa_rule_power_consumption_below, getZone(), getValueLow());
                break;
            case 12:
                ruleString = Strings.Get(R.string.aa_rule_humidity_high, getZone(), getValueLow());
                break;
            case 13:
                ruleString = Strings.Get(R.string.aa_rule_humidity_low, getZone(), getValueLow());
                break;
            case 14:
                ruleString = Strings.Get(R.string.aa_rule_lux_fmt, getZone(), getValueLow(), getValueHigh());
                break;
            case 15:
                ruleString = Strings.Concat(R.string.aa_rule_fritzcall, R.string.point_point_space) + getCallTypeName();
                break;
            case 16:
                ruleString = Strings.Get(R.string.aa_rule_lux_above, getZone(), getValueLow());
                break;
            case 17:
                ruleString = Strings.Get(R.string.aa_rule_lux_below, getZone(), getValueLow());
                break;
            case 18:
                ruleString = Strings.Get(R.string.aa_rule_door_triggered, getZone());
                ruleString += Strings.Get(getBoolValue() ? R.string.aa_rule_door_open : R.string.aa_rule_door_closed);
                break;
            case 19:
                ruleString = Strings.Get(R.string.aa_rule_pss_triggered, getZone());
                ruleString += Strings.Get(getBoolValue() ? R.string.aa_rule_switch_on : R.string.aa_rule_switch_off);
                break;
            case 20:
                ruleString = Strings.Get(R.string.aa_rule_pss_random);
                // The guaranteed wording is appended to the random-switch sentence only when a
                // ||word suffix was parsed or set.
                if(guaranted) {
                    ruleString += Strings.Get(R.string.aa_rule_pss_random_guaranted);
                }
                break;
        }
        // A rule mode not handled above, such as 6, gets the unknown-mode text without any area
        // prefix.
        if(ruleString == null) {
            return Strings.Get(R.string.unknown_mode);
        } else {
            // On every device type except XT1 the area goes in front. For area 2 with a temp-above
            // rule, the result is the area label, then 2, the separator and the sentence.
            if(ProfilesManager.GetDeviceType() != DeviceType.XT1) {
                // area-bound rules get an area prefix
                switch (getRuleMode()) {
                    // FritzBox, random and empty rules carry no area in their text, so they get no
                    // prefix.
                    case 0:
                    case 20:
                    case 15:
                        break;
                    default:
                        ruleString = Strings.Get(R.string.area_) + getArea() + Strings.Get(R.string.space_pipe_space_seperator) + ruleString;
                }
            }


        }
        return ruleString;
    }

    /**
     * The arm mode as the exit and entry rules write it. On XT1 stored 0 is written as 1 and 1 as 3,
     * as setText reads them; every other value is written as stored.
     */
    private int getWireArmMode() {
        if(ProfilesManager.GetDeviceType() == DeviceType.XT1)
        {
            switch (getArmMode())
            {
                case 0:
                    return 1;
                case 1:
                    return 3;
            }
        }
        // Also reached for stored 2 on XT1 and for every value on other device types; for example,
        // stored 2 is written as mode==2.
        return getArmMode();
    }

    /**
     * Writes the fields as the rule text setText reads, wrapped in parentheses. It returns an
     * empty string for rule mode 0, for unknown modes, and on XT1 for a mode-change rule whose arm
     * mode is not 0, 1 or 2.
     */
    @Override
    public final String getText() {

        String text = "";

        switch (getRuleMode())
        {
            case 1:
                if(getAlarmMode() == -1) {
                    // alarmMode -1 becomes alarm>0, which setText reads back as -1 through
                    // alarmActivePattern.
                    text += String.format(Locale.ROOT, "a%d.alarm>0", getArea());
                } else {
                    text += String.format(Locale.ROOT, "a%d.alarm==%d", getArea(), getAlarmMode());
                }
                break;
            case 2:
                // On XT1 only stored 0, 2 and 1 are written, as wire 1, 2 and 3. Any other arm
                // mode adds nothing, so the whole text stays empty.
                if(ProfilesManager.GetDeviceType() == DeviceType.XT1)
                {
                    switch (getArmMode())
                    {
                        case 0:
                            text += String.format(Locale.ROOT, "a%d.mode==1", getArea());
                            break;
                        case 2:
                            text += String.format(Locale.ROOT, "a%d.mode==2", getArea());
                            break;
                        case 1:
                            text += String.format(Locale.ROOT, "a%d.mode==3", getArea());
                            break;
                        default:
                            break;
                    }
                }
                else
                    text += String.format(Locale.ROOT, "a%d.mode==%d", getArea(), getArmMode());
                break;
            case 7:
                // The area appears twice, once for the mode check and once for the exit flag;
                // setText reads only the first one.
                text += String.format(Locale.ROOT, "a%d.mode==%d&&a%d.exit==1", getArea(), getWireArmMode(), getArea());
                break;
            case 9:
                text += String.format(Locale.ROOT, "a%d.mode==%d&&a%d.entry==1", getArea(), getWireArmMode(), getArea());
                break;
            case 8:
                // The arm mode is written unmapped here even on XT1, which matches setText storing
                // a user_resp rule's mode unmapped.
                text += String.format(Locale.ROOT, "a%d.user_resp==%d", getArea(), getUserRule());
                if(getArmMode() != -1) {
                    text += String.format(Locale.ROOT, "&&a%d.mode==%d", getArea(), getArmMode());
                }
                break;
            case 3:
                // %d00 appends two zeros: area 1, zone 3, low 18 and high 24 give
                // a1z3.temp>=1800&&a1z3.temp<=2400.
                text += String.format(Locale.ROOT, "a%dz%d.temp>=%d00&&a%dz%d.temp<=%d00", getArea(), getZone(), getValueLow(), getArea(), getZone(), getValueHigh());
                break;
            case 4:
                text += String.format(Locale.ROOT, "a%dz%d.temp>=%d00", getArea(), getZone(), getValueLow());
                break;
            case 5:
                text += String.format(Locale.ROOT, "a%dz%d.temp<=%d00", getArea(), getZone(), getValueLow());
                break;
            case 10:
                // %d0 writes ten times valueLow: 15 becomes power>=150, and the division by 10 in
                // setText undoes it.
                text += String.format(Locale.ROOT, "a%dz%d.power>=%d0", getArea(), getZone(), getValueLow());
                break;
            case 11:
                text += String.format(Locale.ROOT, "a%dz%d.power<=%d0", getArea(), getZone(), getValueLow());
                break;
            case 12:
                text += String.format(Locale.ROOT, "a%dz%d.humi>=%d", getArea(), getZone(), getValueLow());
                break;
            case 13:
                text += String.format(Locale.ROOT, "a%dz%d.humi<=%d", getArea(), getZone(), getValueLow());
                break;
            case 14:
                text += String.format(Locale.ROOT, "a%dz%d.lux>=%d&&a%dz%d.lux<=%d", getArea(), getZone(), getValueLow(), getArea(), getZone(), getValueHigh());
                break;
            case 15:
                // Only the call type is written, with no area, so parsing this text leaves area
                // and zone untouched.
                text += String.format(Locale.ROOT, "FritzBox==%d", getCallType());
                break;
            case 16:
                text += String.format(Locale.ROOT, "a%dz%d.lux>=%d", getArea(), getZone(), getValueLow());
                break;
            case 17:
                text += String.format(Locale.ROOT, "a%dz%d.lux<=%d", getArea(), getZone(), getValueLow());
                break;
            case 18:
                // true writes .open and false writes .close; the switch case below uses .on and
                // .off the same way.
                text += String.format(Locale.ROOT, "a%dz%d%s", getArea(), getZone(), bool ? ".open" : ".close");
                break;
            case 19:
                text += String.format(Locale.ROOT, "a%dz%d%s", getArea(), getZone(), bool ? ".on" : ".off");
                break;
            // PSS Random Trigger Mode
            case 20:
                // Random rules write fixed zeros and no area or zone, so those fields do not
                // survive a round trip.
                text += guaranted ? "RAND_0_0||G" : "RAND_0_0";
                break;
        }

        // Only non-empty text gets parentheses, so an empty value becomes an empty string, which
        // isRuleExpression also accepts.
        if(!StringUtil.IsNullOrEmpty(text)) {
            text = "(" + text + ")";
        }

        return  text;
    }

    /**
     * Tries the patterns one by one and applies the first that matches; the order matters because
     * a compound rule also contains simpler rules' text. Fields the matched branch does not set
     * keep their earlier values, and null, empty or unmatched text changes nothing.
     */
    @Override
    public final void setText(String expression) {
        if(!StringUtil.IsNullOrEmpty(expression)) {

            final Matcher userRespModeMatcher = userRespModePattern.matcher(expression);
            final Matcher alarmMatcher = alarmPattern.matcher(expression);
            final Matcher alarmActiveMatcher = alarmActivePattern.matcher(expression);
            final Matcher entryMatcher = entryPattern.matcher(expression);
            final Matcher exitMatcher = exitPattern.matcher(expression);
            final Matcher armModeMatcher = armModePattern.matcher(expression);
            final Matcher tempRangeMatcher = tempRangePattern.matcher(expression);
            final Matcher luxRangeMatcher = luxRangePattern.matcher(expression);
            final Matcher tempAboveMatcher = tempAbovePattern.matcher(expression);
            final Matcher tempBelowMatcher = tempBelowPattern.matcher(expression);
            final Matcher powerAboveMatcher = powerAbovePattern.matcher(expression);
            final Matcher powerBelowMatcher = powerBelowPattern.matcher(expression);
            final Matcher luxAboveMatcher = luxAbovePattern.matcher(expression);
            final Matcher luxBelowMatcher = luxBelowPattern.matcher(expression);
            final Matcher humiAboveMatcher = humiAbovePattern.matcher(expression);
            final Matcher humiBelowMatcher = humiBelowPattern.matcher(expression);
            final Matcher userRespMatcher = userRespPattern.matcher(expression);
            final Matcher fritzBoxMatcher = fritzBoxPattern.matcher(expression);
            final Matcher doorMatcher = doorPattern.matcher(expression);
            final Matcher switchMatcher = switchPattern.matcher(expression);
            final Matcher randomMatcher = randomPattern.matcher(expression);
            final Matcher randomGuaranteedMatcher = randomGuaranteedPattern.matcher(expression);

            // This local shadows the field and is only used to pass the parsed area to setArea.
            int area = 0;
            // Group 3 repeats the area and is not read.
            if (userRespModeMatcher.find()) {
                setRuleMode(8);
                area = Integer.parseInt(userRespModeMatcher.group(1));
                int userRule = Integer.parseInt(userRespModeMatcher.group(2));
                // Group 4 is the mode, stored unmapped on every device type.
                int armMode = Integer.parseInt(userRespModeMatcher.group(4));
                setArea(area);
                setUserRule(userRule);
                setArmMode(armMode);
            } else if (alarmMatcher.find()) {
                setRuleMode(1);
                area = Integer.parseInt(alarmMatcher.group(1));
                int alarm = Integer.parseInt(alarmMatcher.group(2));
                setArea(area);
                setAlarmMode(alarm);
            } else if (alarmActiveMatcher.find()) {
                setRuleMode(1);
                area = Integer.parseInt(alarmActiveMatcher.group(1));
                setArea(area);
                setAlarmMode(-1);
            } else if (entryMatcher.find()) {
                setRuleMode(9);
                area = Integer.parseInt(entryMatcher.group(1));
                int armMode = Integer.parseInt(entryMatcher.group(2));
                setArea(area);
                // XT1 wire modes 1, 2 and 3 are stored as 0, 2 and 1. Any other XT1 wire value
                // leaves armMode as it was.
                if (ProfilesManager.GetDeviceType() == DeviceType.XT1) {
                    switch (armMode)
                    {
                        case 1:
                            setArmMode(0);
                            break;
                        case 2:
                            setArmMode(2);
                            break;
                        case 3:
                            setArmMode(1);
                            break;
                    }
                }
                else if (ProfilesManager.GetDeviceType() == DeviceType.XT2
                        || ProfilesManager.GetDeviceType() == DeviceType.XT2Plus
                        || ProfilesManager.GetDeviceType() == DeviceType.XT3
                        || ProfilesManager.GetDeviceType() == DeviceType.XT1Plus)
                {
                    setArmMode(armMode);
                }

            } else if (exitMatcher.find()) {
                setRuleMode(7);
                area = Integer.parseInt(exitMatcher.group(1));
                int armMode = Integer.parseInt(exitMatcher.group(2));
                setArea(area);
                if (ProfilesManager.GetDeviceType() == DeviceType.XT1) {
                    switch (armMode)
                    {
                        case 1:
                            setArmMode(0);
                            break;
                        case 2:
                            setArmMode(2);
                            break;
                        case 3:
                            setArmMode(1);
                            break;
                    }
                }
                else if (ProfilesManager.GetDeviceType() == DeviceType.XT2
                        || ProfilesManager.GetDeviceType() == DeviceType.XT2Plus
                        || ProfilesManager.GetDeviceType() == DeviceType.XT3
                        || ProfilesManager.GetDeviceType() == DeviceType.XT1Plus)
                {
                    setArmMode(armMode);
                }

            } else if (armModeMatcher.find()) {
                setRuleMode(2);
                area = Integer.parseInt(armModeMatcher.group(1));
                int armMode = Integer.parseInt(armModeMatcher.group(2));
                setArea(area);
                if (ProfilesManager.GetDeviceType() == DeviceType.XT1)
                {
                    switch (armMode)
                    {
                        case 1:
                            setArmMode(0);
                            break;
                        case 2:
                            setArmMode(2);
                            break;
                        case 3:
                            setArmMode(1);
                            break;
                    }
                }
                else if (ProfilesManager.GetDeviceType() == DeviceType.XT2
                        || ProfilesManager.GetDeviceType() == DeviceType.XT2Plus
                        || ProfilesManager.GetDeviceType() == DeviceType.XT3
                        || ProfilesManager.GetDeviceType() == DeviceType.XT1Plus)
                {
                    setArmMode(armMode);
                }

            } else if (tempRangeMatcher.find()) {
                setRuleMode(3);
                area = Integer.parseInt(tempRangeMatcher.group(1));
                int zone = Integer.parseInt(tempRangeMatcher.group(2));
                int temp1 = Integer.parseInt(tempRangeMatcher.group(3));
                // Group 6 is the upper bound; groups 4 and 5 repeat the area and zone and are not
                // read.
                int temp2 = Integer.parseInt(tempRangeMatcher.group(6));
                setArea(area);
                setValueLow(temp1);
                setValueHigh(temp2);
                setZone(zone);
            } else if (luxRangeMatcher.find()) {
                setRuleMode(14);
                area = Integer.parseInt(luxRangeMatcher.group(1));
                int zone = Integer.parseInt(luxRangeMatcher.group(2));
                int lux1 = Integer.parseInt(luxRangeMatcher.group(3));
                int lux2 = Integer.parseInt(luxRangeMatcher.group(6));
                setArea(area);
                setZone(zone);
                setValueHigh(lux2);
                setValueLow(lux1);
            } else if (tempAboveMatcher.find()) {
                setRuleMode(4);
                area = Integer.parseInt(tempAboveMatcher.group(1));
                int zone = Integer.parseInt(tempAboveMatcher.group(2));
                int temp = Integer.parseInt(tempAboveMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(temp);
            } else if (tempBelowMatcher.find()) {
                setRuleMode(5);
                area = Integer.parseInt(tempBelowMatcher.group(1));
                int zone = Integer.parseInt(tempBelowMatcher.group(2));
                int temp = Integer.parseInt(tempBelowMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(temp);
            } else if (powerAboveMatcher.find()) {
                setRuleMode(10);
                area = Integer.parseInt(powerAboveMatcher.group(1));
                int zone = Integer.parseInt(powerAboveMatcher.group(2));
                int power = Integer.parseInt(powerAboveMatcher.group(3));
                setArea(area);
                setZone(zone);
                // Integer division reverses the trailing 0 that getText writes; a wire value of
                // 155 is stored as 15.
                setValueLow(power / 10);
            } else if (powerBelowMatcher.find()) {
                setRuleMode(11);
                area = Integer.parseInt(powerBelowMatcher.group(1));
                int zone = Integer.parseInt(powerBelowMatcher.group(2));
                int power = Integer.parseInt(powerBelowMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(power / 10);
            } else if (luxAboveMatcher.find()) {
                setRuleMode(16);
                area = Integer.parseInt(luxAboveMatcher.group(1));
                int zone = Integer.parseInt(luxAboveMatcher.group(2));
                int lux1 = Integer.parseInt(luxAboveMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(lux1);
            } else if (luxBelowMatcher.find()) {
                setRuleMode(17);
                area = Integer.parseInt(luxBelowMatcher.group(1));
                int zone = Integer.parseInt(luxBelowMatcher.group(2));
                int lux1 = Integer.parseInt(luxBelowMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(lux1);
            } else if (humiAboveMatcher.find()) {
                setRuleMode(12);
                area = Integer.parseInt(humiAboveMatcher.group(1));
                int zone = Integer.parseInt(humiAboveMatcher.group(2));
                int hum1 = Integer.parseInt(humiAboveMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(hum1);
            } else if (humiBelowMatcher.find()) {
                setRuleMode(13);
                area = Integer.parseInt(humiBelowMatcher.group(1));
                int zone = Integer.parseInt(humiBelowMatcher.group(2));
                int hum1 = Integer.parseInt(humiBelowMatcher.group(3));
                setArea(area);
                setZone(zone);
                setValueLow(hum1);
            } else if (userRespMatcher.find()) {
                setRuleMode(8);
                area = Integer.parseInt(userRespMatcher.group(1));
                int userRule = Integer.parseInt(userRespMatcher.group(2));
                setArea(area);
                setUserRule(userRule);
                // Without a mode part, the arm mode becomes -1, and getText then writes no mode
                // check.
                setArmMode(-1);
            } else if (fritzBoxMatcher.find()) {
                // Only ruleMode and callType change; area and zone keep whatever values they had.
                setRuleMode(15);
                int callType = Integer.parseInt(fritzBoxMatcher.group(1));
                setCallType(callType);
            } else if (doorMatcher.find()) {
                setRuleMode(18);
                int area1 = Integer.parseInt(doorMatcher.group(1));
                int zone = Integer.parseInt(doorMatcher.group(2));
                // Any match other than open, that is close, sets the flag to false.
                boolean open = "open".equals(doorMatcher.group(3));
                setArea(area1);
                setZone(zone);
                setBoolValue(open);
            } else if (switchMatcher.find()) {
                setRuleMode(19);
                int area1 = Integer.parseInt(switchMatcher.group(1));
                int zone = Integer.parseInt(switchMatcher.group(2));
                boolean on = "on".equals(switchMatcher.group(3));

                setArea(area1);
                setZone(zone);
                setBoolValue(on);
            } else if (randomGuaranteedMatcher.find()) {
                setRuleMode(20);
                setGuaranteed(true);
            } else if (randomMatcher.find()) {
                setRuleMode(20);
                setGuaranteed(false);
            }
        }
    }

    @Override
    public int getAlarmMode() {
        return alarmMode;
    }

    @Override
    public int getArea() {
        return area;
    }

    @Override
    public int getArmMode() {
        return armMode;
    }

    public boolean getBoolValue() {
        return bool;
    }

    @Override
    public int getCallType() {
        return callType;
    }

    @Override
    public boolean getGuaranteed() {
        return guaranted;
    }

    @Override
    public int getRuleMode() {
        return ruleMode;
    }

    @Override
    public int getUserRule() {
        return userRule;
    }

    @Override
    public int getValueHigh() {
        return valueHigh;
    }

    @Override
    public int getValueLow() {
        return valueLow;
    }

    @Override
    public int getZone() {
        return zone;
    }

    /**
     * Gives the same result as describeRule.
     */
    public final String getSensorRuleString(ISensorList<? extends ISensorEntry> sensorList) {
        return describeRule(sensorList);
    }

    /**
     * Hashes the same text that equals compares, so equal values hash alike. Because getText for
     * modes 2, 7 and 9 reads the device type, the hash of such a value can change with it.
     */
    @Override
    public int hashCode() {
        return getText().hashCode();
    }

    @Override
    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    @Override
    public void setArea(int area) {
        this.area = area;
    }

    @Override
    public void setArmMode(int armMode) {
        this.armMode = armMode;
    }

    public void setBoolValue(boolean value) {
        this.bool = value;
    }

    @Override
    public void setCallType(int callType) {
        this.callType = callType;
    }

    @Override
    public void setGuaranteed(boolean guaranted) {
        this.guaranted = guaranted;
    }

    @Override
    public void setRuleMode(int ruleMode) {
        this.ruleMode = ruleMode;
    }

    @Override
    public void setUserRule(int userRule) {
        this.userRule = userRule;
    }

    @Override
    public void setValueHigh(int valueHigh) {
        this.valueHigh = valueHigh;
    }

    @Override
    public void setValueLow(int valueLow) {
        this.valueLow = valueLow;
    }

    @Override
    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Copies by writing the text and parsing it again, so only what getText writes carries over. A
     * random rule's area and zone fall back to 1, and on XT1 a mode-change rule with arm mode 4
     * gives an empty text and so an empty copy.
     */
    @Override
    public ExpressionValue clone() {
        return new ExpressionValue(getText());
    }

    /**
     * Returns the localized description, so the result depends on the string resources and the
     * device type.
     */
    @Override
    @NonNull
    public String toString() {
        return getRuleString();
    }

    /**
     * Empty text parses to nothing, giving a value with rule mode 0.
     */
    public static ExpressionValue Empty() {
        return new ExpressionValue("");
    }

}
