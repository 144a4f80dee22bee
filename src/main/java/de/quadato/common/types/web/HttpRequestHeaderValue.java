/*
 * Header value for requests that adds cloning and appending of strings.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

public interface HttpRequestHeaderValue extends HttpHeaderValue, Cloneable {
    @NonNull HttpRequestHeaderValue clone();

    void add(final String... values);
}
