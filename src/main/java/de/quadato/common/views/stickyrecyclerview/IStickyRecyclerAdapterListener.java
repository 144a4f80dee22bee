/*
 * Callback fired when the sticky header identifier changes, carrying the previous identifier, an
 * optional linked-or-alone state and the scroll direction; every argument may be null.
 */
package de.quadato.common.views.stickyrecyclerview;

import androidx.annotation.Nullable;

public interface IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> {
    void onStickyChanged(@Nullable IDENTIFIER previousIdentifier, @Nullable IDENTIFIER stickyIdentifier,
                         @Nullable StickyState stickyState, @Nullable ScrollDirection direction);

    enum StickyState {
        LINKED,
        ALONE
    }

    enum ScrollDirection {
        FORWARD,
        BACKWARD
    }
}
