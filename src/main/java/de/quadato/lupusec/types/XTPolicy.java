/*
 * Ranks user permission levels from Unknown 0 to Admin 3, with conversions from text and from
 * integers.
 */
package de.quadato.lupusec.types;

import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

public enum XTPolicy {

    Unknown     ( 0 ),

    User        ( 1 ),
    Expert      ( 2 ),
    Admin       ( 3 );

    private final int value;

    XTPolicy(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Non-numeric text gives null. Numeric text is trimmed, and only "1" to "3" map, so "0" or "4"
     * also give null, unlike FromInteger.
     */
    public static @Nullable XTPolicy Parse(String policy) {
        if (!StringUtil.IsNumeric(policy))
            return null;

        switch (StringUtil.Trim(policy)) {
            case "1":
                return XTPolicy.User;

            case "2":
                return XTPolicy.Expert;

            case "3":
                return XTPolicy.Admin;
        }

        return null;
    }

    /**
     * Never null: any value outside 1 to 3, such as 0 or 7, returns Unknown.
     */
    public static XTPolicy FromInteger(final int number) {
        switch (number) {
            case 1:
                return User;

            case 2:
                return Expert;

            case 3:
                return Admin;
        }

        return Unknown;
    }

}
