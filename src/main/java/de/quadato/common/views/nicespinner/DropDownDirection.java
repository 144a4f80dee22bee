package de.quadato.common.views.nicespinner;

/**
 * Side of the spinner the dropdown opens to. Auto takes the side with room for it.
 */
public enum DropDownDirection {
    Auto(0),
    Down(1),
    Up(2);

    public final int value;

    DropDownDirection(int value) {
        this.value = value;
    }

    /**
     * Returns the direction for a value of the dropDownDirection attribute; an unknown value gives
     * Auto.
     */
    public static DropDownDirection Parse(int value) {
        for (DropDownDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return Auto;
    }
}
