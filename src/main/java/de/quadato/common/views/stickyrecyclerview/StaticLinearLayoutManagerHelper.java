/*
 * Tracks which sticky header covers the start of a LinearLayoutManager's list and notifies
 * registered listeners when it changes. The owning layout manager forwards scroll deltas to
 * scrollHorizontally or scrollVertically; a nonzero delta starts a backward scan from the first
 * visible adapter position to the nearest item of the sticky view type, whose identifier is
 * compared with the stored one. setAdapter and setRecyclerView or onAttachedToRecyclerView must
 * run first, because the scan dereferences adapter and position lookups dereference recyclerView.
 */
package de.quadato.common.views.stickyrecyclerview;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.Objects;

import java.util.LinkedList;
import java.util.List;

class StaticLinearLayoutManagerHelper<ITEM, IDENTIFIER, ADAPTER extends RecyclerView.Adapter<RecyclerView.ViewHolder> & IStickyRecyclerAdapter<ITEM, IDENTIFIER, VH>, VH extends RecyclerView.ViewHolder> {
    public final List<IStickyRecyclerAdapterListener<ITEM, IDENTIFIER>> listeners = new LinkedList<>();

    public final LinearLayoutManager layoutManager;
    @Nullable
    public ADAPTER adapter = null;
    @Nullable
    public RecyclerView recyclerView = null;
    /**
     * Identifier held before the most recent change; it starts null, so the first reported change
     * carries a null previous value.
     */
    public IDENTIFIER previousIdentifier = null;
    public IDENTIFIER stickyIdentifier = null;

    public StaticLinearLayoutManagerHelper(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void addListener(IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> listener) {
        listeners.add(listener);
    }

    public void removeListener(IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> listener) {
        listeners.remove(listener);
    }

    public void scrollHorizontally(int dx) {
        updateStickyForScroll(dx);
    }

    public void scrollVertically(int dy) {
        updateStickyForScroll(dy);
    }

    @Nullable
    public View getChildViewByPosition(int position) {
        Integer index = getChildIndexByPosition(position);
        if (index != null) {
            return layoutManager.getChildAt(index);
        }
        return null;
    }

    /**
     * Linear scan over attached children comparing adapter positions; returns the child index, or
     * null when that position is not currently laid out, for example after scrolling off screen.
     */
    @Nullable
    public Integer getChildIndexByPosition(int position) {
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            if (getAdapterPosition(layoutManager.getChildAt(i)) == position) {
                return i;
            }
        }
        return null;
    }

    public void updateStickyForScroll(int change) {
        // A zero delta means nothing moved, so no scan or notification happens.
        if (change != 0) {
            int fvp = layoutManager.findFirstVisibleItemPosition();
            if (fvp != RecyclerView.NO_POSITION) {
                // Walk back from the first visible item to the nearest sticky header
                Integer stickyPosition = null;
                for (int i = fvp; i >= 0; i--) {
                    if (adapter.getItemViewType(i) == adapter.getStickyViewType()) {
                        stickyPosition = i;
                        break;
                    }
                }

                // If no header exists at or above the first visible item, the stored sticky
                // identifier is left unchanged.
                if (stickyPosition != null) {
                    // Positive deltas report FORWARD and negative ones BACKWARD; for example dy =
                    // 12 reports FORWARD, dy = -5 reports BACKWARD.
                    updateStickyIdentifier(adapter.getIdentifierByPosition(stickyPosition), change > 0 ? IStickyRecyclerAdapterListener.ScrollDirection.FORWARD : IStickyRecyclerAdapterListener.ScrollDirection.BACKWARD);
                }
            }
        }
    }

    public void updateStickyIdentifier(IDENTIFIER stickyIdentifier, IStickyRecyclerAdapterListener.ScrollDirection direction) {
        boolean changed = false;
        // Objects.equal treats two nulls as equal, so scrolling within one section fires nothing;
        // only a differing identifier shifts the current value into previousIdentifier.
        if (!Objects.equal(this.stickyIdentifier, stickyIdentifier)) {
            this.previousIdentifier = this.stickyIdentifier;
            this.stickyIdentifier = stickyIdentifier;
            changed = true;
        }

        if (changed) {
            for (IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> listener : listeners) {
                // The state argument is always passed as null from this helper.
                listener.onStickyChanged(this.previousIdentifier, this.stickyIdentifier, null, direction);
            }
        }
    }

    public int getAdapterPosition(View view) {
        return recyclerView.getChildAdapterPosition(view);
    }

    public void setAdapter(@Nullable RecyclerView.Adapter<?> oldAdapter, @Nullable RecyclerView.Adapter<?> newAdapter) {
        // The cast is unchecked; a new adapter lacking IStickyRecyclerAdapter fails with
        // ClassCastException only when its sticky methods are later called.
        adapter = (ADAPTER) newAdapter;
    }

    public void setRecyclerView(@Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void onAttachedToRecyclerView(RecyclerView view, RecyclerView.Recycler recycler) {
        recyclerView = view;
    }

}
