/*
 * Pairs the two light modes with their integer codes and converts codes back to modes.
 */
package de.quadato.lupusec.types;

import androidx.annotation.Nullable;

/** Auswahlmöglichkeit ist zwischen Ambiente und Farbeffekte. Parameter:
   0 = Color
   2 = Ambiente
  */
public enum  HueMode {
    Color(0), Ambience(2);
    private final int value;

    HueMode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
        /**
         * Negative input gives null, 2 gives Ambience, and every other non-negative value, e.g. 1
         * or 5, falls back to Color.
         */
        public static @Nullable HueMode FromInteger(int value) {
        if (value < 0)
            return null;

        if (value == 2)
            return HueMode.Ambience;
        
        return HueMode.Color;
    }

}
