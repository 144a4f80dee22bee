/*
 * Carries a map from Integer keys to Boolean values in config2save; the constructor stores the
 * given map by reference.
 */
package de.quadato.lupusec.core.adapter.camera;

import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;

public class SavedInstanceStateEvent {
    @NonNull
    public final ConcurrentDoubleLinkedHashMap<Integer, Boolean> config2save;

    public SavedInstanceStateEvent(@NonNull final ConcurrentDoubleLinkedHashMap<Integer, Boolean> config2save) {
        this.config2save = config2save;
    }
}
