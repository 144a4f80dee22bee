/*
 * Defines one category of the sensor list: a named predicate property selects the matching sensors
 * from the shared sensor list, and subclasses build a row for each one through createRow. A
 * property callback on the filtered list updates the empty state, and the category inserts itself
 * into the shared category list or removes itself from it, keeping the order given by index.
 * Equality and hashing use only index.
 */
package de.quadato.lupusec.fragments.xt.pss;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableList;

import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.ReadOnlyObservableCollection;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.threading.Callable;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.ObservableSensorList;
import de.quadato.lupusec.types.SensorPropertyFactory;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class PssCategory extends BaseObservable implements Callable<PssRow, ISensorData> {
	public final EmptyChangedCallback emptyChangedCallback;
	public final ObservableList<PssCategory> categories;
	public final int index;
	public final SensorType.Property property;
	public final ObservableSensorList<ISensorData> sensorList;
	public final ReadOnlyObservableList<ISensorData> items;
	public final PropertyChangedCallback propertyCallback;
	public final ItemBinding<ISensorData> itemBinding;

	/**
	 * Null until the first setEmpty. getEmpty treats null as true, and because neither boolean
	 * equals null, the first call always runs.
	 */
	public Boolean emptyFlag = null;

	public static int compareByIndex(PssCategory first, PssCategory second)
	{
		return Integer.compare(first.index, second.index);
	}

	@Override
	@NonNull
	public final PssRow call(ISensorData parameter) {
		return createRow(parameter);
	}

	/**
	 * <p>Erzeugt eine Reihe der Sensorliste für die Darstellung des Sensors.</p>
	 * @param parameter der darzustellende Sensor.
	 * @return Reihe zur Darstellung des Sensors
	 */
	@NonNull
	public abstract PssRow createRow(ISensorData parameter);

	/**
	 * Rejects a null name or condition with IllegalArgumentException. The callback is registered
	 * last, after every field it reads has been set.
	 */
	public PssCategory(PssFragmentData data, int idx, String name, Predicate<ISensor> condition)
	{
		if (name == null)
			throw new IllegalArgumentException("name is null.");
		if (condition == null)
			throw new IllegalArgumentException("condition is null.");

		index = idx;
		emptyChangedCallback = data;
		categories = data.categories;

		property = SensorPropertyFactory.createPredicateProperty(name, condition);

		sensorList = data.sensorList.getObservableSensorList(property);
		propertyCallback = new PropertyChangedCallback(this);

		items = CollectionsUtil.GetReadOnlyObservableList(sensorList);
		itemBinding = ItemBinding.<ISensorData>of(BR.sensorData, R.layout.pss_screen_dynamic_item)
				.bindExtra(BR.category, this)
				.bindExtra(BR.data, data);

		sensorList.addOnPropertyChangedCallback(propertyCallback);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof PssCategory)) return false;
		final PssCategory that = (PssCategory) o;
		return index == that.index;
	}

	@Override
	public void finalize() throws Throwable {
		if (sensorList != null)
			sensorList.removeOnPropertyChangedCallback(propertyCallback);
		super.finalize();
	}

	@Bindable
	public ReadOnlyObservableCollection<ISensorData> getSensors()
	{
		return sensorList;
	}

	@Bindable
	@NonNull
	public ReadOnlyObservableList<ISensorData> getItems() {
		return items;
	}

	@Bindable
	@NonNull
	public ItemBinding<ISensorData> getItemBinding() {
		return itemBinding;
	}

	@Bindable
	public boolean getEmpty() {
		return MiscUtil.GetValueOrDefault(emptyFlag, true);
	}

	@CallSuper
	public void setEmpty(boolean empty) {
		// Example: the list holds indices 1 and 4 and this category has index 3. The sorted copy
		// is 1, 3, 4, so the category is inserted at position 1, between them.
		if (!Objects.equals(empty, emptyFlag)) {
			emptyFlag = empty;
			notifyPropertyChanged(BR.empty);
			if (emptyFlag)
				categories.remove(this);
			else if (!categories.contains(this)) {
				// insert at the position matching the index order
				final List<PssCategory> sort = new ArrayList<>(categories);
				sort.add(this);
				Collections.sort(sort, PssCategory::compareByIndex);
				final int position = sort.indexOf(this);
				categories.add(position, this);
			}
			// The owner is notified only after the category list has been updated.
			if (emptyChangedCallback != null)
				emptyChangedCallback.onEmptyChanged();
		}
	}

	@Bindable
	@NonNull
	public final String getName() {
		return property.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hash(index);
	}

	/**
	 * Holds a strong reference to its category; finalize removes it from the sensor list.
	 */
	public static class PropertyChangedCallback extends Observable.OnPropertyChangedCallback {

		public final PssCategory category;

		public PropertyChangedCallback(PssCategory category)
		{
			this.category = category;
		}

		@Override
		public void onPropertyChanged(Observable observable, int propertyId) {
			if (observable instanceof ObservableSensorList && observable == category.sensorList) {
				// Reacts only to BR._all, the id for "all properties changed".
				if (propertyId == BR._all)
					category.setEmpty(((ObservableSensorList<?>) observable).isEmpty());
			}
		}
	}
}
