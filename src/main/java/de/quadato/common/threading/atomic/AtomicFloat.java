/*
 * Holds a float shared between threads, guarded by a read-write lock. get, and the conversions
 * built on it, take the read lock, so many readers can proceed together; every read-modify-write
 * takes the write lock for its whole step. The compound methods call set while already holding the
 * write lock, and because the lock is reentrant, set simply takes it again. The constants repeat
 * those of Float for callers that use this type in place of float.
 */
package de.quadato.common.threading.atomic;

import java.io.Serializable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AtomicFloat implements Serializable
{
    public static final float MIN_VALUE = Float.MIN_VALUE;
    public static final float MAX_VALUE = Float.MAX_VALUE;
    public static final float MIN_NORMAL = Float.MIN_NORMAL;

    public static final int MIN_EXPONENT = Float.MIN_EXPONENT;
    public static final int MAX_EXPONENT = Float.MAX_EXPONENT;

    public static final float NaN = Float.NaN;
    public static final float POSITIVE_INFINITY = Float.POSITIVE_INFINITY;
    public static final float NEGATIVE_INFINITY = Float.NEGATIVE_INFINITY;

    private final Lock readLock;
    private final Lock writeLock;

    public AtomicFloat(float initialValue) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
        // Field initialisers run before the constructor body, so value already refers to a Value
        // object here.
        this.value.value = initialValue;
    }

    /**
     * Creates a new instance with initial value of {@code 0.0f}.
     */
    public AtomicFloat() {
        this(0f);
    }

    public final float addAndGet(float delta) {
        writeLock.lock();
        try {
            float newValue = value.value + delta;
            set(newValue);
            return newValue;
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Mutable box; outside the constructor it is read or written only while one of the locks is
     * held.
     */
    public static final class Value implements Serializable {
        public float value;
    }

    private final Value value = new Value();

    /**
     * Compares with ==, so a NaN expected value never matches, while 0.0f matches a stored -0.0f.
     */
    public final boolean compareAndSet(float expected, float newValue) {
        writeLock.lock();
        try {
            if (expected == value.value) {
                set(newValue);
                return true;
            }
            return false;
        }
        finally {
            writeLock.unlock();
        }
    }

    public double doubleValue() {
        return (double)get();
    }

    public float floatValue() {
        return get();
    }

    public final float get() {
        readLock.lock();
        try {
            return value.value;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Example: with 1.5 stored, getAndAdd(2f) returns 1.5 and leaves 3.5, whereas addAndGet(2f)
     * would return 3.5.
     */
    public final float getAndAdd(float delta) {
        writeLock.lock();
        try {
            float previousValue = value.value;
            set(previousValue + delta);
            return previousValue;
        }
        finally {
            writeLock.unlock();
        }
    }

    public final float getAndSet(float newValue) {
        writeLock.lock();
        try {
            float previousValue = value.value;
            set(newValue);
            return previousValue;
        }
        finally {
            writeLock.unlock();
        }
    }

    public int intValue() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
        // values beyond int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int)get();
    }

    public boolean isInfinite() {
        return Float.isInfinite(get());
    }

    public boolean isNaN() {
        return Float.isNaN(get());
    }

    public long longValue() {
        return (long)get();
    }

    public final float multiplyAndGet(float delta) {
        writeLock.lock();
        try {
            float newValue = value.value * delta;
            set(newValue);
            return newValue;
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Same step as multiplyAndGet, but the product is not returned.
     */
    public final void multiplyBy(float delta) {
        writeLock.lock();
        try {
            float newValue = value.value * delta;
            set(newValue);
        }
        finally {
            writeLock.unlock();
        }
    }

    public final void set(float newValue) {
        writeLock.lock();
        try {
            value.value = newValue;
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public String toString()
    {
        return Float.toString(get());
    }
}
