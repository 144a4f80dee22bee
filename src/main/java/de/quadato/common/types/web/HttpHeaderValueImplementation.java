/*
 * Stores a header value as an ordered list of distinct, trimmed, non-empty parts. Input is split
 * on commas, so repeated add calls merge with the existing parts instead of duplicating them.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class HttpHeaderValueImplementation implements HttpHeaderValue, Serializable {

    public final List<String> parts = new ArrayList<>();

    public HttpHeaderValueImplementation(String value){
        this.add(MiscUtil.GetValueOrDefault(value, ""));
    }

    public HttpHeaderValueImplementation(String[] values){
        this.add(values);
    }

    /**
     * A null array is rejected, and a null element fails on contains. For example, add("gzip, br",
     * "br") leaves the parts gzip and br. Each value is split on commas and trimmed, and a part is
     * kept only if it is non-empty and not already present, compared case-sensitively, in
     * first-seen order.
     */
    public void add(String... values) {
        if(values == null)
        {
            throw new IllegalArgumentException("values is null");
        }

        List<String> localParts = new ArrayList<>();
        for (String value : values) {
            if (value.contains(",")) {
                String[] parts = StringUtil.Split(value, ",");
                for (String part : parts) {
                    localParts.add(StringUtil.Trim(part));
                }
            } else {
                localParts.add(StringUtil.Trim(value));
            }
        }

        for (String part : localParts){
            if (!this.parts.contains(part) && !part.isEmpty()){
                this.parts.add(part);
            }
        }
    }

    @Override
    @NonNull
    public String get(int index) {
        return parts.get(index);
    }

    @Override
    @NonNull
    public Iterator<String> iterator() {
        return parts.iterator();
    }

    @Override
    @NonNull
    public String[] toArray() {
        return parts.toArray(new String[0]);
    }

    @Override
    public int size() {
        return parts.size();
    }

    @Override
    @NonNull
    public String toString() {
        // Joins the parts with a comma and a space, so the example above reads gzip, br.
        return StringUtil.Join(", ", toArray());
    }
}
