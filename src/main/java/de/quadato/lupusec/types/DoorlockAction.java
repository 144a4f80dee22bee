package de.quadato.lupusec.types;

public enum DoorlockAction {
    
    // Parameter:
    // 1 = UNLOCK LOCK
    // 2 = LOCK LOCK
    // 3 = OPEN LOCK

    Unlock(1), Lock(2), Open(3);
    private final int value;

    DoorlockAction(final int newValue) {
        value = newValue;
    }

    /**
     * Returns the numeric action parameter listed in the comment above.
     */
    public int getValue() {
        return value;
    }

}
