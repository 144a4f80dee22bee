/*
 * Builds SensorType.Property instances with the given name, either from a set of sensor types or
 * from a predicate, both through PropertyImplementation.
 */
package de.quadato.lupusec.types;

import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;

public final class SensorPropertyFactory {

    public static SensorType.Property createTypeProperty(String name, SensorType.Type... filter) {
        return new SensorType.PropertyImplementation(name, filter);
    }

    public static SensorType.Property createPredicateProperty(String name, Predicate<ISensor> predicate) {
        return new SensorType.PropertyImplementation(name, predicate);
    }
}
