/*
 * Exercises DashboardSpace, a grid with a fixed number of columns that records which child covers
 * each cell. It also covers DashboardView.packChildren. Children are plain Views held by a
 * ViewGroup with an empty onLayout, so that they carry DashboardView.LayoutParams with column
 * span, row span and an optional position. A position is a Point(column, row), and isFree takes a
 * position and a size.
 */
package de.quadato.common.views.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Placement and compaction on the dashboard grid. */
@RunWith(RobolectricTestRunner.class)
public class DashboardSpaceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * onLayout is abstract in ViewGroup, and this parent only has to hold children and their
     * layout params.
     */
    private final ViewGroup parent = new ViewGroup(context) {
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    };

    /**
     * A null position leaves the child unplaced.
     */
    private View child(int colSpan, int rowSpan, Point position) {
        final View view = new View(context);
        parent.addView(view, new DashboardView.LayoutParams(colSpan, rowSpan, position));
        return view;
    }

    @Test
    public void placesChildrenOnFreeCellsWithinTheColumns() {
        final DashboardSpace space = new DashboardSpace(4);
        final View wide = child(2, 2, new Point(0, 0));
        space.addChild(wide);

        // Cell (1,1) lies under the 2x2 child at (0,0), which is recorded as 0, the first child
        // added.
        assertEquals(0, space.getRow(1).getCell(1));
        assertEquals(2, space.getRowCount());
        assertFalse(space.isFree(new Point(1, 1), new Point(1, 1)));
        // Columns 2 to 3 of rows 0 to 1 are still empty.
        assertTrue(space.isFree(new Point(2, 0), new Point(2, 2)));
        // Column 3 plus a width of 2 would need a fifth column.
        assertFalse("past the right edge", space.isFree(new Point(3, 0), new Point(2, 1)));
        // (1,1) is covered by the wide child.
        assertFalse(space.canPlace(child(1, 1, new Point(1, 1))));
        assertFalse("no position", space.canPlace(child(1, 1, null)));

        final DashboardSpace copy = new DashboardSpace(space);
        copy.removeChild(wide);
        // Removing the only child leaves no rows in the copy.
        assertEquals(0, copy.getRowCount());
        assertEquals("the copy is separate", 2, space.getRowCount());
    }

    @Test
    public void packChildrenKeepsFreePositionsAndFillsTheRestInInlineOrder() {
        final DashboardView dashboard = new DashboardView(context);
        // columnCount is set directly as a field.
        dashboard.columnCount = 3;
        final View first = new View(context);
        final View second = new View(context);
        final View positioned = new View(context);
        dashboard.addView(first, new DashboardView.LayoutParams(2, 1));
        dashboard.addView(second, new DashboardView.LayoutParams(2, 1));
        dashboard.addView(positioned, new DashboardView.LayoutParams(1, 1, new Point(2, 0)));

        // first takes (0,0) and positioned keeps (2,0), so second, being 2 wide, cannot fit in row
        // 0 and goes to (0,1). That uses two rows, and the returned count is 3.
        assertEquals("two rows used, plus one", 3, dashboard.packChildren());
        assertEquals(new Point(0, 0), DashboardView.LayoutParams.getPosition((DashboardView.LayoutParams) first.getLayoutParams()));
        assertEquals(new Point(0, 1), DashboardView.LayoutParams.getPosition((DashboardView.LayoutParams) second.getLayoutParams()));
        assertEquals(new Point(2, 0), DashboardView.LayoutParams.getPosition((DashboardView.LayoutParams) positioned.getLayoutParams()));
    }

    @Test
    public void compactLiftsEachOccupantAsFarAsItsColumnsAreFree() {
        final DashboardSpace space = new DashboardSpace(4);
        space.addChild(child(1, 1, new Point(0, 0)));
        space.addChild(child(2, 1, new Point(0, 3)));
        space.addChild(child(1, 2, new Point(3, 4)));

        // Each cell prints as the occupant's two-digit index or "..". Child 0 stays at (0,0).
        // Child 1, 2 wide at row 3, rises to row 1 because child 0 blocks column 0 in row 0. Child
        // 2, 2 high in column 3, rises to rows 0 and 1.
        space.compact();

        assertEquals("00....02", space.getRow(0).toString());
        assertEquals("0101..02", space.getRow(1).toString());
        assertEquals(2, space.getRowCount());
    }
}
