/*
 * Maps alarm arm states to integer codes, status colors, shield icons and localized display text.
 * FromInteger turns a code back into a constant. Parse accepts a constant name, a display text or
 * a code string, and tries them in that order. Codes, not ordinals, are the stable identity,
 * because the declaration order differs from the numeric order.
 */
package de.quadato.common.types;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.util.StringUtil;

import java.util.EnumSet;

public enum ArmState {
    /**
     * Arm is declared last but has code 1, so ordinal() and getValue() disagree for Arm and for
     * every Home state; for example Home1 has ordinal 1 but code 2.
     */
    Disarm(0), Home1(2), Home2(3), Home3(4), Arm(1);

    private final int value;

    ArmState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @ColorRes
    public int getColor() {
        // Keys on the numeric code: 0 (Disarm) is red, 1 (Arm) is green, and the three Home states
        // share yellow.
        switch (value) {
            case 0:
                return R.color.status_red;
            case 1:
                return R.color.status_green;
            case 2:
            case 3:
            case 4:
                return R.color.status_yellow;
            default:
                return R.color.default_textColor;
        }
    }

    @DrawableRes
    public int toImageResource() {
        switch (value) {
            case 0:
                return R.drawable.icon_disarm_shield;
            case 1:
                return R.drawable.icon_arm_shield;
            case 2:
                return R.drawable.icon_homeone_shield;
            case 3:
                return R.drawable.icon_hometwo_shield;
            case 4:
                return R.drawable.icon_homethree_shield;
            default:
                return R.drawable.icon_shield;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Returns text from string resources through Strings.Get. Parse compares its input against
        // this text in its second pass, so that match depends on the current resources.
        switch (this) {
            case Disarm:
                return Strings.Get(R.string.armstate_disarm);
            case Arm:
                return Strings.Get(R.string.armstate_arm);
            case Home1:
                return Strings.Get(R.string.armstate_home1);
            case Home2:
                return Strings.Get(R.string.armstate_home2);
            case Home3:
                return Strings.Get(R.string.armstate_home3);
            default:
                return "";
        }
    }

    /**
     * Inverse of getValue: codes 0 to 4 give a constant and any other code gives null, so callers
     * must check the result.
     */
    @Nullable
    public static ArmState FromInteger(int i) {
        switch (i) {
            case 0:
                return Disarm;
            case 1:
                return Arm;
            case 2:
                return Home1;
            case 3:
                return Home2;
            case 4:
                return Home3;
            default:
                return null;
        }
    }

    /**
     * Tries three readings in turn and stops at the first hit: the exact constant name via
     * valueOf, whose exceptions for unknown or null input are swallowed; then each state's display
     * text; then each state's code as a string. For example "Home3" matches in the first pass and
     * "4" only in the third, and both give Home3; no match gives null.
     */
    @Nullable
    public static ArmState Parse(String s) {
        ArmState result = null;

        try {
            result = ArmState.valueOf(s);
        } catch (Exception ex) {
            // not a constant name, try display name and value below
        }
        if (result == null) {
            for (ArmState value : EnumSet.allOf(ArmState.class)) {
                if (StringUtil.Equals(value.toString(), s, true)) {
                    result = value;
                    break;
                }
            }
        }
        if (result == null) {
            for (ArmState value : EnumSet.allOf(ArmState.class)) {
                if (StringUtil.Equals(String.valueOf(value.getValue()), s, true)) {
                    result = value;
                    break;
                }
            }
        }
        return result;
    }
}
