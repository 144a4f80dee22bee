package de.quadato.common.views.dashboard;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Told about the steps of rearranging a tile of a {@link DashboardView} by dragging.
 */
public interface DragEventCallback {

    void onBeginDrag(@NonNull DashboardView parent, @NonNull View child);

    /**
     * @param pos The grid cell the dragged tile is over.
     */
    void onDragMove(@NonNull DashboardView parent, @NonNull View child, @NonNull Point pos);

    /**
     * @param pos The grid cell the tile was dropped on.
     */
    void onDrop(@NonNull DashboardView parent, @NonNull View child, @NonNull Point pos);

    void onEndDrag(@NonNull DashboardView parent);
}
