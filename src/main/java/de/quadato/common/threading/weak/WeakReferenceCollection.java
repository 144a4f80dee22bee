/*
 * Holds elements only through WeakReference wrappers kept in refs, so the collection never keeps
 * an element alive by itself. Each scan of refs (contains, containsAll, remove, removeAll, size,
 * toArray) also prunes null or cleared references in place, so counts shrink as the garbage
 * collector runs and two calls in a row may disagree. Removal by position clears the wrapper,
 * which Itr relies on to skip entries removed after its copy was taken. Duplicates are allowed
 * except through the addIfNotInList methods.
 */
package de.quadato.common.threading.weak;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * A class that maintains a list of {@link WeakReference} values.
 * If the value has been freed, the list's {@link #size()} automatically
 * decrements.
 *
 * @param <T> Class type for Collection's contents.
 */
public class WeakReferenceCollection<T> implements Collection<T>, RandomAccess {

    /**
     * Iterates over live elements only. It has no remove(), so Iterator.remove throws
     * UnsupportedOperationException. iterator() wraps a snapshot of refs, so later additions or
     * pruning do not shift the iteration; entries removed later read as cleared and are skipped.
     */
    public static class Itr<E> implements Iterator<E> {
        public int cursor;       // index to start the next search from
        public int lastRet = -1; // index of the element found by hasNext(); -1 if none yet
        public final List<WeakReference<E>> items;
        /**
         * Holding the element strongly here keeps it from being collected between hasNext() and
         * next(), so a true from hasNext() is always honoured.
         */
        public E nextItem = null; // element found by hasNext() and not yet returned

        public Itr(List<WeakReference<E>> ref) {
            this.items = Collections.unmodifiableList(ref);
        }

        @Override
        public void finalize() throws Throwable {
            nextItem = null;
            super.finalize();
        }

        public boolean hasNext() {
            // Repeated hasNext() calls without next() return the cached element instead of
            // searching again.
            if (nextItem != null) {
                return true;
            }

            E next = null;

            for (int i = cursor; i < items.size(); i++) {
                WeakReference<E> current = items.get(i);
                if (current == null) {
                    continue;
                }
                next = current.get();
                if (next != null) {
                    nextItem = next;
                    lastRet = i;
                    return true;
                }
            }

            return false;
        }

        public E next() {
            if (hasNext() && nextItem != null) {
                E item = nextItem;
                // Example: items [A, cleared, B]. The first hasNext() finds A at 0, and next()
                // sets cursor to 1. The second hasNext() skips index 1, finds B at 2, and next()
                // sets cursor to 3, so a third hasNext() returns false.
                cursor = lastRet + 1;
                nextItem = null;
                return item;
            }

            throw new NoSuchElementException();
        }
    }

    public final CopyOnWriteArrayList<WeakReference<T>> refs;

    /**
     * Creates an empty {@link WeakReferenceCollection}.
     */
    public WeakReferenceCollection() {
        this.refs = new CopyOnWriteArrayList<>();
    }

    /**
     * Creates a {@link WeakReferenceCollection} holding weak references to the
     * non-null elements of the given collection.
     *
     * @param collection Elements to add.
     */
    public WeakReferenceCollection(Collection<T> collection) {
        this();
        // Nulls are skipped and equal elements are not merged, so passing [A, A] stores two
        // references.
        for (T t : collection) {
            if (t != null) {
                this.refs.add(new WeakReference<>(t));
            }
        }
    }

    @Override
    public boolean add(T object) {
        // A null element is refused with false, because a stored null would be indistinguishable
        // from a collected one.
        if (object != null) {
            return this.refs.add(new WeakReference<>(object));
        }
        return false;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> c) {
        // Every non-null element is still added even after a failure; the result is false if any
        // element was null or refused.
        boolean result = true;
        for (T t : c) {
            if (t == null || !this.add(t)) {
                result = false;
            }
        }
        return result;
    }

    public boolean addIfNotInList(T t) {
        // contains() also prunes dead references before the new one is appended.
        if (t == null || this.contains(t)) {
            return false;
        }
        return this.refs.add(new WeakReference<>(t));
    }

    public boolean addAllIfNotInList(Collection<? extends T> collection) {
        boolean result = true;
        for (T t : collection) {
            // Nulls and elements already present are skipped without making the result false.
            // Because contains() sees earlier additions, duplicates inside the given collection
            // are added once.
            if (t != null && !this.contains(t)) {
                if (!this.add(t)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public void clear() {
        // removeAt clears each reference as it goes; looping on isEmpty of refs, not size(),
        // removes cleared entries too.
        while (!this.refs.isEmpty()) {
            this.removeAt(0);
        }
    }

    @Override
    public boolean contains(@Nullable Object o) {
        for (int i = 0; i < this.refs.size(); i++) {

            WeakReference<T> weakReference = this.refs.get(i);
            if (weakReference == null) {
                // The post-decrement makes the loop look at index i again, which now holds the
                // element that shifted down.
                this.removeAt(i--);
                continue;
            }
            T item = weakReference.get();

            if (item == null) {
                // WeakReference keeps identity equality, so this drops exactly this reference.
                // Example: with [A, cleared, B] and i = 1, the cleared entry goes, i returns to 0,
                // and the increment then lands on B at index 1.
                this.refs.remove(weakReference);
                i--;
                continue;
            }

            if (item.equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        List<Object> copy = new ConcurrentArrayList<>(c);
        // An empty argument is contained trivially, even when this collection is empty.
        if (copy.isEmpty()) {
            return true;
        }

        for (int i = 0; i < this.refs.size(); i++) {

            WeakReference<T> weakReference = this.refs.get(i);
            if (weakReference == null) {
                this.removeAt(i--);
                continue;
            }

            T item = weakReference.get();

            if (item == null) {
                this.refs.remove(weakReference);
                i--;
                continue;
            }

            // One live item strikes every equal entry from the copy, so duplicates in c need only
            // one match. Live items are never null, so a null in c can never be matched and the
            // method then ends with false.
            if (copy.removeAll(Collections.singleton(item))) {
                if (copy.isEmpty()) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @Override
    public boolean remove(@Nullable Object o) {
        for (int i = 0; i < this.refs.size(); i++) {
            WeakReference<T> weakReference = this.refs.get(i);

            if (weakReference == null) {
                this.removeAt(i--);
                continue;
            }

            T item = weakReference.get();

            if (item == null) {
                this.refs.remove(weakReference);
                i--;
                // With a null argument, the first cleared reference met counts as the match and
                // ends the call.
                if (o == null) { // object on null refs should be null and vise versa
                    return true;
                }

                continue;
            }

            if (Objects.equals(o, item)) {
                // No post-decrement is needed because the method returns right after this single
                // removal.
                this.removeAt(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        List<Object> copy = new ConcurrentArrayList<>(c);
        boolean modified = false;

        for (int i = 0; i < this.refs.size(); i++) {

            WeakReference<T> weakReference = this.refs.get(i);
            if (weakReference == null) {
                this.removeAt(i--);
                continue;
            }

            T item = weakReference.get();

            if (item == null) {
                this.refs.remove(weakReference);
                i--;
                continue;
            }

            // Every live element contained in c is removed, including repeated copies, and i steps
            // back after each removal so the shifted successor is still checked.
            if (copy.contains(item)) {
                this.removeAt(i--);
                modified = true;
            }

        }
        return modified;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        // Not supported; always returns false.
        return false;
    }

    @Override
    public int size() {
        int sz = 0;

        // Counting walks and prunes the whole list, so both size() and isEmpty() cost time
        // proportional to the stored references.
        for (int i = 0; i < this.refs.size(); i++) {

            WeakReference<T> weakReference = this.refs.get(i);
            if (weakReference == null) {
                this.removeAt(i--);
                continue;
            }

            T item = weakReference.get();

            if (item == null) {
                this.refs.remove(weakReference);
                i--;
                continue;
            }

            ++sz;
        }
        return sz;
    }

    @NonNull
    @Override
    public Object[] toArray() {
        List<T> copy = new ArrayList<>();

        for (int i = 0; i < this.refs.size(); i++) {

            WeakReference<T> weakReference = this.refs.get(i);
            if (weakReference == null) {
                this.removeAt(i--);
                continue;
            }

            T item = weakReference.get();

            if (item == null) {
                this.refs.remove(weakReference);
                i--;
                continue;
            }

            // Strong references are collected first, so no element in the returned array can be
            // lost to collection during the copy.
            copy.add(item);
        }

        return copy.toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] a) {
        List<T> copy = new ArrayList<>();

        for (int i = 0; i < this.refs.size(); i++) {
            WeakReference<T> weakReference = this.refs.get(i);

            if (weakReference == null) {
                this.removeAt(i--);
                continue;
            }

            T item = weakReference.get();
            if (item == null) {
                this.refs.remove(weakReference);
                i--;
                continue;
            }

            copy.add(item);
        }

        // ArrayList.toArray(a) fills a when it is large enough, setting the slot after the last
        // element to null, and otherwise allocates a new array of the same runtime type.
        return copy.toArray(a);
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        // The copy shares the WeakReference objects themselves, so references cleared by removeAt
        // after this call are seen as dead by the iterator.
        return new WeakReferenceCollection.Itr<>(new ArrayList<>(this.refs));
    }

    /**
     * Tries to remove reference at given position.
     * Returns {@code true} if successful, otherwise returns {@code false}.
     *
     * @param position Position to be removed.
     * @return See Description.
     */
    public final boolean removeAt(int position) {
        try {
            // Here position indexes refs, including dead references, not the live elements counted
            // by size().
            WeakReference<T> ref = this.refs.remove(position);

            if (ref != null) {
                // Clearing the removed reference is what makes iterators created earlier stop
                // returning its element.
                ref.clear();
            }

            return true;
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }

        return false;
    }
}
