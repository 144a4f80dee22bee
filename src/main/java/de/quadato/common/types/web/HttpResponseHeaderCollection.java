/*
 * Binds the generic header collection to response header values and headers.
 */
package de.quadato.common.types.web;

public interface HttpResponseHeaderCollection extends HttpHeaderCollection<HttpResponseHeaderValue, HttpResponseHeader> {
}
