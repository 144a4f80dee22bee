/*
 * Runnable built on WeakRunnable that raises data-binding property change notifications on a
 * SensorDataProvider, which run receives from the base class as a non-null argument.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import de.quadato.common.threading.weak.WeakRunnable;

@SuppressWarnings("ConstantConditions")
class NotifyPropertyChangedRunnable extends WeakRunnable<SensorDataProvider> {
    public final int[] propertyIds;
    public final int propertyId;

    public NotifyPropertyChangedRunnable(final SensorDataProvider provider, final int propertyId,
                                         final int... propertyIds) {
        super(provider);
        this.propertyId = propertyId;
        this.propertyIds = propertyIds;
    }

    @Override
    public void run(@NonNull SensorDataProvider provider) {
        provider.notifyPropertyChanged(propertyId);
        // propertyId is always notified first, then propertyIds in array order; with no varargs
        // given only propertyId fires.
        for (int id : propertyIds) {
            provider.notifyPropertyChanged(id);
        }
    }
}
