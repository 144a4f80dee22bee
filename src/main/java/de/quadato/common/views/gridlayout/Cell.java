/*
 * Describes one position in a grid: it reports its row and column and exposes its content view. It
 * also takes optional listeners for allowing drag-and-drop, creating a shadow bitmap, the moment
 * before a drop, the drag start and position changes.
 */
package de.quadato.common.views.gridlayout;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.threading.Predicate;

public interface Cell
{
    @UiThread
    void clear();

    int getColumn();

    int getRow();

    @Nullable
    <T extends View> T getView();

    /**
     * Passing null removes the predicate; CellView treats a missing predicate as allowing
     * drag-and-drop.
     */
    void setAllowDragDropPedicate(@Nullable Predicate<Cell> predicate);

    void setCreateShadowDrawableCallback(@Nullable OnCreateShadowDrawableListener listener);

    void setOnBeforeDropCallback(@Nullable OnBeforeDropListener listener);

    void setOnDragDropStartedCallback(@Nullable OnDragDropStartedListener listener);

    void setOnPositionChangedCallback(@Nullable OnPositionChangedListener listener);

    interface OnBeforeDropListener
    {
        @UiThread
        void onBeforeDrop(@NonNull Cell cell);
    }

    interface OnPositionChangedListener
    {
        @UiThread
        void onPositionChanged(@NonNull Cell cell);
    }

    /**
     * onBeforeDragDropStarted supplies the clip data for a drag and may return null; it receives
     * the shadow bitmap. onDragDropStarted is the separate notification that the drag has started.
     */
    interface OnDragDropStartedListener
    {
        @Nullable
        ClipData onBeforeDragDropStarted(@NonNull Cell cell, int x, int y, @Nullable Bitmap shadowDrawable);

        void onDragDropStarted(@NonNull Cell cell);
    }

    interface OnCreateShadowDrawableListener
    {
        @Nullable
        Bitmap onCreateShadowBitmap(int x, int y);
    }
}
