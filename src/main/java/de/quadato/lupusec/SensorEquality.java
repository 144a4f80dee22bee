/*
 * Compares sensors by sensor ID, where two nulls match and exactly one null does not.
 */
package de.quadato.lupusec;

import de.quadato.common.types.ISensor;
import de.quadato.common.util.StringUtil;

public final class SensorEquality {

    public static boolean equalOrNullSensor(ISensor thisSensor, ISensor a, ISensor b) {
        // thisSensor is not read; the rule is the same as in sameSensorId.
        return a == null ? b == null : (b != null && StringUtil.Equals(a.getSensorId(), b.getSensorId()));
    }

    public static boolean equalsWithComparator(ISensor sensor, Object comparator, Object sensorB) {
        // Both Object arguments are cast to ISensor, so any other non-null type throws
        // ClassCastException.
        return sensor.equals((ISensor)comparator, (ISensor)sensorB);
    }

    public static boolean sameSensorId(ISensor sensorA, ISensor sensorB) {
        return sensorA == null ? sensorB == null : (sensorB != null && StringUtil.Equals(sensorA.getSensorId(), sensorB.getSensorId()));
    }
}
