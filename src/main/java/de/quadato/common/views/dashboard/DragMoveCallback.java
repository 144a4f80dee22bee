package de.quadato.common.views.dashboard;

import androidx.annotation.NonNull;

/**
 * Told where a dragged tile of a {@link DashboardView} is, so a scrolling parent can follow it.
 */
public interface DragMoveCallback {

    /**
     * @param top    The top of the dragged tile in pixels of the dashboard.
     * @param bottom The bottom of the dragged tile in pixels of the dashboard.
     */
    void onDragMove(@NonNull DashboardView parent, int top, int bottom);
}
