/*
 * Wraps an ArrayList behind a read-write lock so that several threads can share one list, with an
 * optional cap on its size. Query methods take the read lock and mutators take the write lock,
 * each held only for its own call. Iterators, list iterators, sub-lists and arrays are built from
 * a fresh copy taken under the read lock, so later changes to this list never reach them, and
 * changes made through them never reach this list. Compound steps such as check-then-add are only
 * atomic inside one method, so a caller needing several calls to act as one must use its own
 * synchronisation.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConcurrentArrayList<T> implements List<T>, Serializable, LockableList<T> {

    private static final long serialVersionUID = -6770878935396487495L;
    private final String TAG = ConcurrentArrayList.class.getSimpleName();
    /**
     * Separate from the read-write lock: holding this object does not block any method of this
     * class, because every method here locks only readLock or writeLock.
     */
    private final SyncObject syncLock = new SyncObject();
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;
    /**
     * Size cap checked by every add and addAll before inserting; Integer.MAX_VALUE means no cap
     * beyond what ArrayList itself allows.
     */
    private final int maxLength;
    private final List<T> list;

    public ConcurrentArrayList() {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        maxLength = Integer.MAX_VALUE;
        list = new ArrayList<T>();
    }

    /**
     * fixedLength is both the cap and the initial capacity: 0 gives a list that rejects every add,
     * and a negative value throws before any storage is made.
     */
    public ConcurrentArrayList(int fixedLength) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        if (fixedLength < 0) {
            throw new IllegalArgumentException("fixedLength");
        }
        maxLength = fixedLength;
        list = new ArrayList<T>(fixedLength);
    }

    /**
     * The elements of initial are copied and no cap applies, so later changes to initial are not
     * seen here.
     */
    public ConcurrentArrayList(Collection<? extends T> initial) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
        if (initial == null) {
            throw new IllegalArgumentException("initial");
        }
        maxLength = Integer.MAX_VALUE;
        list = new ArrayList<T>(initial);
    }

    @Override
    public void add(int index, T object) {
        this.writeLock.lock();
        try {
            // The size check runs before the insert and under the write lock.
            if (this.list.size() >= this.maxLength) {
                // With maxLength 2 and two elements stored, a third add throws here and the list
                // keeps its two elements; the size is checked before the index, so a full list
                // throws this even when the index is out of range.
                throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
            this.list.add(index, object);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean add(T object) {

        boolean returnValue = false;
        this.writeLock.lock();
        try {

            // The size check runs before the insert and under the write lock.
            if (this.list.size() >= this.maxLength) {
                throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
            // ArrayList.add always returns true, so a normal return here is true; a full list
            // throws instead of returning false.
            returnValue = this.list.add(object);
        } finally {
            this.writeLock.unlock();
        }
        return returnValue;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> collection) {
        boolean value = false;
        this.writeLock.lock();
        try {
            // The check runs before the insert. For example, with maxLength 3 and size 2, adding
            // two elements throws and stores nothing.
            if ((long) this.list.size() + collection.size() > this.maxLength) {
                throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
            value = this.list.addAll(index, collection);
        } finally {
            this.writeLock.unlock();
        }
        return value;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {

        boolean value = false;
        this.writeLock.lock();
        try {
            // Widening to long keeps the sum from wrapping: with maxLength at Integer.MAX_VALUE, a
            // size near that plus a large collection would overflow int to a negative sum and slip
            // past the check.
            if ((long) this.list.size() + collection.size() > this.maxLength) {
                throw new RuntimeException("Size exceeded maximum size: " + maxLength);
            }
            // ArrayList.addAll returns false only when the collection is empty.
            value = this.list.addAll(collection);
        } finally {
            this.writeLock.unlock();
        }
        return value;
    }

    @Override
    public void clear() {
        this.writeLock.lock();
        try {

            this.list.clear();
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean contains(Object object) {
        readLock.lock();
        try {

            if (object != null) {
                // For a non-null argument, the stored element's equals decides a match, and the
                // loop runs over a copy of the list.
                for (T element : new ArrayList<T>(this.list)) {
                    if (element != null && (element == object || element.equals(object))) {
                        return true;
                    }
                }
                return false;
            } else {
                return this.list.contains(null);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        readLock.lock();
        try {
            Iterator<?> it = collection.iterator();
            while (it.hasNext()) {
                // contains takes the read lock again while this method already holds it; the read
                // lock is reentrant, so this does not block.
                if (!this.contains(it.next())) {
                    return false;
                }
            }
            return true;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public T get(int index) {
        readLock.lock();
        try {
            return this.list.get(index);
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range index prints the stack trace and returns null, so a null result can
            // mean either a stored null or a bad index.
            e.printStackTrace();
            return null;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int indexOf(Object object) {
        readLock.lock();
        try {
            // Scans a snapshot array from the front and returns the first match, checking identity
            // before equals.
            Object[] objectList = this.list.toArray();
            for (int i = 0; i < objectList.length; i++) {
                if (object == null && objectList[i] == null) {
                    return i;
                } else if (objectList[i] != null
                        && (objectList[i] == object || objectList[i].equals(object))) {
                    return i;
                }
            }
            return -1;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        readLock.lock();
        try {
            return this.list.isEmpty();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        readLock.lock();
        try {
            // The iterator walks a copy taken now, so it never throws
            // ConcurrentModificationException, and its remove changes only that copy.
            return new ArrayList<T>(this.list).iterator();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int lastIndexOf(Object object) {
        readLock.lock();
        try {
            // Scans from the back and matches non-null elements by their own equals.
            Object[] objectList = this.list.toArray(new Object[0]);
            for (int i = objectList.length - 1; i >= 0; i--) {
                if (object == null && objectList[i] == null) {
                    return i;
                } else if (objectList[i] != null && objectList[i].equals(object)) {
                    return i;
                }
            }
            return -1;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NonNull
    public ListIterator<T> listIterator() {
        readLock.lock();
        try {
            return new ArrayList<>(list).listIterator();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NonNull
    public ListIterator<T> listIterator(int location) {
        readLock.lock();
        try {
            // ArrayList throws IndexOutOfBoundsException for a location below 0 or above the
            // current size.
            return new ArrayList<T>(this.list).listIterator(location);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean remove(Object object) {
        this.writeLock.lock();
        try {
            if (object != null) {

                // Walks a copy so the loop is not disturbed by the removal; only the first match
                // is removed and true is returned.
                for (T element : new ArrayList<T>(this.list)) {
                    if (element != null && (element == object || element.equals(object))) {
                        return this.list.remove(element);
                    }
                }
                return false;
            } else {
                return this.list.remove(null);
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public T remove(int index) {
        this.writeLock.lock();
        try {
            // Unlike get, an out-of-range index throws here instead of returning null.
            return this.list.remove(index);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        this.writeLock.lock();
        try {
            return this.list.removeAll(collection);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        boolean changed = false;
        this.writeLock.lock();
        try {
            // Example: list [a, b, a] and collection [b]: the copy's first a is removed, b is
            // kept, and the second a is removed, leaving [b] and returning true.
            List<T> copy = new ArrayList<T>(this.list);
            for (int i = 0; i < copy.size(); i++) {
                boolean keep = false;
                for (Object element : collection) {
                    if (element == copy.get(i) || (element != null && element.equals(copy.get(i)))) {
                        keep = true;
                        break;
                    }
                }
                if (!keep) {
                    // remove re-takes the write lock, which is reentrant; one occurrence goes per
                    // copy entry, so duplicates are all removed.
                    boolean result = this.remove(copy.get(i));
                    if (result) {
                        changed = true;
                    }
                }
            }
        } finally {
            this.writeLock.unlock();
        }
        return changed;
    }

    @Override
    public T set(int index, T object) {
        this.writeLock.lock();
        try {
            // Replacing an element leaves the size unchanged, so no cap check is needed.
            return this.list.set(index, object);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public int size() {
        readLock.lock();
        try {
            return this.list.size();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public List<T> subList(int start, int end) {
        readLock.lock();
        try {
            // The sub-list is a view of a fresh copy, so writing to it never changes this list.
            return new ArrayList<>(this.list).subList(start, end);
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Object[] toArray() {
        readLock.lock();
        try {
            return new ArrayList<T>(this.list).toArray();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(T1[] contents) {
        readLock.lock();
        try {
            // As with ArrayList, the copy fills contents if it is large enough and otherwise
            // returns a new array of the same runtime type.
            return new ArrayList<T>(this.list).toArray(contents);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public SyncObj getSynchronizingObject() {
        return this.syncLock;
    }
}
