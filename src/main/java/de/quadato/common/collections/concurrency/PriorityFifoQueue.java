/*
 * Queue made of two lists under one read-write lock: head holds elements added with front set to
 * true, and tail holds all others. peek and poll take index 0 of head while head has elements and
 * fall back to index 0 of tail, so front-added elements leave first. With no comparator both lists
 * append, giving FIFO order within each; with one, both are sorted lists built from the caller's
 * comparator. Writers take the write lock so a change is seen as a whole, and readers share the
 * read lock.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;

import de.quadato.common.util.CollectionsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PriorityFifoQueue<T> implements Queue<T>, LocakableQueue<T>, Serializable {

    /**
     * Reverses a comparator by swapping its arguments: if the delegate gives compare(1,2) < 0,
     * this returns delegate.compare(2,1), which is > 0.
     */
    public static class OppositeComparator<T1> implements Comparator<T1> {
        public final Comparator<T1> delegate;

        public OppositeComparator(final Comparator<T1> delegate) {
            super();

            this.delegate = delegate;
        }

        @Override
        public int compare(final T1 o1, final T1 o2) {
            return delegate.compare(o2, o1);
        }
    };

    private static final long serialVersionUID = -18006049564395L;

    /**
     * Token returned by getSynchronizingObject; the queue's own methods use the read-write lock
     * instead.
     */
    private final SyncObject syncLock = new SyncObject();

    private final ReentrantReadWriteLock.ReadLock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Holds the reversed caller comparator, or null; the lists are built from the unreversed one,
     * and only toString reads this field.
     */
    private final Comparator<T> comparator;

    private final List<T> head;
    private final List<T> tail;

    public PriorityFifoQueue() {
        ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        this.comparator = null;

        this.head = new ConcurrentArrayList<>();
        this.tail = new ConcurrentArrayList<>();
    }

    public PriorityFifoQueue(final Comparator<T> comparator) {
        ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        // A comparator is required here; the no-argument constructor gives plain insertion order.
        if (comparator == null)
            throw new IllegalArgumentException("comparator");

        this.comparator = new OppositeComparator<>(comparator);

        // Both lists get the caller's comparator itself, not the reversed one kept in the field.
        this.head = new ConcurrentSortedList<>(comparator);
        this.tail = new ConcurrentSortedList<>(comparator);
    }

    @Override
    public boolean add(final T e) {
        writeLock.lock();
        try {
            // An ordinary add always goes to tail.
            return tail.add(e);

        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean addAll(@NonNull final Collection<? extends T> c) {
        writeLock.lock();
        try {
            return tail.addAll(c);

        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void clear() {
        writeLock.lock();
        try {
            head.clear();
            tail.clear();

        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean contains(final Object o) {
        readLock.lock();
        try {
            return head.contains(o) || tail.contains(o);

        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean containsAll(@NonNull final Collection<?> c) {
        List<T> concatedList;
        readLock.lock();
        try {
            // The lists are joined under the read lock, but containsAll runs on the joined list
            // after the lock is released.
            concatedList = CollectionsUtil.Concat(head, tail);

        } finally {
            readLock.unlock();
        }

        return concatedList.containsAll(c);
    }

    @Override
    public T element() {
        final T peek = peek();

        // A null from peek means empty, so a stored null element also causes
        // NoSuchElementException.
        if (peek == null) {
            throw new NoSuchElementException();
        }

        return peek;
    }

    @Override
    public boolean isEmpty() {
        readLock.lock();
        try {
            return head.isEmpty() && tail.isEmpty();

        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        List<T> list = new ArrayList<>();
        readLock.lock();
        try {
            // Walks each list from its last index down to 0, head first then tail, which is the
            // reverse of poll order within each list; the iterator runs over this copy, so
            // removing through it leaves the queue unchanged.
            for (int i = head.size() - 1; i >= 0; i--) {
                list.add(head.get(i));
            }

            for (int i = tail.size() - 1; i >= 0; i--) {
                list.add(tail.get(i));
            }
        } finally {
            readLock.unlock();
        }
        return list.listIterator();
    }

    public boolean offer(final boolean front, final T e) {
        return add(front, e);
    }

    @Override
    public T peek() {
        readLock.lock();
        try {
            // Head's first element wins; tail is looked at only when head is empty, and null means
            // both are empty.
            return head.isEmpty() ? (!tail.isEmpty() ? tail.get(0) : null) : head.get(0);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public T poll() {
        writeLock.lock();
        try {
            // Checking and removing happen under the write lock, so two pollers cannot take the
            // same index-0 element.
            return head.isEmpty() ? (!tail.isEmpty() ? tail.remove(0) : null) : head.remove(0);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        writeLock.lock();
        try {
            // Tail is searched only when head did not hold o, so at most one occurrence is
            // removed.
            return !head.remove(o) ? tail.remove(o) : true;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        writeLock.lock();
        try {
            // Non-short-circuit | makes both lists run removeAll even after head has changed.
            return head.removeAll(c) | tail.removeAll(c);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        writeLock.lock();
        try {
            return head.retainAll(c) | tail.retainAll(c);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public int size() {
        int headSize, tailSize;
        readLock.lock();
        try {
            headSize = head.size();
            tailSize = tail.size();
        } finally {
            readLock.unlock();
        }
        // Both sizes are read under one lock, so the sum never mixes states across a concurrent
        // write.
        return headSize + tailSize;
    }

    @NonNull
    @Override
    public Object[] toArray() {
        List<T> list = new ArrayList<>();
        readLock.lock();
        try {
            for (int i = head.size() - 1; i >= 0; i--) {
                list.add(head.get(i));
            }

            for (int i = tail.size() - 1; i >= 0; i--) {
                list.add(tail.get(i));
            }
        } finally {
            readLock.unlock();
        }
        return list.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] a) {
        List<T1> list = new ArrayList<T1>();
        readLock.lock();
        try {
            for (int i = head.size() - 1; i >= 0; i--) {
                list.add((T1) head.get(i));
            }

            for (int i = tail.size() - 1; i >= 0; i--) {
                list.add((T1) tail.get(i));
            }
        } finally {
            readLock.unlock();
        }
        // The elements are cast unchecked; list.toArray reuses a when it is large enough.
        return list.toArray(a);
    }

    @Override
    public SyncObj getSynchronizingObject() {
        return syncLock;
    }

    @Override
    public boolean offer(final T e) {
        return add(e);
    }

    /**
     * With front true, e goes into head under the write lock; otherwise add(e) takes the lock
     * itself, so each call takes it once.
     */
    public boolean add(boolean front, T e) {
        if (front) {
            writeLock.lock();
            try {
                return head.add(e);
            } finally {
                writeLock.unlock();
            }
        } else
            return add(e);
    }

    @Override
    public T remove() {
        // As in element, a stored null looks like an empty queue and throws.
        T poll = poll();

        if (poll == null) {
            throw new NoSuchElementException();
        }

        return poll;

    }

    @Override
    @NonNull
    public String toString() {
        // Shows only the stored, reversed comparator.
        return "PriorityQueue{" +
                "comparator=" + comparator +
                '}';
    }
}
