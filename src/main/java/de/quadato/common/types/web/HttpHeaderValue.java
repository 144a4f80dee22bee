package de.quadato.common.types.web;

import androidx.annotation.NonNull;

/**
 * An ordered list of distinct value parts. toString joins them into a single header value.
 */
public interface HttpHeaderValue extends Iterable<String>, Cloneable {

    /**
     * index-based access
     * @param index Represents string index of the value.
     * @return string value
     */
    @NonNull
    String get(int index);

    /**
     * values count
     */
    int size();

    /**
     * value array representation
     * @return String array
     */
    @NonNull
    String[] toArray();

    /**
     * value string representation
     * @return string
     */
    @Override
    @NonNull
    String toString();
}
