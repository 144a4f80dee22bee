/*
 * Maps the lock's integer status codes to enum constants; the negative codes mark transitions that
 * are still in progress.
 */
package de.quadato.lupusec.types;

import androidx.annotation.NonNull;

public enum DoorlockState {
    
    // Parameter:
    // "0" -> Status unbekannt
    // "1" -> LOCK LOCK status
    // "-1" -> unlocking
    // "3" -> UNLOCK LOCK status
    // "-3" -> locking
    // "-2" -> opening
    
    Unknown(0), Locked(1), Unlocked(3), Unlocking(-1), Opening(-2), Locking(-3);
    
    private final int value;
    
    DoorlockState(final int newValue) {
        value = newValue;
    }
    
    public int getValue() {
        return value;
    }

    /**
     * Only codes 1 and 3 are recognised, so any other value, including the transitional -1, -2 and
     * -3, yields Unknown and the result is never null.
     */
    public static @NonNull DoorlockState FromInteger(final int number) {
        switch (number) {
            case 1:
                return DoorlockState.Locked;

            case 3:
                return DoorlockState.Unlocked;
        }

        return DoorlockState.Unknown;
    }
    
}
