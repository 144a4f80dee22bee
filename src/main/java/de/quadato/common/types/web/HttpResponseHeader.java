/*
 * Fixes the generic header type to response header values.
 */
package de.quadato.common.types.web;

public interface HttpResponseHeader extends HttpHeader<HttpResponseHeaderValue> {
}
