package de.quadato.common.views.stickyrecyclerview;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Helper implementing a vertical sticky layout for a {@link RecyclerView.LayoutManager}.
 *
 * @param <ITEM>        Data object for your item.
 * @param <IDENTIFIER>  Identifier for finding the adapter item.
 * @param <ADAPTER>     Used adapter (extending from {@link RecyclerView.Adapter} and
 *                      {@link IStickyRecyclerAdapter}).
 * @param <VH>          Used ViewHolder class for your item rows.
 */
class StickyVerticalLayoutManagerHelper<ITEM, IDENTIFIER, ADAPTER extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        & IStickyRecyclerAdapter<ITEM, IDENTIFIER, VH>, VH extends RecyclerView.ViewHolder> {
    /**
     * Listeners are notified in the order they were added.
     */
    public final List<IStickyRecyclerAdapterListener<ITEM, IDENTIFIER>> listeners = new LinkedList<>();
    public final boolean drawingOrderEnabled;
    public final RecyclerView.LayoutManager layoutManager;

    @Nullable
    public ADAPTER adapter = null;
    @Nullable
    public RecyclerView recyclerView = null;

    @Nullable
    public View stickyView = null;

    /**
     * The sticky identifier that was current before the last identifier change. Null until the
     * identifier has changed twice.
     */
    public IDENTIFIER previousIdentifier = null;
    public IDENTIFIER currentIdentifier = null;
    public IStickyRecyclerAdapterListener.StickyState stickyState = null;

    public StickyVerticalLayoutManagerHelper(final RecyclerView.LayoutManager layoutManager, final boolean drawingOrderEnabled) {
        this.layoutManager = layoutManager;
        this.drawingOrderEnabled = drawingOrderEnabled;

        // Auto-measure lets RecyclerView measure wrap_content sizes by running this layout.
        this.layoutManager.setAutoMeasureEnabled(true);
    }

    /**
     * This method is used for sorting the views, so the previous and the current sticky views are drawn last and
     * stay in front of the regular item views.
     *
     * @param childCount Amount of all children.
     * @param iteration  Current iteration.
     * @return The child View index the iteration order should be at this position.
     */
    private int computeDrawingOrder(final int childCount, final int iteration) {
        // Reorders drawing so the previous sticky is drawn second to last and the current sticky
        // last, and every other child keeps its relative order. Example with 5 children, previous
        // sticky at index 1 and current at index 3: iterations 0..4 draw indexes 0, 2, 4, 1, 3.
        final Integer previousStickyPosition;
        if (this.previousIdentifier != null) {
            previousStickyPosition = this.findChildIndexByPosition(this.adapter.findStickyPositionByIdentifier(this.previousIdentifier));
        } else {
            previousStickyPosition = null;
        }

        final Integer currentStickyPosition;
        if (this.currentIdentifier != null) {
            currentStickyPosition = this.findChildIndexByPosition(this.adapter.findStickyPositionByIdentifier(this.currentIdentifier));
        } else {
            currentStickyPosition = null;
        }

        final int result;
        //Second child to last is the previous sticky.
        if (previousStickyPosition != null && iteration == childCount - 2) {
            result = previousStickyPosition;
        }
        //Last child is the current sticky.
        else if (currentStickyPosition != null && iteration == childCount - 1) {
            result = currentStickyPosition;
        } else {
            // An absent sticky counts as Integer.MAX_VALUE, so the minimum is the index of
            // whichever sticky is present.
            final int currentMinPosition = Math.min(previousStickyPosition != null ? previousStickyPosition : Integer.MAX_VALUE, currentStickyPosition != null ? currentStickyPosition : Integer.MAX_VALUE);
            // Unless both stickies are present, the maximum is Integer.MAX_VALUE, so the
            // shift-by-two branch below never applies. MAX_VALUE - 2 does not overflow.
            final int currentMaxPosition = previousStickyPosition != null && currentStickyPosition != null ?
                    Math.max(previousStickyPosition, currentStickyPosition) : Integer.MAX_VALUE;

            //Everything behind both stickies is shifted by the 2 skipped sticky children.
            if (iteration > currentMaxPosition - 2) {
                result = iteration + 2;
            }
            //Everything below the first relevant sticky should be unchanged.
            else if (iteration <= currentMinPosition - 1) {
                result = iteration;
            }
            //Every other itemView is shifted by the single sticky skipped so far.
            else {
                result = iteration + 1;
            }
        }
        return result;
    }

    /** Returns {@code true}, if the sticky header view was successfully set. */
    public boolean setStickyView(@Nullable final View topView) {
        // Null clears the sticky view. A view that is not a sticky type is rejected and leaves the
        // current value unchanged.
        if (topView == null || this.isStickyView(topView)) {
            this.stickyView = topView;
            return true;
        }
        return false;
    }

    /**
     * @param position The view position. Not index!
     * @return Index of the child with the matching position, or null if the child does not exist.
     */
    @Nullable
    public Integer findChildIndexByPosition(final int position) {
        // Linear scan over the attached children. Returns null when the position is not laid out.
        for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
            if (this.getViewPosition(this.layoutManager.getChildAt(i)) == position) {
                return i;
            }
        }
        return null;
    }

    @Nullable
    public View getStickyView() {
        // Re-checked on every read, since the stored view may have been rebound to a different
        // item type.
        if (this.stickyView == null || !this.isStickyView(this.stickyView)) {
            return null;
        } else {
            return this.stickyView;
        }
    }

    /** @return Topmost child view, but never the sticky view. */
    public View findTopmostView() {
        View topView = null;
        int topTop = Integer.MAX_VALUE;

        //Find topmost view, that is not the sticky view
        View top = null;
        for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
            top = this.layoutManager.getChildAt(i);
            if (this.getStickyView() == null || top != this.getStickyView()) {
                final int topViewTop =
                        this.layoutManager.getDecoratedTop(top);
                if (topViewTop < topTop) {
                    topTop = topViewTop;
                    topView = top;
                }
            }
        }
        return topView;
    }

    /** @return Bottommost child view, but never the sticky view. */
    public View findBottommostView() {
        View bottomView = null;
        int bottomBottom = Integer.MIN_VALUE;

        //Find bottommost view, that is not the sticky view
        View bottom = null;
        for (int i = this.layoutManager.getChildCount() - 1; i >= 0; i--) {
            bottom = this.layoutManager.getChildAt(i);

            final RecyclerView.ViewHolder holder = this.recyclerView.findContainingViewHolder(bottom);
            // Compares adapter positions rather than view references, so this needs an attached
            // RecyclerView.
            if (this.getStickyView() == null || holder.getAdapterPosition() != this.recyclerView.getChildAdapterPosition(this.getStickyView())) {
                final int bottomViewBottom =
                        this.layoutManager.getDecoratedBottom(bottom);
                if (bottomViewBottom > bottomBottom) {
                    bottomBottom = bottomViewBottom;
                    bottomView = bottom;
                }
            }
        }
        return bottomView;
    }

    public boolean isStickyView(final View child) {
        final int position = this.getViewPosition(child);
        // NO_POSITION and other negative positions never count as sticky, so unbound or removed
        // views are excluded.
        return position >= 0 &&
                this.adapter.getItemViewType(position) == this.adapter.getStickyViewType();
    }

    public void updateSticky(final IDENTIFIER identifier, final IStickyRecyclerAdapterListener.StickyState state,
                             final IStickyRecyclerAdapterListener.ScrollDirection direction) {
        boolean changed = false;
        // The previous identifier changes only when the current identifier changes. A state change
        // alone keeps it.
        if (!Objects.equals(this.currentIdentifier, identifier)) {
            this.previousIdentifier = this.currentIdentifier;
            this.currentIdentifier = identifier;
            changed = true;
        }
        if (!Objects.equals(this.stickyState, state)) {
            this.stickyState = state;
            changed = true;
        }

        // Listeners are notified at most once per call, even if both the identifier and the state
        // changed. The direction alone never triggers a notification.
        if (changed) {
            for (final IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> listener : this.listeners) {
                listener.onStickyChanged(this.previousIdentifier, this.currentIdentifier, this.stickyState, direction);
            }
        }
    }

    public void attachRecyclerView(final RecyclerView view) {
        this.recyclerView = view;

        if (this.drawingOrderEnabled) {
            // The drawing order callback is only installed when enabled. Otherwise children are
            // drawn in index order.
            this.recyclerView.setChildDrawingOrderCallback(this::computeDrawingOrder);
        }
    }

    public void layoutInitialChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // Runs only when no children are attached. Later passes rely on scrollVertically to add
        // and remove views.
        if (this.layoutManager.getChildCount() < 1) { //Only lay out when no children are attached yet
            this.layoutManager.detachAndScrapAttachedViews(recycler);
            int currentTop = this.layoutManager.getPaddingTop();
            int left = this.getLeftLimit(), right = this.getRightLimit();
            int bottom = this.getBottomLimit();
            int currentPosition = 0;
            // Fills until the items run out or the bottom limit is reached. The last child may
            // extend past that limit.
            while (currentPosition < state.getItemCount() && currentTop < bottom) {
                final View child = recycler.getViewForPosition(currentPosition);
                this.layoutManager.addView(child, currentPosition);
                this.layoutManager.measureChildWithMargins(child, 0, 0);
                final int currentBottom = currentTop + this.layoutManager.getDecoratedMeasuredHeight(child);
                this.layoutManager.layoutDecoratedWithMargins(child, left, currentTop, right, currentBottom);
                currentTop = currentBottom;
                currentPosition++;
            }
        }
    }

    public int scrollVertically(int dy, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        int left = this.getLeftLimit(), right = this.getRightLimit();
        int parentBottom = this.getParentHeight();

        int overscrolled = 0;
        if (this.layoutManager.getChildCount() == 0) {
            return overscrolled;
        }
        // If user scrolls down
        if (dy >= 0) {
            while (overscrolled < dy) {
                final View lastView = this.findBottommostView();
                final int lastViewBottom = this.layoutManager.getDecoratedBottom(lastView);

                // The offset is negative and capped so the bottommost view's bottom never moves
                // above the parent bottom. Example: dy = 50 and that bottom is 20 below the
                // parent, so offset = -20, overscrolled = 20, and the next item is added before
                // looping again.
                final int offset = -Math.min(dy - overscrolled, Math.max(lastViewBottom - parentBottom, 0));
                overscrolled -= offset;
                this.layoutManager.offsetChildrenVertical(offset);

                final int nextLastViewPosition = this.getViewPosition(lastView) + 1;
                // Stops at the last adapter item or once dy is consumed. The returned overscrolled
                // can then be smaller than dy, which tells RecyclerView how much was actually
                // scrolled.
                if (nextLastViewPosition >= state.getItemCount() || overscrolled >= dy) {
                    break;
                }
                final View nextLastView = recycler.getViewForPosition(nextLastViewPosition);
                this.layoutManager.addView(nextLastView);
                this.layoutManager.measureChildWithMargins(nextLastView, 0, 0);
                // The bottom is read again after the offset, so the new view is placed directly
                // under the previous last view.
                final int scrap = this.layoutManager.getDecoratedBottom(lastView);
                this.layoutManager.layoutDecorated(nextLastView, left, scrap, right, scrap + this.layoutManager.getDecoratedMeasuredHeight(nextLastView));
            }

            //Find highest view and next view for linking.
            View highestView = null, nextView = null;
            int highestTop = Integer.MIN_VALUE, nextViewTop = Integer.MAX_VALUE;
            for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
                final View child = this.layoutManager.getChildAt(i);

                if (this.isStickyView(child)) {
                    final int bottom = this.layoutManager.getDecoratedBottom(child);
                    final int top = this.layoutManager.getDecoratedTop(child);

                    // Among stickies whose top is at or above 0, the one with the greatest bottom
                    // is the one covering the top edge.
                    if (highestTop <= bottom && top <= 0) {
                        highestTop = bottom;
                        highestView = child;
                    }

                    // The candidate to push the pinned sticky is the other sticky with the
                    // smallest top.
                    if (nextViewTop > top && highestView != child) {
                        nextViewTop = top;
                        nextView = child;
                    }
                }
            }

            //Lay out the highest view at the top.
            if (highestView != null) {
                this.layoutAtTop(highestView);
                this.setStickyView(highestView);
            }

            //Compute distance so the highest sticky view gets pushed through.
            final int nextDistance;
            if (highestView != null && nextView != null) {
                final int bottom = this.layoutManager.getDecoratedBottom(highestView);
                nextDistance = this.layoutManager.getDecoratedTop(nextView) - bottom;
            } else {
                nextDistance = 0;
            }

            //Push the sticky view up if the next sticky view overlaps it.
            boolean linkedNext = false;
            // A negative distance means the next sticky overlaps the pinned one. The pinned one is
            // shifted up by that overlap and the next becomes the sticky view. Example: pinned at
            // 0..40 and next top at 30 gives -10, so the pinned one is laid out at -10..30.
            if (highestView != null && nextDistance < 0) {
                linkedNext = true;
                this.layoutManager.layoutDecorated(highestView, left, nextDistance, right,
                        nextDistance + this.layoutManager.getDecoratedMeasuredHeight(highestView));
                this.setStickyView(nextView);
                highestView = nextView;
            }

            //Update sticky status
            if (highestView != null) {
                final IDENTIFIER identifier = this.adapter.getIdentifierByPosition(this.getViewPosition(highestView));
                this.updateSticky(identifier, linkedNext ? IStickyRecyclerAdapterListener.StickyState.LINKED : IStickyRecyclerAdapterListener.StickyState.ALONE,
                        IStickyRecyclerAdapterListener.ScrollDirection.FORWARD);
            }
        }
        //User scrolls up
        else {
            while (overscrolled > dy) {
                final View firstView = this.findTopmostView();
                final int firstViewTop = this.layoutManager.getDecoratedTop(firstView);

                // The offset is positive and capped so the topmost view's top never moves below 0.
                // Example: dy = -30 and a top of -12 give offset 12.
                final int offset = Math.min(overscrolled - dy, Math.max(-firstViewTop, 0));
                overscrolled -= offset;
                this.layoutManager.offsetChildrenVertical(offset);

                final View stickyView = this.getStickyView();
                final int nextFirstViewPosition = this.getViewPosition(firstView) - 1;
                final boolean hasNextFirstViewPosition = nextFirstViewPosition >= 0;
                // If the item above is the currently pinned sticky, that view is moved back into
                // place directly above the first view instead of fetching a new one. Then the
                // pinned state is cleared.
                if (hasNextFirstViewPosition && stickyView != null && nextFirstViewPosition == this.getViewPosition(stickyView)) {
                    final int scrap = this.layoutManager.getDecoratedTop(firstView);
                    this.layoutManager.layoutDecorated(stickyView, left, scrap - this.layoutManager.getDecoratedMeasuredHeight(stickyView),
                            right, scrap);
                    this.setStickyView(null);
                } else if (hasNextFirstViewPosition && overscrolled > dy) {
                    final View nextFirstView = recycler.getViewForPosition(nextFirstViewPosition);
                    this.layoutManager.addView(nextFirstView, 0);
                    this.layoutManager.measureChildWithMargins(nextFirstView, 0, 0);
                    final int scrap = this.layoutManager.getDecoratedTop(firstView);
                    this.layoutManager.layoutDecorated(nextFirstView, left, scrap - this.layoutManager.getDecoratedMeasuredHeight(nextFirstView),
                            right, scrap);
                } else {
                    break;
                }
            }

            //Find topmost view, that is not the current sticky view.
            View nextView = null;
            // Topmost view other than the pinned sticky. Its adapter position decides which
            // section sticky must be present.
            int nextViewTop = Integer.MAX_VALUE;
            for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
                final View child = this.layoutManager.getChildAt(i);
                if (this.getStickyView() == null || this.getStickyView() != child) {
                    final int top = this.layoutManager.getDecoratedTop(child);
                    if (nextViewTop > top) {
                        nextViewTop = top;
                        nextView = child;
                    }
                }
            }

            //Find topmost sticky view.
            View topmostStickyView = null, linkedNextView = null;
            int highestTopStickyTop = Integer.MAX_VALUE;
            for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
                final View child = this.layoutManager.getChildAt(i);

                if (this.isStickyView(child)) {
                    final int top = this.layoutManager.getDecoratedTop(child);
                    if (highestTopStickyTop > top) {
                        highestTopStickyTop = top;
                        topmostStickyView = child;
                    }
                }
            }

            final int nextStickyPosition = this.getViewPosition(nextView);
            // When the topmost regular item's section sticky is not laid out, its sticky is added
            // above that item. This only happens while the topmost sticky's top is at or below 0.
            if (this.adapter.getItemViewType(nextStickyPosition) != this.adapter.getStickyViewType()) {
                //Check by identifier whether the sticky view of the topmost item is already laid out.
                final IDENTIFIER nextStickyIdentifier = this.adapter.getIdentifierByPosition(nextStickyPosition);
                boolean alreadyExists = false;
                for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
                    final View child = this.layoutManager.getChildAt(i);
                    if (this.isStickyView(child) && this.adapter.getIdentifierByPosition(this.getViewPosition(child)).equals(nextStickyIdentifier)) {
                        alreadyExists = true;
                        break;
                    }
                }

                //Setup new child/view and add it at the top
                if (!alreadyExists && this.layoutManager.getDecoratedTop(topmostStickyView) >= 0) {
                    final View child = recycler.getViewForPosition(this
                            .adapter.findStickyPositionByIdentifier(nextStickyIdentifier));
                    this.layoutManager.addView(child, 0);
                    this.layoutManager.measureChildWithMargins(child, 0, 0);
                    final int scrap = this.layoutManager.getDecoratedTop(nextView);
                    this.layoutManager.layoutDecorated(child, left, scrap - this.layoutManager.getDecoratedMeasuredHeight(child), right, scrap);
                }
            }

            //Pick correct next and top sticky
            topmostStickyView = null;
            linkedNextView = null;
            //First pass finds the linked sticky view at or below the top, second pass the sticky view above it.
            for (int searchCase = 1; searchCase <= 2; searchCase++) {
                for (int i = this.layoutManager.getChildCount() - 1; i >= 0; i--) {
                    final View child = this.layoutManager.getChildAt(i);
                    if (this.isStickyView(child)) {
                        final int top = this.layoutManager.getDecoratedTop(child);
                        final int bottom = this.layoutManager.getDecoratedBottom(child);

                        if (searchCase == 1) {
                            //Find the one closest to the top, but not above it
                            if (top >= 0 && (linkedNextView == null ||
                                    this.layoutManager.getDecoratedTop(linkedNextView) > top)) {
                                linkedNextView = child;
                            }
                        } else if ((linkedNextView == null && (topmostStickyView == null ||
                                this.layoutManager.getDecoratedBottom(topmostStickyView) < bottom)
                        ) || (linkedNextView != null && this.layoutManager.getDecoratedTop(linkedNextView) >= bottom &&
                                (topmostStickyView == null ||
                                        this.layoutManager.getDecoratedBottom(topmostStickyView) < bottom))
                        ) {
                            //Find the lowest one ending above the linked sticky view.
                            topmostStickyView = child;
                        }
                    }
                }
            }
            // Without a sticky above the linked one, the linked one itself becomes the pinned
            // sticky.
            if (topmostStickyView == null && linkedNextView != null) {
                topmostStickyView = linkedNextView;
                linkedNextView = null;
            }

            //Lay out the deepest view at the top.
            if (topmostStickyView != null) {
                this.layoutAtTop(topmostStickyView);
                this.setStickyView(topmostStickyView);
            }

            //Compute distance so the deepest sticky view gets pushed through.
            final int nextDistance;
            if (topmostStickyView != null && linkedNextView != null) {
                nextDistance = this.layoutManager.getDecoratedTop(linkedNextView) - this.layoutManager.getDecoratedBottom(topmostStickyView);
            } else {
                nextDistance = 0;
            }

            //Push the sticky view up if the next sticky view overlaps it.
            boolean linkedNext = false;
            // Same push-up as when scrolling down: the pinned sticky's bottom is moved to the
            // linked sticky's top.
            if (nextDistance < 0) {
                linkedNext = true;
                this.layoutManager.layoutDecorated(topmostStickyView, left, nextDistance, right,
                        nextDistance + this.layoutManager.getDecoratedMeasuredHeight(topmostStickyView));
            }

            //Update sticky status
            if (topmostStickyView != null) {
                final IDENTIFIER identifier = this.adapter.getIdentifierByPosition(this.getViewPosition(topmostStickyView));
                this.updateSticky(identifier, linkedNext ? IStickyRecyclerAdapterListener.StickyState.LINKED : IStickyRecyclerAdapterListener.StickyState.ALONE,
                        IStickyRecyclerAdapterListener.ScrollDirection.BACKWARD);
            }
        }

        // Views are collected first and removed afterwards, because removing while iterating would
        // shift the child indexes. Only views lying fully above 0 or fully below the parent are
        // recycled. A pinned sticky starts at 0 or overlaps it, so it stays.
        final List<View> scrapList = new LinkedList<>();
        for (int i = 0; i < this.layoutManager.getChildCount(); i++) {
            final View child = this.layoutManager.getChildAt(i);

            final int top = this.layoutManager.getDecoratedTop(child);
            final int bottom = this.layoutManager.getDecoratedBottom(child);
            if (bottom < 0 || top > parentBottom) {
                scrapList.add(child);
            }
        }
        for (final View view : scrapList) {
            this.layoutManager.removeAndRecycleView(view, recycler);
        }

        return overscrolled;
    }

    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state,
                                       final int position) {
        // Position-based scrolling is not supported; this always throws.
        throw new UnsupportedOperationException();
    }

    public void scrollToPosition(final int position) {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    public void addStickyListener(final IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> listener) {
        this.listeners.add(listener);
    }

    /** @return Bottom starting point to lay out the children. */
    public int getBottomLimit() {
        // Excludes bottom padding. The scroll logic uses getParentHeight, which does not.
        return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
    }

    /** @return Height of the parent wrapper where this is all contained in. */
    public int getParentHeight() {
        return this.layoutManager.getHeight();
    }

    /** @return Initial left starting point to lay out the children. */
    public int getLeftLimit() {
        return this.layoutManager.getPaddingLeft();
    }

    /** @return Initial right starting point to lay out the children. */
    public int getRightLimit() {
        return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
    }

    public boolean canScrollHorizontally() {
        return false;
    }

    public boolean canScrollVertically() {
        return true;
    }

    /** @return Default layout params used by this layout manager. */
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param view A child view. Not index!
     * @return The position of the view, or e.g. {@link RecyclerView#NO_POSITION} if not bound.
     */
    public int getViewPosition(final View view) {
        return this.recyclerView.getChildAdapterPosition(view);
    }

    /**
     * @param position The view position. Not index!
     * @return Child with the matching position.
     */
    @Nullable
    public View findChildByPosition(final int position) {
        final Integer index = this.findChildIndexByPosition(position);
        return index == null ? null : this.layoutManager.getChildAt(index);
    }

    public void onAdapterChanged(final RecyclerView.Adapter oldAdapter, final RecyclerView.Adapter newAdapter) {
        // The cast is unchecked. The new adapter must also implement IStickyRecyclerAdapter, or
        // the sticky calls made on it later fail.
        this.adapter = (ADAPTER) newAdapter;
    }

    public void detachRecyclerView(final RecyclerView recyclerView, final RecyclerView.Recycler recycler) {
        this.recyclerView = null;
    }

    public void removeStickyListener(final IStickyRecyclerAdapterListener<ITEM, IDENTIFIER> listener) {
        this.listeners.remove(listener);
    }

    public void layoutAtTop(final View topmostStickyView) {
        // Pinned at y = 0, ignoring top padding, with the view's own measured height.
        this.layoutManager.layoutDecorated(topmostStickyView, this.getLeftLimit(), 0, this.getRightLimit(),
                this.layoutManager.getDecoratedMeasuredHeight(topmostStickyView));
    }

}
