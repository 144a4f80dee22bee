/*
 * Keeps request headers in the inherited headers map from key to value. createValue and
 * createHeader supply the concrete value and header types.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;

import java.util.Map;
import java.util.Objects;

class HttpRequestHeaderCollectionImplementation extends BaseHttpHeaderCollection<HttpRequestHeaderValue, HttpRequestHeader> implements HttpRequestHeaderCollection {

    public HttpRequestHeaderCollectionImplementation() {
        super();
    }

    /**
     * Clones each value, so adding to a copy's values leaves the source collection unchanged.
     */
    public HttpRequestHeaderCollectionImplementation(HttpRequestHeaderCollectionImplementation httpRequestHeaderCollection) {
        for(Map.Entry<String, HttpRequestHeaderValue> entry : httpRequestHeaderCollection.headers.entrySet()){
            headers.put(entry.getKey(), entry.getValue().clone());
        }
    }

    @Override
    public HttpRequestHeaderValue createValue(@NonNull String value){
        return new HttpRequestHeaderValueImplementation(value);
    }

    @Override
    public HttpRequestHeader createHeader(@NonNull String key, @NonNull HttpHeaderValue value){
        return new HttpRequestHeaderImplementation(key, value);
    }

    @Override
    public @NonNull String toString(){
        // Each value's text goes on its own line, separated by CRLF.
        return StringUtil.Join("\r\n", headers.values());
    }

    @Override
    public @NonNull HttpRequestHeaderCollectionImplementation clone() {
        return new HttpRequestHeaderCollectionImplementation(this);
    }

    @Override
    public boolean equals(Object obj) {
        // equals and hashCode both use the toString text, so they stay consistent with each other.
        if(this == obj)
            return true;
        if(!(obj instanceof HttpRequestHeaderCollectionImplementation))
            return false;
        return  Objects.equals(this.toString(), obj.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.toString());
    }

    /**
     * A null key is rejected. The first value for a key creates the entry, and later values go
     * through the existing value's add instead of replacing it.
     */
    @Override
    public void add(String key, String value) {
        if (key == null)
        {
            throw new IllegalArgumentException("key is null");
        }
        HttpRequestHeaderValue localValue = headers.get(key);
        if(localValue == null)
        {
            localValue = createValue(value);
            headers.put(key, localValue);
        }
        else
        {
            localValue.add(value);
        }
    }

    @Override
    public HttpRequestHeaderValue replace(String key, String value) {
        HttpRequestHeaderValue localValue = createValue(value);
        return headers.put(key, localValue);
    }

    @Override
    public HttpRequestHeaderValue remove(String key) {
        // Returns null when the key is absent.
        return headers.remove(key);
    }
}
