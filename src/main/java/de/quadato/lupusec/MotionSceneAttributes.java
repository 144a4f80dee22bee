package de.quadato.lupusec;

import androidx.constraintlayout.core.motion.utils.TypedValues;

/**
 * Maps the two motion scene attribute names to fixed ids and value types.
 */
public final class MotionSceneAttributes {

    static {
        String name = TypedValues.MotionScene.NAME;
    }

    // Maps an attribute name to its id, -1 if unknown.
    public static int getId(String name) {
        switch (name) {
            case "defaultDuration":
                return 600;
            case "layoutDuringTransition":
                return 601;
            default:
                return -1;
        }
    }

    // Maps an attribute id to the type of its value, -1 if unknown.
    public static int getType(int id) {
        switch (id) {
            case 600:
                return 2;
            case 601:
                return 1;
            default:
                return -1;
        }
    }
}
