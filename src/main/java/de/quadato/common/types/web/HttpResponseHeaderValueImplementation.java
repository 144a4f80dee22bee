/*
 * Response header value built either from a raw string or from another header value's contents.
 */
package de.quadato.common.types.web;

class HttpResponseHeaderValueImplementation extends HttpHeaderValueImplementation implements HttpResponseHeaderValue {
    public HttpResponseHeaderValueImplementation(String valueString) {
        super(valueString);
    }

    public HttpResponseHeaderValueImplementation(HttpHeaderValue headerValue) {
        // Copies through toArray, so a null headerValue throws NullPointerException here.
        super(headerValue.toArray());
    }
}
