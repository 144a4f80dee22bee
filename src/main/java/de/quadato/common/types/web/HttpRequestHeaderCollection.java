package de.quadato.common.types.web;

/**
 * Mutable headers keyed by name. add merges into an existing value, while replace and remove
 * return the previous value, or null if the key was absent.
 */
public interface HttpRequestHeaderCollection extends HttpHeaderCollection<HttpRequestHeaderValue, HttpRequestHeader> {
    /**
     * adds header value to existing header or creates new one
     * @param key Represents header key string.
     * @param value Represents header value string.
     */
    void add(String key, String value);

    /**
     * sets HttpRequestHeaderValue with to specified header key
     * @param key Represents header key string.
     * @param value Represents header value string.
     * @return Replaced Request Header value.
     */
    HttpRequestHeaderValue replace(String key, String value);

    /**
     * removes HttpRequestHeaderValue with specified header key
     * @param key Represents header key string.
     * @return Removed Request Header value.
     */
    HttpRequestHeaderValue remove(String key);
}
