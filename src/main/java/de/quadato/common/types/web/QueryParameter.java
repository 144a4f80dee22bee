/*
 * A single query parameter as a read-only name and value pair, both non-null.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

public interface QueryParameter {
    @NonNull
    String getName();
    @NonNull
    String getValue();
}
