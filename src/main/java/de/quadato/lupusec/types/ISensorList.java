package de.quadato.lupusec.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.threading.Predicate;
import de.quadato.common.types.ISensor;

/**
 * A sensor list restricted to T that can be iterated and also looked up by position or by name.
 */
public interface ISensorList<T extends ISensor> extends Iterable<T> {

    SensorType.Property getProperty();

    String getName(Predicate<ISensor> predicate);

    /**
     * Ermittelt die Anzahl der Listenelemente.
     *
     * @return Anzahl der Listenelemente.
     */
    int size();

    /**
     * Ruft das Element an der vorgebenen Position ab.
     * @param index Position innerhalb der Liste (beginnend mit 0).
     * @return Enthaltenes Element oder Null, wenn kein gültiger Index übergeben wurde.
     */
    @Nullable T get(int index);

    /**
     * Lookup by name is nullable like the index variant, so callers must handle a missing entry.
     */
    @Nullable T get(String name);

    int indexOf(ISensor element);

    @NonNull String[] getNames();

    /**
     * Gibt ein Array mit den enthaltenen Elementen der Liste zurück.
     */
    @NonNull T[] toArray();

}
