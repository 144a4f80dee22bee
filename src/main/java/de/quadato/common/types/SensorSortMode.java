/*
 * Lists the sensor sort orders; Parse matches text case-sensitively against each constant's name
 * and returns None for null or any unknown value.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;

public enum SensorSortMode {
    None,
    Smart,
    Name,
    Type,
    Zone;

    private static final long serialVersionUID = (-193687452960001L);

    @NonNull
    public static SensorSortMode Parse(String value) {
        if (Zone.toString().equals(value)) {
            return Zone;
        }

        if (Type.toString().equals(value)) {
            return Type;
        }

        if (Name.toString().equals(value)) {
            return Name;
        }

        if (Smart.toString().equals(value)) {
            return Smart;
        }

        return None;
    }
}
