/*
 * Lets an object report its parent IAdapter, declared never null.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;

public interface BaseAdapter {
    @NonNull
    IAdapter getParentAdapter();
}
