/*
 * Static pass-through that returns whatever ObservableSensorList.getSensorList yields for the
 * given property, which may be null. The result is marked non-null.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.ObservableSensorList;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.SensorType;

public final class SensorListHelper<T extends ISensorData & ISensorEntry> {
    @NonNull
    public static ISensorList getSensorList(ObservableSensorList sensorLists, @Nullable SensorType.Property property) {
        return sensorLists.getSensorList(property);
    }
}
