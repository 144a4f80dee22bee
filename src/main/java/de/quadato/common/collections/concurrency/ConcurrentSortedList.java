package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps its elements in comparator order at all times, guarded by one read/write lock pair. Reads
 * run in parallel and writes are exclusive. Monitors on syncLock are separate and do not block
 * these methods.
 */
public class ConcurrentSortedList<T> implements Iterable<T>, LockableList<T>, Serializable {
    private static final long serialVersionUID = -1862622214475565L;

    public static final String simpleName = ConcurrentSortedList.class.getSimpleName();

    public final SyncObject syncLock = new SyncObject();

    private final List<T> list;
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;
    private final Comparator<? super T> comparator;

    /**
     * Always a no-op, so a position chosen by the caller can never break the sort order.
     */
    @Override
    public final void add(int index, T object) {
        // not allowed
    }

    @Override
    public boolean add(T object) {
        // The write lock is held across the search and the insert, so no other writer can shift
        // the list between finding the slot and filling it.
        writeLock.lock();
        try {
            int place;
            // The write-lock holder may also take the read lock of the same
            // ReentrantReadWriteLock, so this nesting does not deadlock.
            readLock.lock();
            try {
                // Perform a binary search to find the position
                place = Collections.binarySearch(list, object, comparator);
            } finally {
                readLock.unlock();
            }
            // A non-negative result means a comparator-equal element exists. The new object is
            // inserted beside it, so duplicates are kept.
            if (place < 0) {
                // Find the index at which the object should be inserted to keep
                // the list sorted
                place = (-place) - 1;
            }
            // Insert the object at the correct place
            list.add(place, object);
        } finally {
            writeLock.unlock();
        }
        return true;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        // The write lock is reentrant, so each add nests inside it and the whole batch appears as
        // one step to readers. Returns true even for an empty collection.
        writeLock.lock();
        try {
            for (T object : collection) {
                add(object);
            }
        } finally {
            writeLock.unlock();
        }
        return true;
    }

    @Override
    public void clear() {
        writeLock.lock();
        try {
            list.clear();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        // Uses equals, not the comparator, and scans the whole list.
        readLock.lock();
        try {
            return list.contains(o);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        readLock.lock();
        try {
            return list.containsAll(collection);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public T get(int index) {
        readLock.lock();
        try {
            return list.get(index);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int indexOf(@Nullable Object o) {
        readLock.lock();
        try {
            return list.indexOf(o);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NonNull
    public Iterator<T> iterator() {
        readLock.lock();
        try {
            // Return an iterator on a copy of this list
            return new ArrayList<>(list).listIterator();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public int lastIndexOf(@Nullable Object o) {
        readLock.lock();
        try {
            return list.lastIndexOf(o);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NonNull
    public ListIterator<T> listIterator() {
        readLock.lock();
        try {
            // Return a list iterator on a copy of this list
            return new ArrayList<>(list).listIterator();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Unlike add, this replaces a comparator-equal element instead of adding a duplicate, so equal
     * keys stay unique.
     */
    public void put(T object) {
        writeLock.lock();
        try {
            int place;
            readLock.lock();
            try {
                // Perform a binary search to find the position
                place = Collections.binarySearch(list, object, comparator);
            } finally {
                readLock.unlock();
            }
            if (place < 0) {
                // Find the index at which the object should be inserted to keep
                // the list sorted
                place = (-place) - 1;
                // Insert the object at the correct place
                list.add(place, object);
            } else {
                // we have found the entry, overwriting it
                list.set(place, object);
            }
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        writeLock.lock();
        try {
            // Matches by equals with a linear scan. Removing never breaks the sort order.
            return list.remove(o);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        writeLock.lock();
        try {
            // We repeat each call to 'remove', so we have to ensure
            // the behavior is atomic.

            boolean changed = false;
            for (Object object : collection) {
                // Removes every occurrence of each object. Objects not present are skipped.
                while (remove(object)) {
                    changed = true;
                }
            }
            // Return true if the list changed.
            return changed;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        writeLock.lock();
        try {
            return list.retainAll(collection);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int size() {
        readLock.lock();
        try {
            return list.size();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NonNull
    public List<T> subList(int start, int stop) {
        // Builds a copy rather than a view. If start >= stop the result is empty, and out-of-range
        // indexes throw from list.get.
        List<T> subList = new ArrayList<>();
        readLock.lock();
        try {
            for (int i = start; i < stop; i++) {
                subList.add(list.get(i));
            }
        } finally {
            readLock.unlock();
        }
        return subList;
    }

    @Override
    @NonNull
    public <T1> T1[] toArray(@NonNull T1[] array) {
        readLock.lock();
        try {
            // Return an array containing a copy of this list
            return new ArrayList<>(list).toArray(array);
        } finally {
            readLock.unlock();
        }
    }

    public List<T> toList(T[] array) {
        readLock.lock();
        try {
            // Return a new list containing a copy of this list
            return new ArrayList<>(Arrays.asList(toArray(array)));
        } finally {
            readLock.unlock();
        }
    }

    @Override
    @NonNull
    public ListIterator<T> listIterator(int location) {
        readLock.lock();
        try {
            // Return a list iterator on a copy of this list, set to the specified location
            ListIterator<T> listIterator = new ArrayList<>(list).listIterator();
            // Advances by calling next, so the iterator's nextIndex equals location. A location
            // past the size throws NoSuchElementException.
            for (int i = 0; i < location; i++) {
                listIterator.next();
            }
            return listIterator;
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final T set(int index, T object) {
        // not allowed
        return null;
    }

    @Override
    public T remove(int location) {
        writeLock.lock();
        try {
            return list.remove(location);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    @NonNull
    public Object[] toArray() {
        readLock.lock();
        try {
            // Return an array containing a copy of this list
            return new ArrayList<>(list).toArray();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean addAll(int location, @NonNull Collection<? extends T> collection) {
        writeLock.lock();
        try {
            // location is ignored. Each object goes to its sorted position, as in
            // addAll(collection).
            for (T object : collection) {
                add(object);
            }
        } finally {
            writeLock.unlock();
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        // size takes the read lock, so this is a consistent read.
        return size() == 0;
    }

    /**
     * Construct an empty ConcurrentSortedList instance with the comparator {@code comparator}.
     * <p>
     * Throws an IllegalArgumentException when the comparator is null.
     *
     * @param comparator Specifies the Comparator for the order of the SortedList.
     */
    public ConcurrentSortedList(Comparator<? super T> comparator) {
        this(new ArrayList<T>(), comparator);
    }

    /**
     * Construct an ConcurrentSortedList instance with the specified internal list
     * {@code list} and comparator {@code comparator}.
     * <p>
     * Throws an IllegalArgumentException when:
     * <ul>
     * <li>the list is null
     * <li>the comparator is null
     * </ul>
     *
     * @param list       the list this ConcurrentSortedList's content is based on
     * @param comparator Specifies the Comparator for the order of the SortedList.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ConcurrentSortedList(List<? super T> list, Comparator<? super T> comparator) {
        // The read and write locks must come from one ReentrantReadWriteLock to exclude each
        // other.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();

        if (list == null) {
            throw new IllegalArgumentException("list");
        }

        if (comparator == null) {
            throw new IllegalArgumentException("comparator");
        }

        this.comparator = comparator;

        // use ArrayList to create a new array from the contents of the given list
        List<T> sorted = new ArrayList(list);
        // Collections.sort is stable, so equal elements keep their input order. The input list is
        // copied, so later changes to it do not reach this list.
        Collections.sort(sorted, comparator);

        this.list = new ArrayList<>(sorted);
    }

    /**
     * Construct an ConcurrentSortedList instance with the specified internal array
     * {@code array} and comparator {@code comparator}.
     * <p>
     * Throws an IllegalArgumentException when:
     * <ul>
     * <li>the array is null
     * <li>the comparator is null
     * </ul>
     *
     * @param array      the array this ConcurrentSortedList's content is based on
     * @param comparator Specifies the Comparator for the order of the SortedList.
     */
    @SuppressWarnings("unchecked")
    public ConcurrentSortedList(T[] array, Comparator<? super T> comparator) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();

        if (array == null) {
            throw new IllegalArgumentException("array");
        }

        if (comparator == null) {
            throw new IllegalArgumentException("comparator");
        }

        this.comparator = comparator;

        // use ArrayList to create a new array from the contents of the given array
        List<T> list = new ArrayList<>();
        Collections.addAll(list, array);

        List<T> sorted = new ArrayList<>(list);
        // The array contents are copied, so later writes to the array do not affect this list.
        Collections.sort(sorted, comparator);

        this.list = new ArrayList<>(sorted);
    }

    @Override
    public SyncObj getSynchronizingObject() {
        return syncLock;
    }
}
