/*
 * Keeps a second map, from each value to a key, alongside the forward map of its parent, so that a
 * key can be found by its value. Each write takes the parent's write lock and updates both maps
 * together. The parent's replace, compute and merge methods call this.put and this.remove, which
 * dispatch to the overrides here, so they also keep the reverse map in step. When several keys
 * share a value, the reverse map holds the key put most recently for it.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConcurrentDoubleLinkedHashMap<K, V> extends ConcurrentLinkedHashMap<K, V> {

    private static final long serialVersionUID = -18626222100565L;
    /**
     * Maps each value to a key; it has its own locks but is only used while this map's read or
     * write lock is held.
     */
    private final ConcurrentLinkedHashMap<V, K> reverseMap = new ConcurrentLinkedHashMap<V, K>();

    @Override
    public void clear() {
        this.writeLock.lock();
        try {
            this.reverseMap.clear();
            super.clear();
        } finally {
            this.writeLock.unlock();
        }
    }

    public K getByValue(V value) {
        this.readLock.lock();
        try {
            return this.reverseMap.get(value);
        } finally {
            this.readLock.unlock();
        }
    }

    public int indexOfKey(K key) {
        this.readLock.lock();
        try {
            // Each getKeyAt call copies the whole key array, so this search costs time quadratic
            // in the size.
            int size = this.size();
            for (int i = 0; i < size; i++) {
                if (this.getKeyAt(i).equals(key)) {
                    return i;
                }
            }
            return -1;
        } finally {
            this.readLock.unlock();
        }
    }

    public int indexOfValue(V value) {
        this.readLock.lock();
        try {
            int size = this.size();
            for (int i = 0; i < size; i++) {
                if (Objects.equals(this.getValueAt(i), value)) {
                    return i;
                }
            }
            return -1;
        } finally {
            this.readLock.unlock();
        }
    }

    @Override
    public V put(@NonNull K key, V value) {
        this.writeLock.lock();
        try {
            V old = super.put(key, value);
            // Example: put(a, 1), put(b, 1), then put(a, 2): old is 1 and the reverse entry 1
            // points to b, not a, so it stays while 2 gets mapped to a.
            if (Objects.equals(this.reverseMap.get(old), key)) {
                this.reverseMap.remove(old);
            }
            this.reverseMap.put(value, key);
            return old;
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        this.writeLock.lock();
        try {
            Set<? extends K> keys = map.keySet();
            for (K key : keys) {
                // Calls this.put for each key so that every entry also updates reverseMap.
                this.put(key, map.get(key));
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public V remove(Object object) {
        this.writeLock.lock();
        try {
            // The value is read before super.remove, because after the removal it can no longer be
            // found.
            V value = this.get(object);
            // The reverse entry for this value is dropped only if it points at the removed key.
            if (Objects.equals(this.reverseMap.get(value), object)) {
                this.reverseMap.remove(value);
            }
            return super.remove(object);
        } finally {
            this.writeLock.unlock();
        }
    }

}
