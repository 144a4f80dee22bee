package de.quadato.common.views.dashboard;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Decides in place of the {@link DashboardView}'s own rules whether a dragged tile may be dropped
 * on a grid cell.
 */
public interface CustomPositionValidationCallback {

    boolean isValidDropTarget(@NonNull DashboardView parent, @NonNull View child, @NonNull Point position);
}
