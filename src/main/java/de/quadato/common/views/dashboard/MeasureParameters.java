package de.quadato.common.views.dashboard;

import android.view.View;

/**
 * The measure specs a child of the {@link DashboardView} was last measured with and the size it
 * took, so it is measured again only when they change or the child asks for a new layout.
 */
class MeasureParameters {

    final int widthMeasureSpec;
    final int heightMeasureSpec;
    final int measuredWidth;
    final int measuredHeight;

    MeasureParameters(View child, int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        this.measuredWidth = child.getMeasuredWidth();
        this.measuredHeight = child.getMeasuredHeight();
    }

    boolean matches(View child, int widthMeasureSpec, int heightMeasureSpec) {
        return this.widthMeasureSpec == widthMeasureSpec
                && this.heightMeasureSpec == heightMeasureSpec
                && this.measuredWidth == child.getMeasuredWidth()
                && this.measuredHeight == child.getMeasuredHeight()
                && !child.isLayoutRequested();
    }
}
