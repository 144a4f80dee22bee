package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.types.SensorType;

import java.util.Collection;
import java.util.List;

public final class SensorDataChangedEvent {
	public final List<SensorData> sensorData;
	public final List<String> changedSensorIds;
	
	/**
	 * Creates a new {@see SensorDataChangedEvent} instance.
	 *
	 * @param updatedSensorData the changed sensor-data
	 * @param sensorIds the id of changed sensors
	 */
	public SensorDataChangedEvent(Collection<SensorData> updatedSensorData, Collection<String> sensorIds) {
		// Both inputs are stored as read-only lists.
		this.sensorData = CollectionsUtil.GetReadOnlyList(updatedSensorData);
		this.changedSensorIds = CollectionsUtil.GetReadOnlyList(sensorIds);
	}
	
	/** Return a read-only list of changed sensor-data. */
	@NonNull
	public List<SensorData> getSensorData() { return sensorData; }
	
	/** Returns the ids of changed sensor-data. */
	@NonNull
	public List<String> getChangedSensorIds() { return changedSensorIds; }
	
	/** Returns whether a sensor's status has changed. */
	public boolean hasChanged(final String sensorId) { return changedSensorIds.contains(sensorId); }
	
	/** Returns a sensor by id. */
	@Nullable
	public SensorData getSensorData(final String sensorId) { return CollectionsUtil.First(sensorData, (sensor) -> matchesSensorId(sensorId, sensor)); }
	
	/**
	 * Returns whether the status of a sensor with a certain property has changed.
	 *
	 * @param property the property to check
	 * @return {@code true} if at least one sensor with the provided property has changed; otherwise, whether any sensor has changed
	 */
	public boolean hasChanged(final @Nullable SensorType.Property property) {
		// The result is true whenever any id changed. A property only allows an early true and can
		// never make the result false. data is null for ids without matching sensor data and is
		// passed to isOwnedBy as is.
		if (property != null) {
			for (String sensorId : changedSensorIds) {
				SensorData data = getSensorData(sensorId);
				if (property.isOwnedBy(data)) { return true; }
			}
		}
		
		// without a matching sensor we fall back to checking whether at least one sensor has changed
		return changedSensorIds.size() > 0;
	}
	
	/**
	 * Returns whether the status of a sensor of a certain type has changed.
	 *
	 * @param type the type to check
	 * @return {@code true} if at least one sensor of the provided type has changed; otherwise, whether any sensor has changed
	 */
	public boolean hasChanged(final @Nullable SensorType.Type type) {
		// As above, this is true whenever the id list is non-empty. Ids without sensor data are
		// skipped, and the rest are matched by the numeric type value.
		if (type != null) {
			final int value = type.getValue();
			for (String sensorId : changedSensorIds) {
				SensorData data = getSensorData(sensorId);
				if (data != null && data.getType() == value) { return true; }
			}
		}
		
		// without a matching sensor we fall back to checking whether at least one sensor has changed
		return changedSensorIds.size() > 0;
	}
	
	/**
	 * sensor must not be null. The id comparison is delegated to StringUtil.Equals.
	 */
	public static boolean matchesSensorId(final String id, SensorData sensor) {
		return StringUtil.Equals(sensor.getSensorId(), id);
	}
}
