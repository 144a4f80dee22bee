/*
 * Keeps a working copy of a dashboard grid, with one ChildStub per view holding its index, cell
 * position and spans, and a SpaceStub whose rows store in each cell the index of the child
 * covering it, or -1. moveChild and resizeChild both follow the same steps. Each one vacates the
 * child, changes it, pushes every child from the first overlapped child's row downward, places the
 * child, then calls compact to pull others up and trimRows to drop empty trailing rows. Cells hold
 * indexes that are resolved with children.get, so a child's list position must equal its index.
 * Results are read back through getPosition, getSpan, getRowCount and getSpace.
 */
package de.quadato.common.views.dashboard;

import android.graphics.Point;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

class Projection {

    private static final String TAG = Projection.class.getSimpleName();

    /**
     * Grid of child indexes; every move and resize edits it in place, and getSpace hands out this
     * same object.
     */
    private final SpaceStub space;
    /**
     * Filled in view order, so each stub's list position equals its index, which is what lets cell
     * values be turned back into stubs with children.get.
     */
    private final List<ChildStub> children = new ArrayList<>();

    /**
     * Reads position and spans from each view's layout params, then builds the grid rows from the
     * layout's current rows.
     */
    public Projection(DashboardSpace layout, List<View> views) {

        for (int i = 0; i < views.size(); i++) {
            children.add(new ChildStub(views.get(i), i));
        }

        space = new SpaceStub(layout);

    }

    /**
     * Linear search by index; returns a new Point of (column, row), or null when no child has that
     * index.
     */
    @Nullable
    public Point getPosition(int index) {
        for (ChildStub child : children) {
            if (ChildStub.getIndex(child) == index) {
                return new Point(ChildStub.getPosX(child), ChildStub.getPosY(child));
            }
        }
        return null;
    }

    /**
     * Returns (colSpan, rowSpan) as x and y, or null when no child has that index.
     */
    @Nullable
    public Point getSpan(int index) {
        for (ChildStub child : children) {
            if (ChildStub.getIndex(child) == index) {
                return new Point(ChildStub.getColSpan(child), ChildStub.getRowSpan(child));
            }
        }
        return null;
    }

    /**
     * Places the child at location and pushes every child it would overlap downward instead of
     * refusing the move; returns false only when the list yields null for index.
     */
    public boolean moveChild(@NonNull Point location, int index) {
        ChildStub child = children.get(index);

        if (child == null)
            return false;
        // Vacated first, so the child's old cells do not show up as opponents of its own new
        // rectangle.
        space.vacate(child);
        ChildStub.setPosX(child, location.x);
        ChildStub.setPosY(child, location.y);
        // Example: 3 used rows and a row span of 2 give row 8, so getRow grows the list to at
        // least 9 rows; place uses rows.get, which does not grow the list, so the shifted children
        // need these rows to exist already.
        int bellowY = space.getUsedRows() * 2 + ChildStub.getRowSpan(child);
        // make sure enough rows exist below the used area
        space.getRow(bellowY);

        // Indexes of the other children covering any cell of the target rectangle, each listed
        // once.
        List<Integer> oppositionList =
                space.collectOccupants(ChildStub.getPosX(child), ChildStub.getPosY(child),
                        ChildStub.getColSpan(child), ChildStub.getRowSpan(child));

        //find size of opponents space and the row of the first opponent

        int oppositionHeight = ChildStub.getRowSpan(child);
        // Starts above any real row, so the first opponent's row replaces it; oppositionHeight
        // starts at the child's own height.
        int earliestOpponentY = 1000;

        for (int oppositionIndex : oppositionList) {
            ChildStub opposition = children.get(oppositionIndex);

            // Height of the union of the child and this opponent. Example: child at row 2 spanning
            // 2 and opponent at row 1 spanning 2 give max(4, 3) - 1 = 3, so the opponent later
            // moves to row 4, just below the child's rows 2 and 3.
            int maxY = Math.max(ChildStub.getPosY(child) + ChildStub.getRowSpan(child),
                    ChildStub.getPosY(opposition) + ChildStub.getRowSpan(opposition));
            int minY = Math.min(ChildStub.getPosY(child), ChildStub.getPosY(opposition));
            int rowSpan = maxY - minY;
            oppositionHeight = rowSpan > oppositionHeight ? rowSpan : oppositionHeight;
            earliestOpponentY = ChildStub.getPosY(opposition) < earliestOpponentY ?
                    ChildStub.getPosY(opposition) : earliestOpponentY;
        }

        //find all space occupants from the earliest opponent row on
        //  and move them down by oppositionHeight

        List<Integer> belowList =
                space.collectOccupants(0, earliestOpponentY, space.getColumns(), space.getUsedRows());

        // The scan covers getUsedRows rows from earliestOpponentY, which reaches past the last
        // used row. All of them are vacated before any is placed again, so a shifted child never
        // lands on cells still marked by one not yet moved.
        List<ChildStub> toRemember = new ArrayList<>();
        for (Integer indexStub : belowList) {
            ChildStub current = children.get(indexStub);

            //delete children from current grid
            toRemember.add(current);
            space.vacate(current);
            //shift current coordinates down by oppositionHeight

            ChildStub.setPosY(current, ChildStub.getPosY(current) + oppositionHeight);
        }
        //place moved children at their new rows
        for (ChildStub current :
                toRemember) {
            space.place(current);
        }
        // Placed last; its target cells are free now because every overlapping child was shifted
        // below them.
        space.place(child);
        // Pulls the other children up into rows freed by the shift, while the moved child stays
        // where the caller put it.
        compact(index);
        // Drops the empty rows that the growth above left at the bottom.
        trimRows();
        return true;
    }

    /**
     * Same push-down pass as moveChild, but the position is kept and colSpan and rowSpan are set
     * from point.x and point.y.
     */
    public boolean resizeChild(@NonNull Point point, int index) {
        ChildStub child = children.get(index);

        if (child == null)
            return false;
        space.vacate(child);
        ChildStub.setColSpan(child, point.x);
        ChildStub.setRowSpan(child, point.y);
        // Rows are pre-grown for the same reason as in moveChild, here using the new row span.
        int bellowY = space.getUsedRows() * 2 + ChildStub.getRowSpan(child);
        // make sure enough rows exist below the used area
        space.getRow(bellowY);

        List<Integer> oppositionList =
                space.collectOccupants(ChildStub.getPosX(child), ChildStub.getPosY(child),
                        ChildStub.getColSpan(child), ChildStub.getRowSpan(child));

        //find size of opponents space and the row of the first opponent

        int oppositionHeight = ChildStub.getRowSpan(child);
        int earliestOpponentY = 1000;

        for (int oppositionIndex : oppositionList) {
            ChildStub opposition = children.get(oppositionIndex);

            int maxY = Math.max(ChildStub.getPosY(child) + ChildStub.getRowSpan(child),
                    ChildStub.getPosY(opposition) + ChildStub.getRowSpan(opposition));
            int minY = Math.min(ChildStub.getPosY(child), ChildStub.getPosY(opposition));
            int rowSpan = maxY - minY;
            oppositionHeight = rowSpan > oppositionHeight ? rowSpan : oppositionHeight;
            earliestOpponentY = ChildStub.getPosY(opposition) < earliestOpponentY ?
                    ChildStub.getPosY(opposition) : earliestOpponentY;
        }

        //find all space occupants from the earliest opponent row on and move them down by oppositionHeight

        List<Integer> belowList =
                space.collectOccupants(0, earliestOpponentY, space.getColumns(), space.getUsedRows());

        List<ChildStub> toRemember = new ArrayList<>();
        for (Integer indexStub : belowList) {
            ChildStub current = children.get(indexStub);

            //delete children from current grid
            toRemember.add(current);
            space.vacate(current);
            //shift current coordinates down by oppositionHeight

            ChildStub.setPosY(current, ChildStub.getPosY(current) + oppositionHeight);
        }
        //place moved children at their new rows
        for (ChildStub current :
                toRemember) {
            space.place(current);
        }
        space.place(child);
        // The first pass keeps the resized child fixed while the others rise; the second pass
        // includes it, so it may also move up into free rows above.
        compact(index);
        compact(null);
        trimRows();
        return true;
    }

    /**
     * Scans cells row by row, left to right, and lifts each child found to the topmost row above
     * it where its column range is free or already its own. exclude names a child to leave
     * untouched, and null lifts all children. A child covering several cells is checked at each
     * one, and findFreeRow returns its current row when nothing higher fits.
     */
    private void compact(@Nullable Integer exclude) {
        // -1 excludes nothing, since empty cells holding -1 are skipped by the separate check
        // below.
        int ignoreIndex = exclude == null ? -1 : exclude;
        for (int rowIndex = 0; rowIndex < space.getRows().size(); rowIndex++) {

            for (int cellIndex = 0; cellIndex < space.getColumns(); cellIndex++) {
                int index = space.getRow(rowIndex).getCell(cellIndex);
                if (index != -1 && index != ignoreIndex) {
                    ChildStub current = children.get(index);
                    int freeRow = space.findFreeRow(current);
                    if (freeRow < ChildStub.getPosY(current)) {
                        // A copy carries the target row because moveBack needs the old rectangle
                        // from the list stub as well as the new one; the list stub's position
                        // changes only when the move succeeds.
                        ChildStub better = new ChildStub(current);
                        ChildStub.setPosY(better, freeRow);
                        space.moveBack(better);
                    }
                }
            }

        }
    }

    /**
     * Works on an array snapshot so rows can be removed from the live list inside the loop; stops
     * at the first non-empty row from the bottom.
     */
    private void trimRows() {
        SpaceRow[] array = space.getRows().toArray(new SpaceRow[0]);
        //drop empty rows from the bottom, keeping the first row
        for (int index = array.length - 1; index >= 1; index--)
            if (array[index].isEmpty())
                space.getRows().remove(array[index]);
            else break;
    }

    /**
     * Returns the live grid, so later moves show through it.
     */
    public Space getSpace() {
        return this.space;
    }

    /**
     * Counts up to the last non-empty row, so empty rows in between are included.
     */
    public int getRowCount() {
        return space.getUsedRows();
    }

    public void dumpLayout() {
        space.dump();
    }

    /**
     * Inner class, so moveBack can reach the projection's children list.
     */
    class SpaceStub implements Space {
        private final int columns;
        private List<SpaceRow> rows;

        /**
         * Takes the column count from view and builds one SpaceRow for each of the layout's rows.
         */
        SpaceStub(DashboardSpace view) {
            this.columns = view.getColumns();
            rows = new ArrayList<>();
            //init rows
            for (int index = 0; index < view.getRowCount(); index++) {
                rows.add(new SpaceRow(view.getRow(index)));
            }
        }

        @NonNull
        @Override
        public Iterator<SpaceRow> iterator() {
            return null;
        }

        @NonNull
        @Override
        public SpaceRow getRow(final int index) {
            // Appends empty rows of the same width until index exists, so any non-negative index
            // is valid; reads past the bottom of the grid add rows this way.
            while (rows.size() <= index) {
                rows.add(new SpaceRow(columns));
            }
            return rows.get(index);
        }

        int getColumns() {
            return columns;
        }

        List<SpaceRow> getRows() {
            return rows;
        }

        //collect all children that OVERLAP the given rectangle
        @NonNull
        List<Integer> collectOccupants(int x, int y, int colSpan, int rowSpan) {
            // Columns right of the last one read as -1 through getCell, while rows below the last
            // are created by getRow. The list keeps first-seen order, scanning the top row first.
            List<Integer> occupantList = new ArrayList<>();
            int rowCount = rowSpan;
            int colCount = colSpan;
            for (int deltaY = 0; deltaY < rowCount; deltaY++) {
                SpaceRow traversRow = getRow(y + deltaY);

                for (int deltaX = 0; deltaX < colCount; deltaX++) {
                    Integer occupantKey = traversRow.getCell(x + deltaX);

                    if (occupantKey != -1) {
                        //found occupant item
                        if (!occupantList.contains(occupantKey)) {
                            occupantList.add(occupantKey);
                        }
                    }
                }
            }
            return occupantList;
        }

        /**
         * Writes the child's index into every cell it covers; uses rows.get, so those rows must
         * already exist.
         */
        public void place(ChildStub child) {

            for (int yIndex = 0; yIndex < ChildStub.getRowSpan(child); yIndex++) {
                rows.get(ChildStub.getPosY(child) + yIndex)
                        .fillRange(ChildStub.getPosX(child),
                                ChildStub.getColSpan(child), ChildStub.getIndex(child));
            }
        }

        /**
         * Clears the rectangle recorded in the stub, so call it before changing posX, posY or the
         * spans.
         */
        void vacate(ChildStub child) {
            for (int yIndex = 0; yIndex < ChildStub.getRowSpan(child); yIndex++) {
                rows.get(ChildStub.getPosY(child) + yIndex).clearRange(ChildStub.getPosX(child),
                        ChildStub.getColSpan(child));
            }
        }

        /**
         * Tries each row from 0 up to just above the stub's row and returns the first where all
         * rowSpan rows have the column range free or holding the stub's own index; otherwise
         * returns the current row. Example: a one-row child at row 3 with row 0 taken and row 1
         * free there returns 1.
         */
        int findFreeRow(ChildStub stub) {
            for (int rowIndex = 0; rowIndex < ChildStub.getPosY(stub); rowIndex++) {
                boolean freespace = true;

                for (int yIndex = 0; yIndex < ChildStub.getRowSpan(stub); yIndex++) {
                    if (!getRow(rowIndex + yIndex).isRangeAvailable(ChildStub.getPosX(stub),
                            ChildStub.getColSpan(stub), ChildStub.getIndex(stub))) {
                        freespace = false;
                        break;
                    }
                }
                if (freespace) {
                    return rowIndex;
                }
            }
            return ChildStub.getPosY(stub);
        }

        //moves the child to the stub's position if the target cells are free,
        //otherwise restores it at its old position and returns false
        boolean moveBack(ChildStub stub) {
            boolean success = true;
            //clear current element lines

            ChildStub bigger = children.get(ChildStub.getIndex(stub));
            // The list stub still holds the old rectangle; it is cleared first so a target
            // overlapping it reads as free.
            for (int index = 0; index < ChildStub.getRowSpan(bigger); index++) {
                getRow(ChildStub.getPosY(bigger) + index).clearRange(ChildStub.getPosX(bigger),
                        ChildStub.getColSpan(bigger));
            }
            // isRangeFree is enough here because the child's own cells were just cleared.
            for (int index = 0; index < ChildStub.getRowSpan(stub); index++) {
                if (!getRow(ChildStub.getPosY(stub) + index).isRangeFree(ChildStub.getPosX(stub), ChildStub.getColSpan(stub))) {
                    success = false;
                    Log.e(TAG, " Not  empty at row: " + (ChildStub.getPosY(stub) + index));
                    Log.e(TAG, "space:");

                    for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                        Log.e(TAG, rows.get(rowIndex).toString());
                    }

                    break;
                }
            }

            if (success) {
                for (int index = 0; index < ChildStub.getRowSpan(stub); index++) {

                    getRow(ChildStub.getPosY(stub) + index).fillRange(ChildStub.getPosX(stub), ChildStub.getColSpan(stub), ChildStub.getIndex(stub));
                }
                // Only the position is copied back; the spans stay those of the list stub.
                ChildStub.setPosX(bigger, ChildStub.getPosX(stub));
                ChildStub.setPosY(bigger, ChildStub.getPosY(stub));
                return true;
            } else {
                for (int index = 0; index < ChildStub.getRowSpan(bigger); index++) {

                    getRow(ChildStub.getPosY(bigger) + index).fillRange(ChildStub.getPosX(bigger), ChildStub.getColSpan(bigger), ChildStub.getIndex(bigger));
                }
                return false;
            }
        }


        /**
         * Example: rows 0 and 2 filled and rows 1 and 3 empty give 3.
         */
        int getUsedRows() {
            for (int index = rows.size() - 1; index >= 0; index--) {
                if (!getRow(index).isEmpty())
                    return index + 1;//row 0 is also occupied:)
            }
            return 0;
        }

        void dump() {
            Log.i(TAG, "space:");
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                Log.e(TAG, rows.get(rowIndex).toString());
            }
            Log.i(TAG, "end of space");
        }

        @NonNull
        @Override
        public String toString() {
            // Rows are joined with newlines, with no newline after the last row.
            String content = "";

            SpaceRow[] array = rows.toArray(new SpaceRow[0]);
            int lastIndex = array.length - 1;
            for (int index = 0; index < array.length; index++) {
                content = content.concat(array[index].toString() + (index == lastIndex ? "" : "\n"));
            }
            return content;
        }
    }

    /**
     * A child's index and cell rectangle; moves edit these fields through the static accessors,
     * and the projection's result is read back from them.
     */
    static class ChildStub {
        private final int index;
        private int posX;
        private int posY;
        private int colSpan;
        private int rowSpan;

        ChildStub(View view, int index) {
            // The cast throws ClassCastException for any view whose params are not
            // DashboardView.LayoutParams.
            DashboardView.LayoutParams layoutParams = (DashboardView.LayoutParams) view.getLayoutParams();
            this.index = index;
            this.colSpan = layoutParams.getColSpan();
            this.rowSpan = layoutParams.getRowSpan();
            this.posX = layoutParams.getPosX();
            this.posY = layoutParams.getPosY();
        }

        /**
         * Used by compact as a trial position; it equals the original because equality compares
         * index only.
         */
        ChildStub(ChildStub copy) {
            this.posX = copy.posX;
            this.posY = copy.posY;
            this.colSpan = copy.colSpan;
            this.rowSpan = copy.rowSpan;
            this.index = copy.index;
        }

        public static int getColSpan(ChildStub childStub) {
            return childStub.colSpan;
        }

        public static int getPosX(ChildStub childStub) {
            return childStub.posX;
        }

        public static int getPosY(ChildStub childStub) {
            return childStub.posY;
        }

        public static int getRowSpan(ChildStub childStub) {
            return childStub.rowSpan;
        }

        public static int getIndex(ChildStub childStub) {
            return childStub.index;
        }

        public static void setColSpan(ChildStub childStub, int colSpan) {
            childStub.colSpan = colSpan;
        }

        public static void setPosX(ChildStub childStub, int posX) {
            childStub.posX = posX;
        }

        public static void setPosY(ChildStub childStub, int posY) {
            childStub.posY = posY;
        }

        public static void setRowSpan(ChildStub childStub, int rowSpan) {
            childStub.rowSpan = rowSpan;
        }

        /**
         * Two stubs are equal when their indexes match, whatever their positions or spans.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof ChildStub)){
                return false;
            }

            ChildStub other = ((ChildStub) obj);
            return index == other.index;
        }

        @Override
        public int hashCode() {
            // Hashes index alone, matching equals.
            return Objects.hash(index);
        }
    }
}
