/*
 * Enumerates color models with integer codes 0 to 3, which equal their ordinals. FromInteger never
 * returns null: any unknown code falls back to None.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;

public enum ColorType {
    None(0),
    HSV(1),
    CIE(2),
    Kelvin(3);

    private final int value;

    ColorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @NonNull
    public static ColorType FromInteger(int val) {
        switch(val) {
            case 0:
                return None;
            case 1:
                return HSV;
            case 2:
                return CIE;
            case 3:
                return Kelvin;
        }
        return None;
    }
}
