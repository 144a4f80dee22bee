/*
 * Declares the callbacks an adapter uses to create and bind sticky header holders, create other
 * rows by view type, and map each item to its grouping identifier.
 */
package de.quadato.common.views.stickyrecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface IStickyCreator<ITEM, IDENTIFIER, VH extends RecyclerView.ViewHolder> {

    @NonNull
    VH createHeaderViewHolder(@NonNull ViewGroup parent);

    @NonNull
    RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType);

    void bindHeaderViewHolder(@NonNull VH vh, @NonNull IDENTIFIER identifier);

    @NonNull
    IDENTIFIER getIdentifier(ITEM item);

}
