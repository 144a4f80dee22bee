/*
 * Immutable name/value pair whose name must be non-null. Its value may be null but reads back as
 * "" through getValue. equals and hashCode both use getValue, so ("a", null) and ("a", "") are
 * equal and hash alike, while toString uses the raw field and prints "a=null" for the first.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

import java.io.Serializable;

public class BasicNameValuePair implements Serializable {
    private static final long serialVersionUID = 1476023768307510L;

    private final String name;
    private final String value;

    /**
     * A null name is rejected here because equals and hashCode call methods on it without checks.
     */
    public BasicNameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        } else {
            this.name = name;
            this.value = value;
        }
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @NonNull
    public String getValue() {
        return MiscUtil.GetValueOrDefault(value, "");
    }

    @NonNull
    public String toString() {
        return this.name + "=" + value;
    }

    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        if (object instanceof BasicNameValuePair) {
            BasicNameValuePair other = (BasicNameValuePair) object;
            return this.name.equals(other.name) && this.getValue().equals(other.getValue());
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals: a null value hashes the same as "".
     */
    public int hashCode() {
        return 31 * this.name.hashCode() + this.getValue().hashCode();
    }
}
