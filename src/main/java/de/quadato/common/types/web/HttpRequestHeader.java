/*
 * A request header whose values can be set from one or more strings.
 */
package de.quadato.common.types.web;

public interface HttpRequestHeader extends HttpHeader<HttpRequestHeaderValue>  {
    void set(String... values);
}
