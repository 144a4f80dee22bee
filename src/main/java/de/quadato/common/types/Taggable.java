/*
 * Contract for objects that carry an optional tag, with a getter, a one-argument getter and a
 * setter, each returning a possibly null Object.
 */
package de.quadato.common.types;

import androidx.annotation.Nullable;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface Taggable {

    @Nullable
    Object getTag();

    @Nullable
    Object getTag(@Nullable final Object tag);

    @Nullable
    Object setTag(@Nullable final Object tag);
}
