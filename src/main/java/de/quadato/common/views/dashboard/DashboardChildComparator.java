package de.quadato.common.views.dashboard;

import android.view.View;

import java.util.Comparator;

/**
 * Orders children of the {@link DashboardView} as they stand in it (inline order), which is the
 * order packChildren places the children without a position in.
 */
class DashboardChildComparator implements Comparator<View> {

    @Override
    public int compare(View first, View second) {
        return Integer.compare(DashboardSpace.indexOf(first), DashboardSpace.indexOf(second));
    }
}
