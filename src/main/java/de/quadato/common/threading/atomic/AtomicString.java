/*
 * Holds a String for shared use, built on an AtomicReference with a read-write lock around it.
 * get, compareAndSet and getAndSet take the read lock and rely on the reference's own atomic
 * operations, so they can run together. set takes the write lock, so it waits for all of them and
 * keeps them out while it runs. Values are compared by reference identity, not String.equals.
 */
package de.quadato.common.threading.atomic;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AtomicString implements Serializable
{
    public final static String EMPTY_VALUE = "";

    public final static String NULL_VALUE = null;

    private final AtomicReference<String> value;

    private final Lock readLock;
    private final Lock writeLock;

    public AtomicString(String initialValue) {

        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
        this.value = new AtomicReference<>(initialValue);
    }

    public AtomicString() {
        this(NULL_VALUE);
    }

    @NonNull
    @Override
    public final  String toString()
    {
        // Reads without the lock, since an AtomicReference read already sees the latest write; it
        // returns the held reference as it is.
        return value.get();
    }

    public final boolean compareAndSet(String expected, String newValue) {
        readLock.lock();
        try {
            // Succeeds only if the held reference is the same object as expected; an equal but
            // distinct string fails.
            return value.compareAndSet(expected, newValue);
        }
        finally {
            readLock.unlock();
        }
    }

    public final String get() {
        readLock.lock();
        try {
            return value.get();
        }
        finally {
            readLock.unlock();
        }
    }

    public final String getAndSet(String newValue) {
        readLock.lock();
        try {
            String previousValue = value.get();
            String currentValue;

            // Retries until the swap from the value just read succeeds, so the result is exactly
            // the string that newValue replaced.
            do
            {
                currentValue = value.get();
            }
            while(!value.compareAndSet(currentValue, newValue));

            return currentValue;
        }
        finally {
            readLock.unlock();
        }
    }


    public final void set(String newValue) {
        writeLock.lock();
        try {
            String previousValue;
            do
            {
                previousValue = value.get();
            }
            while(!value.compareAndSet(previousValue, newValue));

        }
        finally {
            writeLock.unlock();
        }
    }
}
