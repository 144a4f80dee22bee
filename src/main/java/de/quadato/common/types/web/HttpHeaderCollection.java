package de.quadato.common.types.web;

import androidx.annotation.Nullable;

/**
 * Headers looked up by name. get returns null when the key is absent.
 */
public interface HttpHeaderCollection<V extends HttpHeaderValue, T extends HttpHeader<V>> extends Iterable<T>, Cloneable {

    /**
     * determines if header exists
     */
    boolean has(String key);

    /**
     * retrieves header value based on key
     */
    @Nullable
    V get(String key);

    /**
     * headers count
     */
    int size();
}
