/*
 * Response header whose value is always held as a response header value.
 */
package de.quadato.common.types.web;

class HttpResponseHeaderImplementation extends HttpHeaderImplementation<HttpResponseHeaderValue> implements HttpResponseHeader {
    public HttpResponseHeaderImplementation(final String name, final HttpHeaderValue headerValue) {
        // Wrapping turns any given HttpHeaderValue into the response-specific type the generic
        // parameter requires.
        super(name, new HttpResponseHeaderValueImplementation(headerValue));
    }
}
