package de.quadato.common.dragdrop;

import android.content.ClipData;
import android.view.View;

import androidx.annotation.Keep;

/**
 * A view that can initiate drag & drop
 */
@SuppressWarnings( "unused" )
@Keep
public interface IDragSource
{
    /**
     * Is dragging allowed?
     *
     * @return <code>true</code> if dragging is allowed, else <code>false</code>
     */
    boolean allowDrag();

    /**
     * Gets the current clip data for the drag data.
     *
     * @return {@link ClipData} instance
     */
    ClipData getClipDataForDragDrop();

    /**
     * Gets the view associated with thi drag source
     *
     * @return See description
     */
    View dragDropView();

    /**
     * Gets invoked when a drag starts.
     */
    void onDragStarted();

    /**
     * Gets invoked when a drag completes.
     * @param dropTarget
     *      the target view
     * @param success
     *      if the move was successful or not
     */
    void onDropCompleted( final IDropTarget dropTarget,
                          final boolean success );
}
