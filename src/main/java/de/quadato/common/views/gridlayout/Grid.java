/*
 * Contract for a grid of cells that are addressed either by row and column or by a single index,
 * sized by row and column counts and filled through setView. All members except getSize are marked
 * for the UI thread.
 */
package de.quadato.common.views.gridlayout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.Predicate;

public interface Grid
{
    @UiThread
    void clear();

    @UiThread
    @Nullable
    Cell getCell(int index);

    @UiThread
    @Nullable
    Cell getCell(int row, int column);

    @UiThread
    int getNumColumns();

    @UiThread
    int getNumRows();

    int getSize();

    @UiThread
    @Nullable
    <T extends View> T getView(int index);

    @UiThread
    @Nullable
    <T extends View> T getView(int row, int column);

    @UiThread
    void setNumColumns(int columns);

    @UiThread
    void setNumRows(int rows);

    @UiThread
    void setSize(int rows, int columns);

    @UiThread
    void setView(int row, int column, View view);

    @UiThread
    void setView(int index, View view);

    abstract class CellPredicate implements Predicate<Cell>
    {
    }

    abstract class CellRunnable extends ParametrizedRunnable<Cell>
    {
    }

    interface OnCellPositionsChanged
    {
        /**
         * Reports two cells that were exchanged, given by flat index within the sending grid.
         */
        void onCellsSwapped(@NonNull Grid sender, int firstCellIndex, int secondCellIndex);
    }
}
