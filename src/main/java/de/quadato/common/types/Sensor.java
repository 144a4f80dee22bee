/*
 * Base class for sensors whose identity is their sensor id. equals(Object) requires the same
 * runtime class and equal ids, and hashCode uses only the id, so equal sensors hash alike. The
 * two-argument comparator methods compare the ids of any pair of ISensor objects, whatever their
 * class.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;

public abstract class Sensor implements ISensor,EqualityComparator {

    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two subclasses with the same id are unequal here, although the two-argument equals
        // treats them as equal.
        if (o == null || getClass() != o.getClass()) return false;
        ISensor sensor = (ISensor) o;
        return StringUtil.Equals(getSensorId(), sensor.getSensorId());
    }

    @Override
    public int hashCode() {
        // Relies on the @NonNull contract of getSensorId; a null id would throw here.
        return getSensorId().hashCode();
    }

    @Override
    public abstract int getArea();

    @Override
    @NonNull
    public abstract String getName();

    @Override
    @NonNull
    public abstract String getSensorId();

    @Override
    public abstract int getType();

    @Override
    public abstract int getZone();

    @Override
    public boolean equals(ISensor obj1, ISensor obj2) {
        if(obj1==null){
            return obj2==null;
        }
        return (obj2 != null && StringUtil.Equals(obj1.getSensorId(), obj2.getSensorId()));

    }

    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    @Override
    public boolean equals(Object o, Object o1) {
        // Casts both arguments, so a non-ISensor throws ClassCastException; nulls pass the cast
        // and are handled above.
        return equals((ISensor)o,(ISensor)o1);
    }

    @Override
    public boolean deepEquals(Object obj1, Object obj2) {
        return DeepEqualityHelper.alwaysEqual(this, obj1, obj2);
    }
}
