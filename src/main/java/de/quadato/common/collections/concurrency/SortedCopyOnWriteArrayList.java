/*
 * Keeps elements sorted by a key in an OrderedCopyOnWriteMap from key to element, where the key is
 * the element itself or what a Selector returns for it. add finds the slot by binary search over a
 * snapshot of the map's keys; access by index, key lookups, removal and iteration delegate to the
 * map. contains compares elements, while indexOf and remove compare keys.
 */
package de.quadato.common.collections.concurrency;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.HashSet;
import de.quadato.common.threading.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SortedCopyOnWriteArrayList<T> implements Collection<T> {
    /**
     * Comparator and selector are erased to Object so both constructors can fill the same fields.
     */
    public final Comparator<Object> keyComparator;
    public final Selector<Object, Object> keySelector;

    public final OrderedCopyOnWriteMap<Object, T> map;

    public SortedCopyOnWriteArrayList(final Comparator<T> comparator) {
        super();

        if (comparator == null)
            throw new IllegalArgumentException("comparator is null");

        this.map = new OrderedCopyOnWriteMap<>();
        // With no selector, each element is its own key and is compared with the given comparator.
        this.keyComparator = (o1, o2) -> comparator.compare((T) o1, (T) o2);
        this.keySelector = (o1) -> o1;
    }

    public <E> SortedCopyOnWriteArrayList(final Selector<T, E> selector, final Comparator<E> comparator) {
        super();

        if (selector == null)
            throw new IllegalArgumentException("selector is null");

        if (comparator == null)
            throw new IllegalArgumentException("comparator is null");

        this.map = new OrderedCopyOnWriteMap<>();
        this.keyComparator = (o1, o2) -> comparator.compare((E) o1, (E) o2);
        this.keySelector = (o1) -> selector.select((T) o1);
    }

    @Override
    public boolean add(@Nullable T e) {
        final Object key = keySelector.select(e);

        // Example: keys [2,5,9] and key 6 give -3, so the element goes to -(-3+1) = 2, between 5
        // and 9; a hit passes the found index straight to putAt.
        final int index = Collections.binarySearch(new ArrayList<>(map.keySet()), key, keyComparator);

        if (index < 0) {
            map.putAt(-(index + 1), key, e);
        } else {
            map.putAt(index, key, e);
        }

        // Always reports true, whether or not the key was already present.
        return true;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends T> c) {
        // Grouping by key keeps only the last element of c for equal keys; HashMap order does not
        // matter, since add places each element by search.
        final Map<Object, T> cache = new HashMap<>();
        for (T t : c) {
            cache.put(keySelector.select(t), t);
        }

        for (T t : cache.values()) {
            add(t);
        }

        return true;
    }

    public boolean addAll(final int index, @NonNull final Collection<? extends T> c) {
        final Map<Object, T> cache = new HashMap<>();
        for (T t : c) {
            cache.put(keySelector.select(t), t);
        }

        // Entries go in at index in HashMap iteration order, without the binary search that add
        // performs.
        map.putAll(index, cache.entrySet());

        return true;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(@Nullable Object o) {
        // Compares values, not keys as indexOf and remove do.
        return map.containsValue(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        return map.values().containsAll(c);
    }

    public T get(final int index) {
        return map.getAt(index).getValue();
    }

    public int indexOf(@Nullable final Object o) {
        Object key = keySelector.select(o);

        return map.indexOfKey(key);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return map.values().iterator();
    }

    public int lastIndexOf(@Nullable Object o) {
        // Delegates to indexOf, which reports the key's position in the map.
        return indexOf(o);
    }

    @Override
    public boolean remove(@Nullable Object object) {
        Object key = keySelector.select(object);

        // Only a key that indexOfKey finds is removed, and the result says whether that happened.
        if (map.indexOfKey(key) != -1) {
            map.remove(key);
            return true;
        }

        return false;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        Set<Object> keys = new HashSet<>();

        // Elements of c are turned into keys, so removal matches by key rather than by element.
        for (final Object t : c)
            keys.add(keySelector.select(t));

        return map.removeAll(keys);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        Set<Object> keys = new HashSet<>();

        for (final Object t : c)
            keys.add(keySelector.select(t));

        return map.retainAll(keys);
    }

    @Override
    public int size() {
        return map.size();
    }

    public T set(final int index, final T element) {
        return map.getAt(index).setValue(element);
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return map.values().toArray();
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] a) {
        return map.values().toArray(a);
    }

    @Override
    public int hashCode() {
        // Hash over the values in sorted order.
        return Arrays.hashCode(map.values().toArray());
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this)
            return true;

        else if (o instanceof List) {
            // Only List arguments can compare equal; this class is a Collection, not a List, so
            // another instance of it gives false unless it is this one.
            return Objects.deepEquals(map.values(), (List<?>) o);
        }

        return false;
    }
}
