/*
 * Maps the integer platform codes 0 and 1, or their string forms, to the two push platforms.
 * Unlike PushEvent, both lookups return null for any other input.
 */
package de.quadato.common.core.push;

import androidx.annotation.Nullable;

public enum PushType {

    Android(0),

    IOS(1);

    private final int value;

    PushType(int value) {
        this.value = value;
    }

    @Nullable
    public static PushType FromInteger(int i) {
        switch (i) {
            case 0:
                return Android;
            case 1:
                return IOS;
        }
        return null;
    }

    /**
     * Matches the whole string exactly, so " 1" or "01" give null. A null string makes the String
     * switch throw NullPointerException.
     */
    @Nullable
    public static PushType Parse(String string) {
        switch (string)
        {
            case "0":
                return PushType.Android;
            case "1":
                return PushType.IOS;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
}
