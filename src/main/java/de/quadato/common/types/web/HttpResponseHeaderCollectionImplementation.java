/*
 * Response header collection that fills itself from a name-to-value map and overrides the factory
 * methods so each header and value it creates is of the response-specific type.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import java.util.Map;

class HttpResponseHeaderCollectionImplementation extends BaseHttpHeaderCollection<HttpResponseHeaderValue, HttpResponseHeader> implements HttpResponseHeaderCollection {
    public HttpResponseHeaderCollectionImplementation(final Map<String, String> headers) {
        // A null map is skipped, so no headers are added from it instead of failing.
        if (headers != null) {
            putAll(headers);
        }
    }

    @Override
    public HttpResponseHeader createHeader(@NonNull String headerName, @NonNull HttpHeaderValue value) {
        return new HttpResponseHeaderImplementation(headerName, value);
    }

    @Override
    public HttpResponseHeaderValue createValue(@NonNull String value) {
        return new HttpResponseHeaderValueImplementation(value);
    }
}
