package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.quadato.common.collections.Comparators;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.SkillEqualityComparator;

import java.util.EnumSet;

/**
 * Each skill may be an action, may carry the strings the server sends for it, and has a sort
 * weight of ordinal plus an offset.
 */
public enum Skill {
    Unknown,
    Upic("upic"),
    Pss(true),
    ArmDisarm(true, "armDisarm", "arm", "disarm"),
    /**
     * The weight is 4 - 10000 = -9996, so OnOff sorts before every other skill.
     */
    OnOff(-10000 /* has higher priority*/, true /* has action */),
    UpDown(true),
    OpenClose(true),
    ScheduleOnOff(true, "on", "off"),
    SetTemperature(true, "setTemp"),
    Playlist("setTitle"), Toggle, Dimmer, Volume,
    ShutterTurn("turn"), Latch, Period, Level,
    Luminance("lux", "detectLux"),
    Temperature("temp"),
    Water, Humidity, Moisture, Co2, Noise, WindSpeed, WindDirection, Flow, Mode, Gust, Energy,
    Power, Valve, Rainfall, Pressure, Title,
    DetectFireSmoke, DetectMotion, DetectWater,
    DetectGlassbreak, DetectVibration,
    DetectOpenClose("detectOpenClose", "triggerOpenClose"),
    Snapshot, Trigger, Schedule;

    public static de.quadato.common.collections.Comparator<Skill> Comparator = new SkillComparator();

    /**
     * Parses a skill by its name or one of its internal values, ignoring case and underscores.
     *
     * @param value The value to parse
     * @return The matching {@link Skill}, or {@link #Unknown} if none matches
     */
    @JsonCreator
    @NonNull
    public static Skill Parse(String value) {
        if (value == null)
            return Skill.Unknown;
        // Underscores are stripped from the input only, so "on_off" compares as "onoff" and
        // matches OnOff.
        value = value.replace("_", "");

        Skill result = null;
        // Constant names are tried before internal values, so a name always wins over another
        // skill's internal value.
        for (Skill skill : EnumSet.allOf(Skill.class)) {
            if (StringUtil.Equals(value, skill.toString(), true)) {
                result = skill;
                break;
            }
        }
        if (result == null) {
            for (Skill skill : EnumSet.allOf(Skill.class)) {
                // The break leaves only this inner loop, so if two skills shared an internal
                // value, the later skill would win.
                for (String name : skill.internalValues) {
                    if (StringUtil.Equals(value, name, true)) {
                        result = skill;
                        break;
                    }
                }
            }
        }

        return result != null ? result : Skill.Unknown;
    }

    /**
     * Creates a skill without the action-tag.
     *
     * @param internalValues Specifies the internal values(the strings sent by the server) for this skill.
     */
    Skill(String... internalValues) {
        this(false, internalValues);
    }

    /**
     * Creates a skill.
     *
     * @param isAction       Determines whether this skill indicates an action.
     * @param internalValues Specifies the internal values(the strings sent by the server) for this skill.
     */
    Skill(boolean isAction, String... internalValues) {
        this(0, isAction, internalValues);
    }

    /**
     * Creates a skill.
     *
     * @param isAction       Determines whether this skill indicates an action.
     * @param weightOffset   The offset for the weight (weight = ordinal + weightOffset). A negative value indicates a higher priority.
     * @param internalValues Specifies the internal values(the strings sent by the server) for this skill.
     */
    Skill(int weightOffset, boolean isAction, String... internalValues) {
        this.internalValues = internalValues;
        this.isAction = isAction;
        // Because the weight derives from ordinal, reordering the constants changes the sort
        // order.
        this.weight = ordinal() + weightOffset;
    }

    private final String[] internalValues;
    private final boolean isAction;
    private final int weight;

    /*
    Sort weight of a skill; lower values come first
     */
    public static int getWeight(Skill skill) {
        return skill.weight;
    }

    public final boolean isAction() {
        return isAction;
    }

    @Override
    @NonNull
    @JsonValue
    public final String toString() {
        // Serialization writes the constant name, which Parse matches first, so values read back
        // unchanged.
        return super.toString();
    }

    public static class SkillComparator extends de.quadato.common.collections.Comparator<Skill> {
        public SkillComparator() {
            super(new Comparator(), SkillEqualityComparator.INSTANCE);
        }

        public static class Comparator implements java.util.Comparator<Skill> {
            @Override
            public int compare(Skill skill1, Skill skill2) {
                return Comparators.IntegerComparator.compare(getWeight(skill1), getWeight(skill2));
            }

        }
    }
}
