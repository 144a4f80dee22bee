/*
 * Flattens headers into a case-insensitive name-to-string map, built from either a typed header
 * collection or a map of names to value lists. In the second case an entry with a null key is kept
 * apart as resultString instead of being stored as a header. Instances come only from the two
 * static factories.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.OrderedHashMap;
import de.quadato.common.util.StringUtil;

import java.util.List;
import java.util.Map;

class HeadersMap extends OrderedHashMap<String, String> {

    /**
     * Holds the joined values found under a null key, or null if none was present.
     */
    private String resultString;

    @NonNull
    public static <V extends HttpHeaderValue, T extends HttpHeader<V>, C extends HttpHeaderCollection<V, T>> HeadersMap fromCollection(C headers) {
        if (headers == null) {
            throw new IllegalArgumentException("headers is null");
        }
        HeadersMap tmpHeaders = new HeadersMap();
        for (T header : headers) {
            // Each typed value is flattened with toString, and later names differing only in case
            // overwrite earlier ones.
            tmpHeaders.put(header.getKey(), header.getValue().toString());
        }
        return tmpHeaders;
    }

    @NonNull
    public static HeadersMap fromMap(Map<String, List<String>> headers) {
        if (headers == null) {
            throw new IllegalArgumentException("headers is null");
        }
        HeadersMap tmpHeaders = new HeadersMap();
        for (Map.Entry<String, List<String>> values : headers.entrySet()) {
            // A null key's values go to resultString: a null list gives an empty string, and ["a",
            // "b"] gives "a, b".
            if (values.getKey() == null) {
                List<String> value = values.getValue();
                if (value == null) {
                    tmpHeaders.setResultString("");
                } else {
                    tmpHeaders.setResultString(StringUtil.Join(", ", value.toArray(new String[0])));
                }
            } else {
                List<String> value2 = values.getValue();
                if (value2 == null) {
                    tmpHeaders.put(values.getKey(), "");
                } else {
                    // Multiple values are joined with ", ", so ["x=1", "y=2"] becomes "x=1, y=2",
                    // and a null list is stored as an empty string.
                    tmpHeaders.put(values.getKey(), StringUtil.Join(", ", value2.toArray(new String[0])));
                }
            }
        }
        return tmpHeaders;
    }

    private HeadersMap() {
        super(Comparators.StringComparatorCaseInsensitive);
    }

    @Nullable
    public String getResultString() {
        return resultString;
    }

    public final void setResultString(@Nullable String value) {
        resultString = value;
    }
}
