/*
 * Combines a sensor list, a read-only observable collection, a sensor list provider and a
 * data-binding Observable for elements that are both ISensorData and ISensorEntry.
 * getObservableSensorList accepts a null property and must return a non-null list, while
 * getSensorList returns a raw ISensorList, hence the rawtypes suppression.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;

import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.ISensorListProvider;
import de.quadato.lupusec.types.SensorType;

public interface ObservableSensorList<T extends ISensorData & ISensorEntry> extends ISensorList<T>, ReadOnlyObservableCollection<T>, ISensorListProvider<T>, Observable {

    @NonNull
    ObservableSensorList<T> getObservableSensorList(@Nullable final SensorType.Property property);

    @SuppressWarnings("rawtypes")
    @Override
    @NonNull
    ISensorList getSensorList(@Nullable final SensorType.Property property);

    @Override
    boolean isEmpty();

    @Override
    int size();
}
