/*
 * Describes an adapter that groups items under sticky header rows: it maps positions to items and
 * identifiers, locates a header's position, exposes its creator and view types, and edits
 * contents.
 */
package de.quadato.common.views.stickyrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public interface IStickyRecyclerAdapter<ITEM, IDENTIFIER, VH extends RecyclerView.ViewHolder> {

    IDENTIFIER getIdentifierByPosition(int position);

    int findStickyPositionByIdentifier(IDENTIFIER identifier);

    ITEM getItemByPosition(int position);

    IStickyCreator<ITEM, IDENTIFIER, VH> getStickyCreator();

    int getStickyViewType();

    int getDefaultViewType();

    void clear();

    void add(ITEM... items);

    void remove(ITEM item);

}
