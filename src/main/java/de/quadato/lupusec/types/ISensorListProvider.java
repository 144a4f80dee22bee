package de.quadato.lupusec.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.ISensor;

/**
 * getSensorList accepts a null filter, and the list it returns is declared non-null.
 */
public interface ISensorListProvider<T extends ISensor> {

    /**
     * Ermittelt, ob seitens des internen Systems die Liste der enthaltenen Geräte an den Datenserver übermittelt wurde.
     * @return Wird die Liste der enthaltenen Geräte vollständig unterstützt, wird true zurückgegeben, andernfalls false.
     */
    boolean isSensorListAvailable();

    /**
     * Ruft die Liste der auf dem internen System hinterlegten Geräte als Liste ab.
     * @return Liste, welches die auf dem internen System hinterlegten Geräte entspricht.
     */
    @NonNull ISensorList<T> getSensorList(@Nullable SensorType.Property filter);

}
