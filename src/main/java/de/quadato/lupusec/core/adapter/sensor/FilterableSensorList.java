/*
 * Holds sensor entries in a concurrent list, either all the given ones or only those a
 * SensorType.Property owns, and answers lookups by index, sensor id or predicate. Membership is
 * decided in the constructor; no method of this class adds or removes entries.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.SensorType;

import java.util.Collection;
import java.util.Iterator;

class FilterableSensorList<T extends ISensorEntry> implements ISensorList<T> {

    public final SensorType.Property property;

    public final ConcurrentArrayList<T> sensors;

    /**
     * A null property keeps every entry and records SensorType.NoProperty, so a null argument
     * doesn't make getProperty return null.
     */
    public FilterableSensorList(@NonNull Collection<T> sensors, @Nullable SensorType.Property property) {
        if (property != null) {
            this.property = property;
            this.sensors = new ConcurrentArrayList<>();
            for (T entry : sensors) {
                if (property.isOwnedBy(entry)) {
                    this.sensors.add(entry);
                }
            }
        } else {
            this.property = SensorType.NoProperty;
            this.sensors = new ConcurrentArrayList<>(sensors);
        }
    }

    @Override
    public String getName(Predicate<ISensor> filter) {
        // Returns the text of the first entry the filter accepts, falling back to toString when
        // its name is null or whitespace; returns null when the filter is null or nothing matches.
        if (filter != null) {
            for (ISensorEntry sensor : this) {
                if (sensor != null && filter.evaluate(sensor)) {
                    if (StringUtil.IsNullOrWhitespace(sensor.getName())) {
                        return sensor.toString();
                    } else {
                        return sensor.getName();
                    }
                }
            }
        }
        return null;
    }

    @Override
    @NonNull
    public String[] getNames() {
        // Uses toString for every entry, not getName as getName(Predicate) does.
        String[] names = new String[this.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = this.sensors.get(i).toString();
        }
        return names;
    }

    @Nullable
    @Override
    public T get(int index) {
        return this.sensors.get(index);
    }

    @Nullable
    @Override
    public T get(String sensorId) {
        // Finds the first entry whose sensor id equals the argument, through SensorPredicate; a
        // null id returns null without searching.
        if (sensorId != null)
            return CollectionsUtil.First(this.sensors, new SensorPredicate<>(sensorId));
        return null;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public T[] toArray() {
        // The array's runtime type is ISensorEntry[] whatever T is.
        return (T[]) this.sensors.toArray(new ISensorEntry[0]);
    }

    @Override
    public SensorType.Property getProperty() {
        return this.property;
    }

    @Override
    public int indexOf(ISensor sensor) {
        return this.sensors.indexOf(sensor);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // Iterates a read-only view of the list, so callers can't remove entries through the
        // iterator.
        return CollectionsUtil.GetReadOnlyList(this.sensors).iterator();
    }

    @Override
    public int size() {
        return this.sensors.size();
    }

    public static class SensorPredicate<T extends ISensorEntry> implements Predicate<T> {

        public final String sensorId;

        public SensorPredicate(String sensorId) {
            this.sensorId = sensorId;
        }

        @Override
        public boolean evaluate(T obj) {
            // Null entries never match; ids are compared with StringUtil.Equals.
            return obj != null && StringUtil.Equals(sensorId, obj.getSensorId());
        }
    }
}
