package de.quadato.common.types.web;

import androidx.annotation.NonNull;

/**
 * A key and value pair. Both fields are final, but the value object itself can still be changed
 * through add.
 */
abstract class HttpHeaderImplementation<V extends HttpHeaderValue> implements HttpHeader<V> {

    public final String key;

    public final V value;

    /**
     * Create a http request header.
     * @param key Represents header key.
     * @param value Represents value string.
     */
    public HttpHeaderImplementation(String key, V value){
        this.key = key;
        this.value = value;
    }

    /**
     * Get header key.
     * @return Represents header key.
     */
    @Override
    public String getKey() {
        return key;
    }

    /**
     * Get header value.
     * @return Represents header value.
     */
    @Override
    public HttpHeaderValue getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        // Renders "Key: v1, v2". A null value throws NullPointerException.
        return getKey() + ": " + getValue().toString();
    }
}
