package de.quadato.common.dragdrop;

import android.view.View;

import androidx.annotation.Keep;

/**
 * A view that can receive drag & drop
 */
@SuppressWarnings( "unused" )
@Keep
public interface IDropTarget
{
    /**
     * Accketps a drop operation?
     *
     * @param dragSource
     *      the target view
     *
     * @return <code>true</code>  if the underlying service accepts the drop agent's request,
     * or <code>false</code> if not
     */
    boolean allowDrop( IDragSource dragSource );

    /**
     * Gets the view associated with thi drop target
     *
     * @return See description
     */
    View dragDropView();

    /**
     * Gets invoked when a drop enters the target.
     * You can e.g. animate the view during enter/leave.
     *
     * @param dragSource
     *      the target view
     */
    void onDragEnter( IDragSource dragSource );

    /**
     * Gets invoked when a drop leaves the target.
     * You can e.g. animate the view during enter/leave.
     *
     * @param dragSource
     *      the target view
     */
    void onDragExit( IDragSource dragSource );

    /**
     * Gets invoked when a drag operation completes in this target.
     *
     * @param dragSource
     *      the source view
     */
    void onDrop( IDragSource dragSource );
}
