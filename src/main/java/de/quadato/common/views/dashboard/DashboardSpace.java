package de.quadato.common.views.dashboard;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The grid of the {@link DashboardView}: a fixed number of columns and as many rows as needed.
 * Each cell holds the index of the child covering it in the dashboard, or -1 when free, as
 * {@link Projection} reads it. A child covers the cells from its position over its span, both
 * taken from its {@link DashboardView.LayoutParams}.
 */
class DashboardSpace implements Space {

    private final int columns;
    private final List<SpaceRow> rows = new ArrayList<>();

    DashboardSpace(int columns) {
        this.columns = columns;
    }

    DashboardSpace(@NonNull DashboardSpace copy) {
        this.columns = copy.columns;
        for (SpaceRow row : copy.rows) {
            rows.add(new SpaceRow(row));
        }
    }

    /**
     * Index of the child in its parent, or -1 without a parent.
     */
    static int indexOf(View child) {
        final ViewParent parent = child.getParent();
        return parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(child) : -1;
    }

    /**
     * Fills the child's cells with its index. A child without a position takes no cells.
     */
    void addChild(@NonNull View child) {
        final DashboardView.LayoutParams lp = (DashboardView.LayoutParams) child.getLayoutParams();
        final Point position = DashboardView.LayoutParams.getPosition(lp);
        if (position == null) {
            return;
        }
        final Point span = DashboardView.LayoutParams.getSpan(lp);
        for (int y = 0; y < span.y; y++) {
            getRow(position.y + y).fillRange(position.x, span.x, indexOf(child));
        }
    }

    /**
     * True if the child has a position whose cells all lie within the columns and are free.
     */
    boolean canPlace(@NonNull View child) {
        final DashboardView.LayoutParams lp = (DashboardView.LayoutParams) child.getLayoutParams();
        final Point position = DashboardView.LayoutParams.getPosition(lp);
        return position != null && isFree(position, DashboardView.LayoutParams.getSpan(lp));
    }

    void clear() {
        rows.clear();
    }

    /**
     * Moves every occupant up to the highest rows where its cells are free, scanning from the top
     * left, so no occupant has free room straight above it. Columns do not change.
     */
    void compact() {
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < columns; x++) {
                final int occupant = rows.get(y).getCell(x);
                // An occupant is moved from its top left cell only.
                if (occupant == -1 || rows.get(y).getCell(x - 1) == occupant
                        || (y > 0 && rows.get(y - 1).getCell(x) == occupant)) {
                    continue;
                }
                int width = 1;
                while (rows.get(y).getCell(x + width) == occupant) {
                    width++;
                }
                int height = 1;
                while (y + height < rows.size() && rows.get(y + height).getCell(x) == occupant) {
                    height++;
                }
                final int target = findFreeRow(x, y, width, height, occupant);
                if (target < y) {
                    for (int row = 0; row < height; row++) {
                        rows.get(y + row).clearRange(x, width);
                    }
                    for (int row = 0; row < height; row++) {
                        rows.get(target + row).fillRange(x, width, occupant);
                    }
                }
            }
        }
    }

    /**
     * The topmost row from which height rows hold only free cells or the occupant's own over the
     * columns x to x + width - 1, or y when there is none above it.
     */
    private int findFreeRow(int x, int y, int width, int height, int occupant) {
        for (int top = 0; top < y; top++) {
            boolean free = true;
            for (int row = 0; row < height && free; row++) {
                free = rows.get(top + row).isRangeAvailable(x, width, occupant);
            }
            if (free) {
                return top;
            }
        }
        return y;
    }

    int getColumns() {
        return columns;
    }

    /**
     * Returns the row, adding empty rows up to it as needed.
     */
    @NonNull
    @Override
    public SpaceRow getRow(int index) {
        while (rows.size() <= index) {
            rows.add(new SpaceRow(columns));
        }
        return rows.get(index);
    }

    /**
     * The number of rows up to the last one holding an occupant.
     */
    int getRowCount() {
        for (int index = rows.size() - 1; index >= 0; index--) {
            if (!rows.get(index).isEmpty()) {
                return index + 1;
            }
        }
        return 0;
    }

    /**
     * True if the cells from position over span all lie within the columns and are free.
     */
    boolean isFree(@NonNull Point position, @NonNull Point span) {
        if (position.x < 0 || position.y < 0 || position.x + span.x > columns) {
            return false;
        }
        for (int y = 0; y < span.y; y++) {
            if (!getRow(position.y + y).isRangeFree(position.x, span.x)) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    @Override
    public Iterator<SpaceRow> iterator() {
        return rows.iterator();
    }

    /**
     * Frees the cells of the child's position and span.
     */
    void removeChild(@NonNull View child) {
        final DashboardView.LayoutParams lp = (DashboardView.LayoutParams) child.getLayoutParams();
        final Point position = DashboardView.LayoutParams.getPosition(lp);
        if (position == null) {
            return;
        }
        final Point span = DashboardView.LayoutParams.getSpan(lp);
        for (int y = 0; y < span.y && position.y + y < rows.size(); y++) {
            rows.get(position.y + y).clearRange(position.x, span.x);
        }
    }

    /**
     * The number of rows in use, as {@link #getRowCount()}.
     */
    int size() {
        return getRowCount();
    }
}
