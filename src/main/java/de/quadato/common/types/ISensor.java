package de.quadato.common.types;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;

/**
 * A sensor of an alarm panel, identified by its sensor id. As its own EqualityComparator it
 * compares two sensors by their ids alone.
 */
public interface ISensor extends EqualityComparator {
	@NonNull
	String getSensorId();

	int getType();

	int getArea();

	int getZone();

	@NonNull
	String getName();

	/**
	 * Two sensors are equal when their ids are; two nulls are equal.
	 */
	default boolean equals(ISensor sensor1, ISensor sensor2) {
		if (sensor1 == null) return sensor2 == null;
		return sensor2 != null && StringUtil.Equals(sensor1.getSensorId(), sensor2.getSensorId());
	}

	/**
	 * Sensors compare by id; anything else by equals.
	 */
	@Override
	default boolean equals(Object obj1, Object obj2) {
		if (obj1 instanceof ISensor && obj2 instanceof ISensor) return equals((ISensor) obj1, (ISensor) obj2);
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	@Override
	default boolean deepEquals(Object obj1, Object obj2) {
		return equals(obj1, obj2);
	}
}
