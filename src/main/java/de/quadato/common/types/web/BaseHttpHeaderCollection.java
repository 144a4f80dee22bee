/*
 * Stores HTTP headers as name-to-value entries in a map with case-insensitive keys. Subclasses
 * decide how raw strings become typed values (createValue) and how entries become header objects
 * (createHeader). put and putAll convert strings through createValue. Iteration walks the map
 * entries and builds each header on demand through createHeader.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.OrderedHashMap;

import java.util.Iterator;
import java.util.Map;

abstract class BaseHttpHeaderCollection<V extends HttpHeaderValue, T extends HttpHeader<V>> implements HttpHeaderCollection<V, T> {

    /**
     * With a case-insensitive comparator, "Content-Type" and "content-type" are the same key, so
     * putting the second replaces the first's value.
     */
    public final Map<String, V> headers = new OrderedHashMap<>(Comparators.StringComparatorCaseInsensitive);

    public static class Itr<T1 extends HttpHeader<V1>, V1 extends HttpHeaderValue, P extends BaseHttpHeaderCollection<V1, T1>> implements Iterator<T1> {

        public final P collection;
        public final Iterator<Map.Entry<String, V1>> entries;

        public Itr(P collection, Iterator<Map.Entry<String, V1>> entries) {
            this.collection = collection;
            this.entries = entries;
        }

        @Override
        public T1 next() {
            Map.Entry<String, V1> entry = this.entries.next();
            // Each next call builds a new header object from the current entry.
            return this.collection.createHeader(entry.getKey(), entry.getValue());
        }

        @Override
        public boolean hasNext() {
            return this.entries.hasNext();
        }
    }

    public BaseHttpHeaderCollection() {
    }

    public abstract T createHeader(@NonNull String str, @NonNull HttpHeaderValue httpHeaderValue);

    public abstract V createValue(@NonNull String str);

    void putAll(Map<String, String> headerMap) {
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            // Keys that differ only in case collapse into one entry; the one met later in
            // headerMap's iteration wins.
            headers.put(entry.getKey(), createValue(entry.getValue()));
        }
    }

    @Override
    @Nullable
    public V get(String key) {
        // Null keys fail with IllegalArgumentException before the map is consulted.
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        return headers.get(key);
    }

    @Override
    public boolean has(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        return headers.containsKey(key);
    }

    public void put(String key, String value) {
        headers.put(key, createValue(value));
    }

    @Override
    @NonNull
    public Iterator<T> iterator() {
        // Itr does not override remove, so the default Iterator.remove throws
        // UnsupportedOperationException.
        return new Itr<>(this, headers.entrySet().iterator());
    }

    @Override
    public int size() {
        return headers.size();
    }
}
