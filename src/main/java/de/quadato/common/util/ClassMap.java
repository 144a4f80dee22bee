/*
 * A concurrent linked map from class names to Class objects that resolves entries on demand. get
 * loads a missing class with Class.forName and caches it, and returns null for non-String keys or
 * names that fail to load. values resolves every key under the inherited syncLock before
 * returning. containsValue checks the map by the class's name.
 */
package de.quadato.common.util;

import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;

import java.util.Collection;

final class ClassMap extends ConcurrentLinkedHashMap<String, Class<?>> {

    @Override
    public Class<?> get(Object key) {
        if (key instanceof String) {
            // Null here covers both an absent key and a key stored with a null value; either
            // triggers a load attempt.
            if (super.get(key) == null) {
                Class<?> toPut = null;
                try {
                    toPut = Class.forName((String) key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (toPut == null) {
                    return null;
                } else {
                    // Only successful loads are stored, so a bad name is retried on every lookup.
                    super.put((String) key, toPut);
                }
            }
            return super.get(key);
        } else {
            return null;
        }
    }

    @Override
    public boolean containsValue(Object value) {
        if (value instanceof Class<?>) {
            // Looks up by binary name, the same form Class.forName accepts as a key.
            return this.containsKey(((Class<?>) value).getName());
        } else {
            return false;
        }
    }

    @Override
    @NonNull
    public Collection<Class<?>> values() {
        // Resolving every key under syncLock means the returned collection holds no unresolved
        // null entries for keys present at that moment.
        synchronized (this.syncLock) {
            if (!this.allValuesLoaded()) {
                for (String key : this.keySet()) {
                    this.get(key);
                }
                return super.values();
            } else {
                return super.values();
            }
        }
    }

    /**
     * True only when no stored value is null; an empty map counts as fully loaded.
     */
    public final boolean allValuesLoaded() {
        for (Class<?> value : super.values()) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }

    public ClassMap() {
    }
}
