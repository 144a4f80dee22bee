/*
 * Request header value built either from one string or from the items of another value. Cloning
 * rebuilds the value from this instance, and adding items goes to the base class.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

class HttpRequestHeaderValueImplementation extends HttpHeaderValueImplementation implements HttpRequestHeaderValue, Cloneable {

    public HttpRequestHeaderValueImplementation(final String key) {
        super(key);
    }

    /**
     * Takes its items from the source's toArray, so every header clone passes through here.
     */
    public HttpRequestHeaderValueImplementation(final @NonNull HttpHeaderValue value) {
        super(value.toArray());
    }

    @Override
    public @NonNull HttpRequestHeaderValue clone() {
        return new HttpRequestHeaderValueImplementation(this);
    }

    @Override
    public void add(final String... items) {
        super.add(items);
    }
}
