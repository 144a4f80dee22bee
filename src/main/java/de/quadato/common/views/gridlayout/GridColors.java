/*
 * Keeps per-grid color settings in a shared static map keyed by each grid's hash code, and falls
 * back to a shared default whose fill is light gray. register stores a fresh instance with the
 * field defaults, so it must run before lookups can return per-grid colors; unregister drops the
 * entry. forCell looks up colors only for the grid layout's own cell class and returns the default
 * for any other cell.
 */
package de.quadato.common.views.gridlayout;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;

class GridColors
{
    // Colors per grid, keyed by the grid's hash code
    public static final ConcurrentDoubleLinkedHashMap<Integer, GridColors> colorsByGrid =
            new ConcurrentDoubleLinkedHashMap<>();
    /**
     * Every fallback returns this one shared instance, so changing its fields changes the colors
     * of all unregistered grids.
     */
    public static final GridColors defaultColors = new GridColors()
    {
        {
            fillColor = Color.LTGRAY;
        }
    };
    public boolean enabled = true;
    @ColorInt
    public int highlightColor = Color.YELLOW;
    @ColorInt
    public int alertColor = Color.RED;
    /**
     * Zero is fully transparent, unlike the light-gray fill of the default instance.
     */
    @ColorInt
    public int fillColor = 0;
    @ColorInt
    public int lineColor = Color.WHITE;

    public GridColors()
    {
    }

    @NonNull
    public static GridColors forCell(final Cell cell)
    {
        if(cell instanceof GridLayout.CellViewImpl)
        {
            return forGrid(((GridLayout.CellViewImpl)cell).getParentGrid());
        }

        return defaultColors;
    }

    @NonNull
    public static GridColors forGrid(final Grid grid)
    {
        if(grid != null)
        {
            final GridColors colors = colorsByGrid.get(grid.hashCode());
            return colors != null ? colors : defaultColors;
        }

        return defaultColors;
    }

    public static void register(final Grid grid)
    {
        if(grid != null)
        {
            colorsByGrid.put(grid.hashCode(), new GridColors());
        }
    }

    public static GridColors getDefault()
    {
        return defaultColors;
    }

    public static void unregister(final Grid grid)
    {
        final GridColors gridColors = colorsByGrid.remove(grid.hashCode());
    }
}
