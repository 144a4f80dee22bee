package de.quadato.common.dragdrop;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This is the presenter interface that tracks state like if dragging is in progress and if drag & drop is enabled at all.
 */
@SuppressWarnings( { "unused", "JavaDoc" } )
@Keep
public interface IDragDropPresenter
{
    /**
     * Gets invoked by {@link DragController} when a drop completes.
     *
     * @param dropTarget
     *      the target of the drop, or <code>null</code>
     * @param success
     *      wheather the move was successful or not
     */
    void onDropCompleted( @Nullable IDropTarget dropTarget, boolean success );

    /**
     * Gets invoked when a drag operation starts.
     *
     * @param dragSource
     *      the view that started the operation
     */
    void onDragStarted( @NonNull IDragSource dragSource );

    /**
     * Checks if dragging is currently in progress or not.
     *
     * @return see description
     */
    boolean isDragging();

    /**
     * Checks if drag & drop is enabled or not.
     *
     * @return see description
     */
    boolean isDragDropEnabled();
}
