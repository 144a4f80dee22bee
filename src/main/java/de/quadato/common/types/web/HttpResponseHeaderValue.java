/*
 * Marker type that distinguishes header values belonging to responses.
 */
package de.quadato.common.types.web;

public interface HttpResponseHeaderValue extends HttpHeaderValue {
}
