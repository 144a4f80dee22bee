/*
 * Wraps a TripleArrayMap, whose entries pair each key with a value and a tag of type T, so that
 * several threads can share it. Each method that delegates to the backing map takes the read lock
 * for a query or the write lock for a change, and releases it in a finally block. Readers may
 * therefore overlap, while a writer runs alone. The lock is held only for one delegated call. It
 * gives no cover to a sequence of calls, or to a returned set or collection that the caller walks
 * afterwards. syncLock is a separate object that getSynchronizingObject hands out for callers to
 * coordinate on.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.TripleArrayMap;
import de.quadato.common.collections.TripleMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConcurrentTripleMap<K, V, T> implements TripleMap<K, V, T>, Lockable {
    /**
     * Independent of readLock and writeLock: holding it does not block this class's own methods.
     */
    public final SyncObject syncLock = new SyncObject();

    public final TripleArrayMap<K, V, T> arrayMap;
    public final Lock readLock;
    public final Lock writeLock;

    /**
     * Both locks come from one ReentrantReadWriteLock, so a writer excludes readers and other
     * writers. Locks taken from separate instances would not exclude each other.
     */
    public ConcurrentTripleMap() {
        arrayMap = new TripleArrayMap<>();

        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    @Override
    public void clear() {
        writeLock.lock();
        // unlock sits in finally so that an exception from the backing map still releases the
        // lock. Otherwise every later reader and writer would block forever.
        try {
            arrayMap.clear();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean containsKey(@Nullable Object key) {
        readLock.lock();
        try {
            return arrayMap.containsKey(key);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean containsValue(@Nullable Object value) {
        readLock.lock();
        try {
            return arrayMap.containsValue(value);
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        readLock.lock();
        try {
            // Only fetching the set is guarded; iterating it later happens with no lock held, so
            // concurrent writes may interleave.
            return arrayMap.entrySet();
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public V get(@Nullable Object key) {
        readLock.lock();
        try {
            return arrayMap.get(key);
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public V getAt(int index) {
        readLock.lock();
        try {
            // Positions are stable only within this one call. A write by another thread between
            // indexOfKey and getAt can shift which entry an index names.
            return arrayMap.getAt(index);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public TripleMap.Entry<K, V, T> getEntry(K key) {
        readLock.lock();
        try {
            return arrayMap.getEntry(key);
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public K getKeyAt(int index) {
        readLock.lock();
        try {
            return arrayMap.getKeyAt(index);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public Collection<K> getKeys() {
        readLock.lock();
        try {
            return arrayMap.getKeys();
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public T getTag(K key) {
        readLock.lock();
        try {
            return arrayMap.getTag(key);
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public T getTagAt(int index) {
        readLock.lock();
        try {
            return arrayMap.getTagAt(index);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int indexOfKey(K key) {
        readLock.lock();
        try {
            return arrayMap.indexOfKey(key);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        readLock.lock();
        try {
            return arrayMap.isEmpty();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        readLock.lock();
        try {
            return arrayMap.keySet();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Set<T> names() {
        readLock.lock();
        try {
            return arrayMap.names();
        } finally {
            readLock.unlock();
        }
    }

    @Nullable
    @Override
    public V put(@NonNull K key, @Nullable V value) {
        writeLock.lock();
        try {
            return arrayMap.put(key, value);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        writeLock.lock();
        try {
            // The whole batch runs under a single write lock, so no reader sees it half applied.
            arrayMap.putAll(map);
        } finally {
            writeLock.unlock();
        }
    }

    @Nullable
    @Override
    public V put(K key, V value, T tag) {
        writeLock.lock();
        try {
            return arrayMap.put(key, value, tag);
        } finally {
            writeLock.unlock();
        }
    }

    @Nullable
    @Override
    public T putTag(K key, T value) {
        // Changes only the tag stored for the key, under the same write lock as the value puts.
        writeLock.lock();
        try {
            return arrayMap.putTag(key, value);
        } finally {
            writeLock.unlock();
        }
    }

    @Nullable
    @Override
    public V remove(@Nullable Object key) {
        writeLock.lock();
        try {
            return arrayMap.remove(key);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int size() {
        readLock.lock();
        try {
            return arrayMap.size();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Set<TripleMap.Entry<K, V, T>> tripleEntrySet() {
        readLock.lock();
        try {
            return arrayMap.tripleEntrySet();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Collection<V> values() {
        readLock.lock();
        try {
            return arrayMap.values();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public SyncObj getSynchronizingObject() {
        return syncLock;
    }
}
