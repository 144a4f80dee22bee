/*
 * Request header whose constructor wraps the given value in a request-specific value object, so
 * that clone and set act on that wrapper.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

class HttpRequestHeaderImplementation extends HttpHeaderImplementation<HttpRequestHeaderValue> implements HttpRequestHeader {
    public HttpRequestHeaderImplementation(final String key, final @NonNull HttpHeaderValue value) {
        super(key, new HttpRequestHeaderValueImplementation(value));
    }

    @Override
    public @NonNull HttpRequestHeaderImplementation clone() {
        return new HttpRequestHeaderImplementation(getKey(), getValue());
    }

    /**
     * set forwards the strings to the wrapped value's add method; it does not swap in a new value
     * object.
     */
    @Override
    public void set(final String... values) {
        this.value.add(values);
    }
}
