/*
 * Collection of dashboard cell configs with a grid column count (default 2), identified by a UUID
 * and persisted through SettingsManager. Cells can be found by sensor id, by grid anchor or by
 * type. asList sorts them by row, then column, through CellConfigComparator, while iterator walks
 * the backing list as stored. The row count is derived from the highest row in use rather than
 * stored. store moves and resizes an existing CellConfig found by sensor id.
 */
package de.quadato.common.types.profile.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.threading.Predicate;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DashboardConfig implements Iterable<ICellConfig>, Serializable {
    private static final long serialVersionUID = -638438333134050001L;

    public static final CellConfigComparator comparator = new CellConfigComparator();

    private final ConcurrentArrayList<ICellConfig> cells = new ConcurrentArrayList<>();
    private final UUID id;

    private int columns = 2;

    public DashboardConfig(final UUID id) {
        this.id = id;
    }

    public void addCellConfig(final CellConfig cellConfig) {
        int maxRow = 0;
        int maxCol = 0;

        for (final ICellConfig config : cells) {
            if (config != null) {
                if (config.getRow() >= maxRow) {
                    maxRow = config.getRow();
                }
            }
        }

        // Walks along the highest row to its first column without a cell anchored there. getCellAt
        // cannot throw here, because maxRow is at most getRowCount() minus one.
        while (maxCol < getColumnCount() && null != getCellAt(maxCol, maxRow)) {

            ++maxCol;
        }

        // The new cell is appended as given, keeping its own column and row.
        cells.add(cellConfig);
    }

    @NonNull
    public List<ICellConfig> asList() {
        // Row-major order: a cell at row 0, column 3 comes before one at row 1, column 0.
        return new SortedList<>(cells, comparator).toList(ICellConfig.class);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public final <T extends ICellConfig> T getCellAt(final int column, final int row) {
        if (column < 0 || column >= columns) {
            throw new IndexOutOfBoundsException("column");
        }

        final int rowCount = getRowCount();

        // Rows are checked against the derived count: if the highest row in use is 3, rows 0 to 3
        // are valid and 4 throws.
        if (row < 0 || row >= rowCount) {
            throw new IndexOutOfBoundsException("rows");
        }

        // Matches only a cell whose anchor (its own column and row) equals the position; a cell
        // that merely spans over it is not returned.
        return (T) CollectionsUtil.First(cells, cell -> isCellAt(row, column, cell));
    }

    public boolean contains(final String sensorId) {
        // Null or empty ids return false without a search; the lock keeps the scan consistent with
        // concurrent changes to cells.
        if (!StringUtil.IsNullOrEmpty(sensorId)) {
            synchronized (cells.getSynchronizingObject()) {
                return CollectionsUtil.First(cells, new SensorCellConfigPredicate(sensorId)) != null;

            }
        }

        return false;
    }

    @Nullable
    public ICellConfig get(final String sensorId) {
        if (!StringUtil.IsNullOrEmpty(sensorId)) {
            synchronized (cells.getSynchronizingObject()) {
                return CollectionsUtil.First(cells, new SensorCellConfigPredicate(sensorId));
            }
        }

        return null;
    }

    public int getColumnCount() {
        return columns;
    }

    @Nullable
    public <T> T getFirstConfigOfType(final Class<T> cls) {
        if (cls != null) {
            // The isInstance filter ensures the unchecked cast returns a cell of type T, or null
            // when none matches.
            return (T) CollectionsUtil.First(cells, cell -> cls.isInstance(cell));
        }

        return null;
    }

    @NonNull
    public final UUID getId() {
        return id;
    }

    public int getRowCount() {
        // Starting at 0 and adding one gives at least 1: rows 0 and 2 in use give 3, an empty list
        // gives 1, and negative rows are ignored.
        int maxRow = 0;

        for (final ICellConfig config : cells) {
            if (null != config && config.getRow() > maxRow) {
                maxRow = config.getRow();
            }
        }
        ++maxRow;

        return maxRow;
    }

    public boolean isEmpty(final int column, final int row) {
        // Unlike getCellAt, this does no bounds check, so any coordinates may be asked and an
        // out-of-grid position simply reports empty.
        return CollectionsUtil.First(cells, cell -> isCellAtPosition(row, column, cell)) == null;
    }

    public static boolean isCellAt(final int row, final int column, final ICellConfig chartParam) {
        return chartParam.getRow() == row && chartParam.getColumn() == column;
    }

    public static boolean isCellAtPosition(final int row, final int column, final ICellConfig cell) {
        return cell.getRow() == row && cell.getColumn() == column;
    }

    @NonNull
    @Override
    public Iterator<ICellConfig> iterator() {
        return cells.iterator();
    }

    public boolean removeCellConfig(final ICellConfig cellConfig) {
        return cells.remove(cellConfig);
    }

    public final void save() {
        SettingsManager.saveDashboardConfig(this);
    }

    public void setColumnCount(final int value) {
        // Only values below 1 are rejected, so 1 is accepted.
        if (value < 1)
            throw new IllegalArgumentException("value mus be greater than 1");

        this.columns = value;
    }

    public boolean store(final String sensorId, final int column, final int row, final int columnSpan, final int rowSpan) {
        final ICellConfig cellConfig = get(sensorId);

        // Only CellConfig instances can be changed. Another ICellConfig with the same sensor id,
        // or no match at all, returns false and changes nothing.
        if (cellConfig instanceof CellConfig) {
            ((CellConfig) cellConfig).setPosition(column, row);
            ((CellConfig) cellConfig).setSize(columnSpan, rowSpan);

            return true;
        }

        return false;
    }

    public int size() {
        return cells.size();
    }

    @SuppressWarnings("unused")
    public boolean contains(final Predicate<ICellConfig> cellConfigPredicate) {
        synchronized (cells.getSynchronizingObject()) {
            return CollectionsUtil.First(cells, cellConfigPredicate) != null;
        }
    }

    public static class SensorCellConfigPredicate implements Predicate<ICellConfig> {

        public final String sensorId;

        public SensorCellConfigPredicate(final String sensorId) {
            this.sensorId = sensorId;
        }

        @Override
        public boolean evaluate(final ICellConfig object) {
            // A null entry in the list never matches.
            return (object != null) && StringUtil.Equals(object.getSensorId(), this.sensorId);
        }
    }

    public static class CellConfigComparator implements Comparator<ICellConfig> {

        @Override
        public int compare(@NonNull final ICellConfig lhs, @NonNull final ICellConfig rhs) {
            // Orders by row first and uses column only to break ties, matching the row-major order
            // of asList.
            int result = Comparators.IntegerComparator.compare(lhs.getRow(), rhs.getRow());

            if (result == 0) {
                result = Comparators.IntegerComparator.compare(lhs.getColumn(), rhs.getColumn());
            }

            return result;
        }
    }
}
