/*
 * Arranges child views in a fixed grid of rows and columns and lets the user long-press a cell and
 * drag its content onto another cell, which swaps the two contents. The vertical layout holds one
 * horizontal row view per grid row, and each row holds one cell view per column. The same cells
 * are kept in a flat array indexed as column + numColumns * row, and most lookups use that array.
 * rebuildCells creates the drag-drop manager if there is none, then discards all rows and builds
 * new ones, so any change to the size or to the manager empties every cell. A drag runs from a
 * cell's long press through the feedback listener, the manager and the controller to the platform
 * drag; when it ends, this grid posts a runnable that tells the position listener and both cells.
 */
package de.quadato.common.views.gridlayout;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.dragdrop.DragController;
import de.quadato.common.dragdrop.DragDropManager;
import de.quadato.common.dragdrop.IDragDropPresenter;
import de.quadato.common.dragdrop.IDragSource;
import de.quadato.common.dragdrop.IDropTarget;
import de.quadato.common.dragdrop.IFeedbackListener;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.Thickness;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The grid is its own drag-drop presenter, which records the dragged cell and reports swaps; it
 * iterates over its cells, and closing it releases the drag-drop manager.
 */
@SuppressWarnings("unused")
public class GridLayout extends LinearLayout implements Grid, IDragDropPresenter, Iterable<Cell>, Closeable
{
    private final static String TAG = GridLayout.class.getSimpleName();
    /**
     * True unless the layout params in place when the cells are rebuilt ask for WRAP_CONTENT
     * height; decides whether rows share the height by weight or wrap their content.
     */
    private boolean                     fillHeight          = true;
    private int                         numColumns          = 1;
    private int                         numRows             = 1;
    /**
     * Cell index of the current drag source, or -1 when no drag is in progress; it is read again
     * when the drop completes.
     */
    private int                         dragStartIndex      = -1;
    private DragDropManager             dragDropManager;
    private int cellMarginLeft   = 0;
    private int cellMarginTop    = 0;
    private int cellMarginRight  = 0;
    private int cellMarginBottom = 0;
    private boolean                          useDefaultCellMargin  = false;
    private boolean                          layoutDirty           = false;
    private OnCellPositionsChanged           cellPositionsListener;
    private boolean                          dragDropEnabled       = true;
    private IFeedbackListener                customFeedbackListener;
    /**
     * Cell that started the current drag; isDragging reports a drag while it is non-null, and it
     * is cleared in onDropCompleted.
     */
    private CellViewImpl dragSource  = null;
    private CellViewImpl   hoveredCell = null;
    /**
     * Row-major flat view of all cells, replaced as a whole by each rebuildCells; for 3 columns,
     * the cell at column 1, row 2 is at index 1 + 3 * 2 = 7.
     */
    private CellViewImpl[] cells       = new CellViewImpl[0];
    /**
     * Last width and height seen in onLayout, so that the size listener fires only when the size
     * differs from the previous layout.
     */
    private int       lastWidth        = 0;
    private int       lastHeight       = 0;
    private OnGridSizeChangedListener gridSizeListener;

    public GridLayout(Context context)
    {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must run before rebuildCells because it sets the row and column counts and
     * the margins that the rows are built from. GridColors.register comes first because
     * readAttributes writes the XML colors into GridColors.forGrid(this). Saving is turned off for
     * this view and, through setSaveFromParentEnabled, for calls from the parent, so the framework
     * does not save or restore the cells' state.
     */
    public GridLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        GridColors.register(this);
        setOrientation(VERTICAL);
        readAttributes(context, attrs, defStyle);
        setSaveFromParentEnabled(false);
        setSaveEnabled(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        rebuildCells(context);
    }

    /**
     * Sets a cell's border color, border visibility and alpha for one CellState value and then
     * invalidates it; a null cell is ignored. Except for NONE, the border is shown only when the
     * grid colors are enabled. HOVER uses alpha 0.7 and DRAG uses 0.9; an unknown state value
     * changes nothing but still invalidates.
     */
    @UiThread
    private static void applyCellState(CellViewImpl cell, int state)
    {
        if(cell == null)
        {
            return;
        }

        GridColors colors = GridColors.forCell(cell);
        switch(state){
            case CellState.NONE: {
                cell.setBorderColor(0xFFFFFF);
                cell.setBorderVisible(false);
                cell.setAlpha(1f);
                break;
            }

            case CellState.DEFAULT: {
                cell.setBorderColor(colors.fillColor);
                cell.setBorderVisible(colors.enabled);
                cell.setAlpha(1f);
                break;
            }

            case CellState.HOVER: {
                cell.setBorderColor(colors.highlightColor);
                cell.setBorderVisible(colors.enabled);
                cell.setAlpha(0.7f);
                break;
            }

            case CellState.ALERT: {
                cell.setBorderColor(colors.alertColor);
                cell.setBorderVisible(colors.enabled);
                cell.setAlpha(1f);
                break;
            }

            case CellState.DRAG: {
                cell.setBorderColor(0xFF444444);
                cell.setBorderVisible(colors.enabled);
                cell.setAlpha(0.9f);
                break;
            }
        }
        cell.invalidate();
    }

    /**
     * Row views go straight into the vertical layout. Any other view is routed into a cell through
     * addView(View, LayoutParams), which needs GridLayout.LayoutParams. A child without params
     * gets the default params, which places it at column 0, row 0.
     */
    @Override
    public void addView(View child)
    {
        if(child instanceof Row)
        {
            super.addView(child);
        }
        else
        {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if(params != null)
            {
                addView(child, params);
            }
            else
            {
                addView(child, generateDefaultLayoutParams());
            }
        }
    }

    /**
     * Default params are WRAP_CONTENT with position 0,0, and they carry the stored cell margins
     * only while useDefaultCellMargin is set.
     */
    @Override
    public GridLayout.LayoutParams generateDefaultLayoutParams()
    {
        final GridLayout.LayoutParams defaultParams = new GridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(useDefaultCellMargin)
        {
            defaultParams.topMargin = cellMarginTop;
            defaultParams.bottomMargin = cellMarginBottom;
            defaultParams.leftMargin = cellMarginLeft;
            defaultParams.rightMargin = cellMarginRight;
        }
        return defaultParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new GridLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    @UiThread
    public int getNumRows()
    {
        return numRows;
    }

    @Override
    @UiThread
    public int getNumColumns()
    {
        return numColumns;
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        return new GridLayout.LayoutParams(p);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        return p instanceof GridLayout.LayoutParams;
    }

    /**
     * Builds one horizontal row holding numColumns new cells. The weight sum equals the column
     * count and each cell has weight 1, so with 4 columns each cell takes a quarter of the row
     * width. The margins are read here, so later margin changes apply only to rows built
     * afterwards.
     */
    @UiThread
    @NonNull
    public GridRow createRow(Context context)
    {
        if(context == null)
        {
            throw new IllegalArgumentException("context is null");
        }
        GridRowImpl row = new GridRowImpl(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setWeightSum(numColumns);
        row.setMinimumHeight(ViewUtil.DpToPx(getContext(), 10f));
        // One params object is shared by every cell in this row; with useDefaultCellMargin off it
        // has zero margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        if(useDefaultCellMargin)
        {
            params.setMargins(cellMarginLeft, cellMarginTop, cellMarginRight, cellMarginBottom);
        }
        else
        {
            params.setMargins(0, 0, 0, 0);
        }
        // A cell returned by onCreateCell that is not a View is not added, and rebuildCells
        // expects the row to hold exactly numColumns CellViewImpl children at indices 0 to
        // numColumns - 1.
        for(int i = 0; i < numColumns; ++i)
        {
            Cell cell = onCreateCell(context);
            if(cell instanceof View)
            {
                row.addView((View) cell, params);
            }
        }
        return row;
    }

    /**
     * Creates one empty cell styled from this grid's colors. If a drag-drop manager with a
     * controller exists, the controller becomes the cell's drag listener and the manager's
     * feedback listener handles its long clicks, touches and clicks. rebuildCells creates the
     * manager before it creates the rows, so that the cells it builds get these listeners.
     */
    @NonNull
    @UiThread
    public Cell onCreateCell(@NonNull Context context)
    {
        final GridColors colors = GridColors.forGrid(this);
        CellViewImpl cell = new CellViewImpl(context);
        cell.setBackgroundColor(colors.lineColor);
        cell.setBorderVisible(colors.enabled);
        // Four zero values, so the border starts with no thickness; if parsing returns null the
        // cell keeps its own thickness.
        Thickness thickness = Thickness.TryParse(context, "0 0 0 0");
        if(thickness != null)
        {
            cell.setBorderThickness(thickness);
        }
        cell.setBorderColor(colors.fillColor);
        // Starts in the NONE state, so the border set above stays hidden until the cell gets
        // content.
        applyCellState(cell, CellState.NONE);
        if(dragDropManager != null && dragDropManager.getController() != null)
        {
            cell.setOnDragListener(dragDropManager.getController());
            cell.setOnLongClickListener(dragDropManager.getFeedbackListener());
            cell.setOnTouchListener(dragDropManager.getFeedbackListener());
            cell.setOnClickListener(dragDropManager.getFeedbackListener());
        }
        return cell;
    }

    /**
     * Both lookups go through getCell, so a column or row outside the grid throws
     * IndexOutOfBoundsException rather than returning null; null means the cell exists but the
     * cast getView gives nothing back.
     */
    @UiThread
    @Nullable
    @Override
    public <T extends View> T getView(int column, int row)
    {
        Cell cell = getCell(column, row);
        return cell != null ? (T) cell.getView() : null;
    }

    /**
     * Index is a child position in the vertical layout, which is the row number after
     * rebuildCells; a child that is not a GridRow gives null.
     */
    @UiThread
    @Nullable
    public <T extends GridRow> T getRow(int rowIndex)
    {
        View view = super.getChildAt(rowIndex);
        if(view instanceof GridRow)
        {
            //noinspection unchecked
            return (T) view;
        }
        return null;
    }

    /**
     * Unregisters the grid from GridColors when the collector finalizes it.
     */
    @Override
    protected void finalize() throws Throwable
    {
        GridColors.unregister(this);
        super.finalize();
    }

    @UiThread
    @Override
    public void setNumRows(int numRows)
    {
        this.numRows = numRows;
        rebuildCells(getContext());
    }

    /**
     * Only stores the count; the rows and the cell array keep their old shape until the next
     * rebuildCells, for example through setNumRows, setSize, clear or setDragDropManager.
     */
    @UiThread
    @Override
    public void setNumColumns(int numColumns)
    {
        this.numColumns = numColumns;
    }

    /**
     * Sets both counts and rebuilds once, which removes every view currently in the cells.
     */
    @UiThread
    @Override
    public void setSize(int numColumns, int numRows)
    {
        this.numRows = numRows;
        this.numColumns = numColumns;
        rebuildCells(getContext());
    }

    @Override
    public int getSize()
    {
        return numColumns * numRows;
    }

    /**
     * Iterates over a copy of the cell array, so an action that rebuilds the grid does not change
     * the sequence being visited; null entries are skipped.
     */
    public final void foreachCell(@NonNull CellRunnable action)
    {
        if(action == null) throw new IllegalArgumentException("action");
        for(Cell cell : Arrays.copyOf(cells, cells.length))
        {
            //noinspection ConstantConditions
            if(cell != null)
            {
                action.run(cell);
            }
        }
    }

    /**
     * With a predicate, the predicate sees every entry of the copied array, null ones included,
     * and the action runs only where it returns true; without one this is foreachCell.
     */
    public final void foreachCellWhere(@NonNull CellRunnable action, @Nullable CellPredicate predicate)
    {
        if(action == null) throw new IllegalArgumentException("action");
        if(predicate != null)
        {
            for(Cell cell : Arrays.copyOf(cells, cells.length))
            {
                if(predicate.evaluate(cell))
                {
                    action.run(cell);
                }
            }
        }
        else
        {
            foreachCell(action);
        }
    }

    /**
     * The index is row-major: with 5 columns, index 12 is column 2 of row 2. An index outside the
     * cell array throws rather than returning null.
     */
    @Nullable
    @Override
    @UiThread
    public Cell getCell(int index)
    {
        if(index < 0 || index >= cells.length)
        {
            throw new IndexOutOfBoundsException("index");
        }
        return cells[index];
    }

    /**
     * Checks against numColumns and numRows rather than the array length before computing column +
     * numColumns * row.
     */
    @Nullable
    @Override
    @UiThread
    public Cell getCell(int columnIndex, int rowIndex)
    {
        if(columnIndex < 0 || columnIndex >= numColumns || rowIndex < 0 || rowIndex >= numRows)
        {
            throw new IndexOutOfBoundsException("index");
        }
        return cells[columnIndex + numColumns * rowIndex];
    }

    /**
     * Same lookups as getCell, but typed as CellViewImpl so that code in this class can call the
     * cell's private members.
     */
    private CellViewImpl getCellViewAt(int index)
    {
        if(index < 0 || index >= cells.length)
        {
            throw new IndexOutOfBoundsException("index");
        }
        return cells[index];
    }

    private CellViewImpl getCellViewAt(int column, int row)
    {
        if(column < 0 || column >= numColumns || row < 0 || row >= numRows)
        {
            throw new IndexOutOfBoundsException("index");
        }
        return cells[column + numColumns * row];
    }

    public void setOnCellPositionsChangedListener(OnCellPositionsChanged cellPositionsListener)
    {
        this.cellPositionsListener = cellPositionsListener;
    }

    /**
     * Rebuilding empties the grid: all rows are removed, the cell array is replaced and every cell
     * is created new, so views set earlier are no longer in the grid.
     */
    private void rebuildCells(Context context)
    {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams != null)
        {
            // In the constructor there are no layout params yet, so fillHeight keeps its previous
            // value, initially true.
            fillHeight = layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The manager must exist before createRow runs, because onCreateCell only wires the drag
        // and click listeners when a manager with a controller is present.
        if(dragDropManager == null)
        {
            dragDropManager = new GridDragDropManager(this, new GridLayoutFeedbackListener(this));
        }
        final int numRows = this.numRows;
        removeAllViews();
        // Sized from the fields, so for 3 rows and 4 columns the array has 12 slots, filled by the
        // loop as numColumns * rix + cix.
        cells = new CellViewImpl[this.numRows * numColumns];
        for(int rix = 0; rix < numRows; ++rix)
        {
            final ViewGroup newRowView = createRow(context);
            if(!(newRowView instanceof View))
            {
                throw new RuntimeException("Row must implement View as well.");
            }
            if(!(newRowView instanceof ViewGroup))
            {
                throw new RuntimeException("Row must implement ViewGroup as well.");
            }
            //noinspection RedundantCast
            final ViewGroup.LayoutParams params = fillHeight
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds through the superclass because this class's addView overrides would route a
            // non-Row view into a cell.
            super.addView((View) newRowView, params);
            for(int cix = 0; cix < numColumns; ++cix)
            {
                // The cast assumes onCreateCell returned CellViewImpl instances; the cells are
                // made clickable and long-clickable so that their listeners receive those events.
                CellViewImpl cell = (CellViewImpl) newRowView.getChildAt(cix);
                cell.setClickable(true);
                cell.setLongClickable(true);
                cell.setFocusableInTouchMode(false);

                cells[numColumns * rix + cix] = cell;
            }
        }
        // With filled height each row has weight 1 against a sum of numRows, so 4 rows each get a
        // quarter of the height.
        if(fillHeight)
        {
            setWeightSum(numRows);
        }
        ViewUtil.AutoGenerateViewIds(this);
    }

    /**
     * Posted rather than run at once, so the listener and the cells are told about the swap after
     * the current drop callback has returned.
     */
    private void notifyCellsMoved(int fromIndex, int toIndex)
    {
        post(new CellPositionChangedRunnable(this, fromIndex, toIndex));
    }

    @Override
    @CallSuper
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    @CallSuper
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public DragDropManager getDragDropManager()
    {
        return dragDropManager;
    }

    @Override
    public boolean isDragDropEnabled()
    {
        return dragDropEnabled;
    }

    public void setDragDropEnabled(boolean value)
    {
        dragDropEnabled = value;
    }

    /**
     * The old manager is closed and cleared even when close throws IOException. With a new manager
     * the grid is rebuilt, so that cells created by onCreateCell get its listeners. With null
     * there is no rebuild and the existing cells keep the listeners they already have.
     */
    @UiThread
    public void setDragDropManager(@Nullable DragDropManager manager)
    {
        if(this.dragDropManager != null)
        {
            try
            {
                this.dragDropManager.close();
            }
            catch(IOException ignore)
            {
            }
            finally
            {
                this.dragDropManager = null;
            }
        }
        if(manager != null)
        {
            this.dragDropManager = manager;
            rebuildCells(getContext());
        }
    }

    @UiThread
    public void setCustomFeedbackListener(IFeedbackListener customFeedbackListener)
    {
        this.customFeedbackListener = customFeedbackListener;
    }

    @Override
    public boolean isDragging()
    {
        return dragSource != null;
    }

    /**
     * Only CellViewImpl sources are tracked; the source gets the DRAG look and its current index
     * is kept for the drop report.
     */
    @Override
    public void onDragStarted(@NonNull IDragSource source)
    {

        if(source instanceof CellViewImpl)
        {
            dragSource = (CellViewImpl) source;
            applyCellState(dragSource, CellState.DRAG);
            dragStartIndex = dragSource.getCellIndex();
        }
    }

    /**
     * On an accepted drop onto a cell, the cell's visual state is left as it is and a swap from
     * dragStartIndex to the drop index is posted. On a refused drop the source goes back to
     * DEFAULT. Both paths end the drag by clearing the source and the start index.
     */
    @Override
    public void onDropCompleted(@Nullable IDropTarget target, boolean dropAccepted)
    {
        if(dropAccepted)
        {
            if(target instanceof CellViewImpl)
            {
                final CellViewImpl targetCell = (CellViewImpl) target;
                final int dropIndex = targetCell.getCellIndex();
                // Example: dragging from index 2 to index 7 posts a runnable that reports
                // onCellsSwapped(grid, 2, 7) and notifies the cells at 2 and 7.
                notifyCellsMoved(dragStartIndex, dropIndex);
            }
        }
        else
        {
            if(dragSource != null)
            {
                applyCellState(dragSource, CellState.DEFAULT);
            }
        }
        dragSource = null;
        dragStartIndex = -1;
        requestLayout();
        postInvalidate();
    }

    /**
     * The size listener is called only when the bounds changed and the width or height differs
     * from the last layout it saw; the first layout reports an old size of 0 x 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if(changed)
        {
            int width = r-l;
            int height = b-t;
            new StringBuilder().append("I changed: ").append(width).append("x").append(height);
            if(this.lastWidth != width || this.lastHeight != height)
            {
                int oldWidth = this.lastWidth;
                int oldHeight = this.lastHeight;
                this.lastWidth = width;
                this.lastHeight = height;
                if(this.gridSizeListener != null)
                {
                    gridSizeListener.onSizeChanged(width, height, oldWidth, oldHeight);
                }
            }
        }
    }

    /**
     * Every task posted to this view runs in a wrapper, and a task that implements Disposable is
     * disposed right after it runs. The posted swap runnables therefore last for one run only.
     */
    @Override
    public boolean post(final Runnable task)
    {
        return super.post(new Runnable()
        {
            @Override
            public void run()
            {
                task.run();
                if(task instanceof Disposable)
                {
                    Disposable disposable = (Disposable) task;
                    disposable.dispose();
                }
            }
        });
    }

    /**
     * Clearing is a full rebuild with the current counts, so any content in the cells is dropped
     * and the drag-drop manager is kept.
     */
    @Override
    @UiThread
    public void clear()
    {
        rebuildCells(getContext());
    }

    /**
     * Closes and forgets the drag-drop manager; the cells are not rebuilt.
     */
    @Override
    public void close() throws IOException
    {
        setDragDropManager(null);
    }

    /**
     * Any content in the cell is removed first. A non-null view is then added with its own params,
     * or MATCH_PARENT in both directions, and the cell shows the DEFAULT border; null leaves the
     * cell empty in the NONE state. A position outside the grid throws.
     */
    @UiThread
    @Override
    public void setView(int column, int row, View view)
    {
        CellViewImpl cell = getCellViewAt(column, row);
        if(cell != null)
        {
            if(!cell.isEmpty())
            {
                cell.removeAllViews();
            }
            if(view != null)
            {
                cell.replaceChild(view);
                applyCellState(cell, CellState.DEFAULT);
            }
            else
            {
                applyCellState(cell, CellState.NONE);
            }
        }
    }

    /**
     * Same as the column and row version, with a row-major index: with 4 columns, index 9 is
     * column 1 of row 2.
     */
    @UiThread
    @Override
    public void setView(int index, View view)
    {
        CellViewImpl cell = getCellViewAt(index);
        if(cell != null)
        {
            if(!cell.isEmpty())
            {
                cell.removeAllViews();
            }
            if(view != null)
            {
                cell.replaceChild(view);
                applyCellState(cell, CellState.DEFAULT);
            }
            else
            {
                applyCellState(cell, CellState.NONE);
            }
        }
    }

    /**
     * Here the index means a cell index, not a child position, for any view that is not a Row.
     */
    @Override
    public void addView(View child, int index)
    {
        if(child instanceof Row)
        {
            super.addView(child, index);
        }
        else
        {
            this.setView(index, child);
        }
    }

    @Nullable
    @UiThread
    @Override
    public <T extends View> T getView(int index)
    {
        Cell cell = getCell(index);
        return cell != null ? (T) cell.getView() : null;
    }

    /**
     * A non-Row child must carry GridLayout.LayoutParams, whose column and row pick the cell, and
     * the params are kept on the child when it goes into the cell.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        if(child instanceof Row)
        {
            super.addView(child, params);
        }
        else
        {
            if(!(params instanceof GridLayout.LayoutParams))
            {
                throw new RuntimeException("Invalid parameter: params (ViewGroup.LayoutParams). Use GridLayout.LayoutParams instead.");
            }
            GridLayout.LayoutParams gridParams = (GridLayout.LayoutParams) params;
            int row = gridParams.getRow();
            int column = gridParams.getColumn();
            child.setLayoutParams(params);
            this.setView(column, row, child);
        }
    }

    /**
     * Returns the removed content view and leaves the cell empty in the NONE state; an empty cell
     * gives null, and a position outside the grid throws.
     */
    @Nullable
    @UiThread
    public <T extends View> T removeView(int column, int row)
    {
        CellViewImpl cell = getCellViewAt(column, row);
        if(cell != null && !cell.isEmpty())
        {
            View child = cell.getView();
            cell.removeAllViews();
            applyCellState(cell, CellState.NONE);
            return (T) child;
        }
        return null;
    }

    /**
     * Grid params take precedence; with other params, or none, the index is used as a row-major
     * cell index.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if(child instanceof Row)
        {
            super.addView(child, index, params);
        }
        else
        {
            if(params instanceof GridLayout.LayoutParams)
            {
                GridLayout.LayoutParams gridParams = (GridLayout.LayoutParams) params;

                int row = gridParams.getRow();
                int column = gridParams.getColumn();
                child.setLayoutParams(params);
                this.setView(column, row, child);
            }
            else
            {
                this.setView(index, child);
            }
        }
    }

    /**
     * Only Row views can be added with a width and height; anything else throws.
     */
    @Override
    public void addView(View child, int width, int height)
    {
        if(!(child instanceof Row))
        {
            throw new RuntimeException("Invalid parameter: params (ViewGroup.LayoutParams). Use GridLayout.LayoutParams instead.");
        }
        super.addView(child, width, height);
    }

    public void setGridSizeChangedListener(@Nullable OnGridSizeChangedListener listener)
    {
        this.gridSizeListener = listener;
    }

    public int getCellMarginLeft()
    {
        return cellMarginLeft;
    }

    public int getCellMarginTop()
    {
        return cellMarginTop;
    }

    public int getCellMarginRight()
    {
        return cellMarginRight;
    }

    public int getCellMarginBottom()
    {
        return cellMarginBottom;
    }

    /**
     * Stores margins that only later calls to createRow and generateDefaultLayoutParams read, and
     * only while useDefaultCellMargin is set; existing rows keep their margins.
     */
    public void setCellMargins(int margin)
    {
        setCellMargins(margin, margin, margin, margin);
    }

    /**
     * Negative values are clamped to 0, so setCellMargins(-4, 2, 2, 2) stores 0, 2, 2, 2.
     */
    public void setCellMargins(int left, int top, int right, int bottom)
    {
        this.cellMarginLeft = Math.max(0, left);
        this.cellMarginTop = Math.max(0, top);
        this.cellMarginRight = Math.max(0, right);
        this.cellMarginBottom = Math.max(0, bottom);
    }

    /**
     * Each side is clamped to at least 0 and rounded to the nearest integer, so 2.6 becomes 3 and
     * -1.2 becomes 0.
     */
    public void setCellMargins(Thickness thickness)
    {
        this.cellMarginLeft = Math.round(Math.max(0f, thickness.getLeft()));
        this.cellMarginTop = Math.round(Math.max(0f, thickness.getTop()));
        this.cellMarginRight = Math.round(Math.max(0f, thickness.getRight()));
        this.cellMarginBottom = Math.round(Math.max(0f, thickness.getBottom()));
    }

    public boolean isUseDefaultCellMargin()
    {
        return useDefaultCellMargin;
    }

    /**
     * Only stores the flag; rows and params created afterwards use it.
     */
    public void setUseDefaultCellMargin(boolean useDefaultCellMargin)
    {
        if(useDefaultCellMargin != this.useDefaultCellMargin)
        {
            this.useDefaultCellMargin = useDefaultCellMargin;
        }
    }

    /**
     * Reads the XML attributes into fields and into this grid's GridColors. Any failure while
     * reading is printed and the remaining attributes are not read, but the typed array is always
     * recycled.
     */
    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
        try
        {
            // Counts below 1 are raised to 1, so rowCount 0 still gives one row.
            this.numColumns = Math.max(1, attributes.getInt(R.styleable.GridLayout_columnCount, 1));
            this.numRows = Math.max(1, attributes.getInt(R.styleable.GridLayout_rowCount, 1));
            // A cellMargins value that fails to parse leaves the margins at 0.
            final String cellMarginData = MiscUtil.GetValueOrDefault(attributes.getNonResourceString(R.styleable.GridLayout_cellMargins),"");
            if (!StringUtil.IsNullOrEmpty(cellMarginData))
            {
                try
                {
                    setCellMargins(Thickness.Parse(context, cellMarginData));
                }
                catch(ParseException e)
                {
                    new StringBuilder().append("Invalid value for cellMargin: ").append(cellMarginData);
                }
            }

            GridColors cellColors = GridColors.forGrid(this);
            cellColors.enabled = attributes.getBoolean(R.styleable.GridLayout_drawCellBorder, cellColors.enabled);
            cellColors.alertColor = attributes.getColor(R.styleable.GridLayout_hoveredCellBorderColor, cellColors.alertColor);
            cellColors.lineColor = attributes.getColor(R.styleable.GridLayout_cellBackgroundColor, cellColors.lineColor);
            cellColors.fillColor = attributes.getColor(R.styleable.GridLayout_normalCellBorderColor, cellColors.fillColor);
            cellColors.highlightColor = attributes.getColor(R.styleable.GridLayout_dragCellBorderColor, cellColors.highlightColor);
            // The attribute default is true, so a grid inflated from XML uses the default cell
            // margins unless useDefaultMargins is false.
            this.useDefaultCellMargin = attributes.getBoolean(R.styleable.GridLayout_useDefaultMargins, true);
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            attributes.recycle();
        }
    }

    @ColorInt
    public int getDragCellBorderColor()
    {
        return GridColors.forGrid(this).highlightColor;
    }

    /**
     * If this grid's colors are the shared default instance, the stored color is not changed; only
     * the border of the cell being dragged, if any, is recolored at once.
     */
    public void setDragCellBorderColor(@ColorInt int color)
    {
        GridColors colors = GridColors.forGrid(this);
        if(colors != GridColors.getDefault())
        {
            colors.highlightColor = color;
        }
        if(dragSource != null && dragSource.getBorderColor() != color)
        {
            this.dragSource.setBorderColor(color);
        }
    }

    @ColorInt
    public int getHoveredCellBorderColor()
    {
        return GridColors.forGrid(this).alertColor;
    }

    public boolean getDrawCellBorder()
    {
        return GridColors.forGrid(this).enabled;
    }

    /**
     * The flag is stored only when this grid's colors are not the shared default instance, but
     * every current CellView cell shows or hides its border either way.
     */
    public void setDrawCellBorder(final boolean borderSet)
    {
        GridColors colors = GridColors.forGrid(this);
        if(colors != GridColors.getDefault())
        {
            colors.enabled = borderSet;
        }
        this.foreachCell(new CellRunnable()
        {
            @Override
            public void run(Cell cell)
            {
                if(cell != null && cell instanceof CellView)
                {
                    CellView bl = (CellView) cell;
                    bl.setBorderVisible(borderSet);
                }
            }
        });
    }

    /**
     * Same rule as setDragCellBorderColor: the stored color is changed only for non-default
     * colors, and hoveredCell is recolored only when it is non-null.
     */
    public void setHoveredCellBorderColor(@ColorInt int color)
    {
        GridColors colors = GridColors.forGrid(this);
        if(colors != GridColors.getDefault())
        {
            colors.alertColor = color;
        }
        if(hoveredCell != null)
        {
            this.hoveredCell.setBorderColor(color);
        }
    }

    /**
     * Iterates over the cell array in row-major order, one entry per cell of the current size.
     */
    @Override
    public Iterator<Cell> iterator()
    {
        return new ConcurrentArrayList<Cell>(Arrays.asList(cells)).iterator();
    }

    /**
     * Called from onLayout with the new size and the size from the previous layout, both in
     * pixels.
     */
    public interface OnGridSizeChangedListener
    {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    // Visual states applied to a cell by applyCellState
    private static final class CellState
    {
        static final int NONE = -1;
        static final int DEFAULT = 0;
        static final int HOVER = 1;
        static final int ALERT = 2;
        static final int DRAG = 3;
    }

    //region LayoutParams
    public static class LayoutParams extends LinearLayout.LayoutParams
    {
        /**
         * Holds the column in x and the row in y; it stays 0,0 unless a constructor or the XML
         * sets it.
         */
        private final Point position = new Point();

        /**
         * Inflated params read layout_row and layout_column, both defaulting to 0.
         */
        public LayoutParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            loadPosition(context, attrs);
        }

        /**
         * Copies only the size and margins of the source params; the position is 0,0.
         */
        public LayoutParams(ViewGroup.LayoutParams params)
        {
            super(params);
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(int width, int height, int column, int row)
        {
            super(width, height);
            position.x = column;
            position.y = row;
        }

        public LayoutParams(ViewGroup.LayoutParams params, int column, int row)
        {
            super(params);
            position.x = column;
            position.y = row;
        }

        public int getColumn()
        {
            return position.x;
        }

        public int getRow()
        {
            return position.y;
        }

        /**
         * The typed array is recycled even if reading fails.
         */
        private void loadPosition(Context context, AttributeSet attrs)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);

            try
            {
                position.y = a.getInt(R.styleable.GridLayout_Layout_layout_row, 0);
                position.x = a.getInt(R.styleable.GridLayout_Layout_layout_column, 0);
            }
            finally
            {
                a.recycle();
            }
        }
    }
    //endregion

    public static class GridDragController extends DragController
    {
        /**
         * Shadow builder of the drag in progress, closed before the next drag starts, when the
         * drag ends and when the controller is closed.
         */
        private DragController.DragShadowBuilder shadowBuilder;

        public GridDragController(final IDragDropPresenter presenter)
        {
            super(presenter);
            if(ApplicationContextProvider.IsDebugable())
            {
                new StringBuilder().append("instantiated ").append(GridDragController.class.getSimpleName());
            }
        }

        /**
         * Returns false when the view is not an IDragSource or its allowDrag refuses (for
         * CellViewImpl, an empty cell). Otherwise it resets the controller's drag fields, builds a
         * new shadow from the pivot and bitmap and starts the platform drag, with no local state
         * and flags 0, then returns true.
         */
        public boolean startDrag(final CellView view, final int pivotX, final int pivotY, final @Nullable Bitmap shadowBitmap, final @Nullable ClipData clipData)
        {
            IDragSource dragSourceX;
            boolean castOk = false;
            try
            {
                dragSourceX = (IDragSource) view;
                castOk = true;
            }
            catch(ClassCastException e)
            {
                dragSourceX = null;
            }

            if(!castOk)
            {
                return false;
            }

            // make sure dragSource is allowed
            if(!dragSourceX.allowDrag())
            {
                return false;
            }

            // These controller fields are reset before each drag so that no drop target or success
            // flag from an earlier drag carries over.
            this.dragging = false;
            this.dropSuccess = false;
            this.dragSource = dragSourceX;
            this.dropTarget = null;

            //noinspection ConstantConditions
            ClipData data = MiscUtil.GetValueOrDefault(clipData, dragSourceX.getClipDataForDragDrop());

            // A builder still open from an earlier drag is closed, with IOException ignored,
            // before it is replaced.
            if(shadowBuilder != null)
            {
                try
                {
                    shadowBuilder.close();
                }
                catch(IOException ignore)
                {
                }
                shadowBuilder = null;
            }
            shadowBuilder = new DragController.DragShadowBuilder(view, pivotX, pivotY, shadowBitmap);
            view.startDrag(data, shadowBuilder, null, 0);
            return true;
        }

        @Override
        public void close() throws IOException
        {
            if(shadowBuilder != null)
            {
                shadowBuilder.close();
                shadowBuilder = null;
            }
            new StringBuilder().append("closed ").append(GridDragController.class.getSimpleName());
            super.close();
        }

        /**
         * Closes the shadow builder before the base class handles the end of the drag.
         */
        @Override
        public void onDragEnded(final IDragSource dragSource, final IDropTarget dropTarget, final IDragDropPresenter dragDropPresenter)
        {
            if(shadowBuilder != null)
            {
                try
                {
                    shadowBuilder.close();
                }
                catch(IOException ignore)
                {
                }
                shadowBuilder = null;
            }
            super.onDragEnded(dragSource, dropTarget, dragDropPresenter);
        }
    }

    //region Implementations
    public static class GridDragDropManager extends DragDropManager
    {
        /**
         * Builds the manager through the base class; onCreateDragController below makes its
         * controller a GridDragController.
         */
        public GridDragDropManager(final GridLayout layout, final IFeedbackListener feedbackListener)
        {
            super(layout, feedbackListener);
            new StringBuilder().append("instantiated ").append(GridDragDropManager.class.getSimpleName());
        }

        /**
         * Registers the cell with the manager before the controller starts the drag; a null view
         * or a missing controller returns false.
         */
        private boolean startDrag(CellView view, int pivotX, int pivotY, @Nullable Bitmap shadowBitmap, @Nullable ClipData clipData)
        {
            if(view != null)
            {
                super.register(view);
                GridDragController controller = getController();
                return controller != null && controller.startDrag(view, pivotX, pivotY, shadowBitmap, clipData);
            }
            return false;
        }

        /**
         * The cast holds because onCreateDragController returns a GridDragController.
         */
        @Nullable
        @Override
        public GridDragController getController()
        {
            return (GridDragController) super.getController();
        }

        @Override
        public DragController onCreateDragController(final IDragDropPresenter dragDropPresenter)
        {
            return new GridDragController(dragDropPresenter);
        }

        @Override
        public IFeedbackListener onCreateFeedbackListener(final IFeedbackListener customFeedbackListener)
        {
            return super.onCreateFeedbackListener(customFeedbackListener);
        }

        @Override
        public final void close() throws IOException
        {
            new StringBuilder().append("closed ").append(GridDragDropManager.class.getSimpleName());
            super.close();
        }
    }

    /**
     * Feedback listener that every cell uses for clicks, long clicks and touches. A custom
     * listener set on the grid always takes over these events; without one, long clicks start
     * drags and other events do nothing.
     */
    public static final class GridLayoutFeedbackListener extends DisposableClass implements IFeedbackListener
    {
        /**
         * Weak so the listener does not keep the grid alive; it is null after dispose.
         */
        private WeakReference<GridLayout> layoutRef;

        private GridLayoutFeedbackListener(GridLayout gridLayout)
        {
            this.layoutRef = new WeakReference<>(gridLayout);
        }

        private GridLayout getLayout()
        {
            return this.layoutRef == null ? null : this.layoutRef.get();
        }

        /**
         * Clicks do nothing unless a custom feedback listener is set.
         */
        @Override
        public void onClick(View view)
        {
            GridLayout layout = getLayout();
            if(layout != null && layout.customFeedbackListener != null)
            {
                layout.customFeedbackListener.onClick(view);
            }
        }

        /**
         * Without a custom listener, a long click starts a drag when drag-drop is enabled and no
         * drag is running. The pressed view may be the cell or its direct child.
         */
        @Override
        public boolean onLongClick(View view)
        {
            GridLayout layout = getLayout();
            if(layout != null)
            {
                if(layout.customFeedbackListener != null)
                {
                    return layout.customFeedbackListener.onLongClick(view);
                }
                else if(layout.isDragDropEnabled() && !layout.getDragDropManager().isDragging())
                {
                    // The view is either the cell itself or the content view whose parent is the
                    // cell; any other view does not start a drag.
                    CellViewImpl cell = null;
                    if(view instanceof CellViewImpl)
                    {
                        cell = (CellViewImpl) view;
                    }
                    else if(view.getParent() instanceof CellViewImpl)
                    {
                        cell = (CellViewImpl) view.getParent();
                    }
                    if(cell != null && cell.evaluateAllowDragDropPredicate())
                    {
                        // Start dragging this cell
                        PointF touchPoint = cell.getTouchPoint();
                        // May be null when the cell has no shadow callback.
                        Bitmap shadowBitmap = cell.createShadowBitmap();
                        // The pivot is the cell's last touch point rounded to pixels, for example
                        // (40.6, 12.2) becomes (41, 12), so the shadow stays under the finger.
                        int pivotX = Math.round(touchPoint.x);
                        int pivotY = Math.round(touchPoint.y);
                        // The cell's clip data is passed along with the pivot and bitmap, as
                        // computed before the drag starts.
                        ClipData clipData = cell.beforeDragDropStarted(pivotX, pivotY, shadowBitmap);
                        GridLayout.GridDragDropManager dragDropManager = (GridLayout.GridDragDropManager) layout.getDragDropManager();
                        boolean result = dragDropManager.startDrag(cell, pivotX, pivotY, shadowBitmap, clipData);
                        // The cell is told that the drag started only after the platform drag
                        // began.
                        if(result)
                        {
                            cell.dispatchDragDropStarted();
                        }
                        return result;
                    }
                }
            }
            // When no drag started, or the grid is gone, the long click still counts as handled.
            return true;
        }

        /**
         * Returns false without a custom listener, so the touch event goes on to the cell's normal
         * handling.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            GridLayout layout = getLayout();
            if(layout != null)
            {
                if(layout.customFeedbackListener != null)
                {
                    return layout.customFeedbackListener.onTouch(view, motionEvent);
                }
            }
            return false;
        }

        /**
         * Drops the reference to the grid so later events find no layout.
         */
        @Override
        public void dispose()
        {
            if(this.layoutRef != null)
            {
                this.layoutRef.clear();
                this.layoutRef = null;
            }
            super.dispose();
        }
    }
    //endregion

    public final static class CellViewImpl extends CellView implements IDropTarget, IDragSource
    {
        /**
         * Side of the square that a touch may move within before the long press is cancelled:
         * 17.5dp, which is 35px at density 2.
         */
        private final int dragSize;
        private final RectF touchArea;
        private final float halfSize;
        /**
         * lastDownTime and lastUpTime let the long-press runnable check that the finger is still
         * down: a down later than the last up means no up came after it.
         */
        private long lastUpTime;
        private PointF touchPoint  = new PointF();
        private long   lastDownTime;
        /**
         * Set once a touch leaves touchArea or uses more than one pointer, and cleared only by the
         * next ACTION_DOWN.
         */
        private boolean movedOutside;
        private       DisplayMetrics displayMetrics  = null;
        private       Bitmap         shadowBitmap    = null;
        /**
         * Weakly bound long-press task that dispatchTouchEvent posts 1500 ms after each down.
         */
        private WeakRunnable<CellViewImpl> longPressRunnable;
        Handler                    handler;

        public CellViewImpl(Context context)
        {
            this(context, null);
        }

        public CellViewImpl(Context context, @Nullable AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        /**
         * dragSize has to be computed before initCell, and touchArea is sized from it; saving
         * state is turned off as for the grid.
         */
        public CellViewImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr);
            dragSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.5f, context.getResources().getDisplayMetrics());
            halfSize = dragSize / 2f;
            initCell(context);
            touchArea = new RectF(0,0,dragSize,dragSize);
            setSaveFromParentEnabled(false);
            setSaveEnabled(false);
        }

        @UiThread
        @Nullable
        public Grid getParentGrid()
        {
            return ViewUtil.GetParentViewInheriting(Grid.class, this);
        }

        /**
         * Removes this cell's pending callbacks and disposes the long-press runnable when the
         * collector finalizes the cell.
         */
        @Override
        protected void finalize() throws Throwable
        {
            if(handler != null)
            {
                Handler oldHandler = this.handler;
                this.handler = null;
                oldHandler.removeCallbacks(this.longPressRunnable);
                oldHandler.removeCallbacksAndMessages(null);
            }
            if(longPressRunnable != null)
            {
                longPressRunnable.dispose();
                longPressRunnable = null;
            }
            handler = null;
            super.finalize();
        }

        /**
         * After the base clear, the cell goes back to the NONE look with its border hidden.
         */
        @Override
        public void clear()
        {
            super.clear();
            applyCellState(this, CellState.NONE);
        }

        /**
         * Returns the index of this cell view in a grid or -1 if not attached
         * or grid has gone.
         * @return the index of this cell view in a grid or -1 if not attached
         * or grid has gone.
         */
        private int getCellIndex()
        {
            ViewParent parent = getParent();
            if(parent != null && getParent() instanceof GridRowImpl)
            {
                GridRowImpl gridRow = (GridRowImpl) getParent();
                final int gridRowIndex = gridRow.getIndex();
                if(gridRowIndex != -1 && gridRow.getParent() instanceof GridLayout)
                {
                    final GridLayout grid = (GridLayout) gridRow.getParent();
                    if(grid != null)
                    {
                        // Row-major index: column 2 in row 1 of a 4-column grid gives 2 + 1 * 4 =
                        // 6.
                        return getColumn() + gridRow.getIndex() * grid.numColumns;
                    }
                }
            }
            return -1;
        }

        @NonNull
        private PointF getTouchPoint()
        {
            return touchPoint;
        }

        private boolean isEmpty()
        {
            return getChildCount() == 0;
        }

        /**
         * Sets up the long-press runnable and the handler that posts it, and the cell's initial
         * look.
         */
        private void initCell(@NonNull Context context)
        {
            longPressRunnable = new WeakRunnable<CellViewImpl>(this)
            {
                @Override
                public void run(@NonNull final CellViewImpl cell)
                {
                    // Fires the long click only if no up or cancel came after the last down, the
                    // cell is still attached and the touch has not moved out; a drag is then
                    // started through the grid's feedback listener.
                    if(cell.lastDownTime > cell.lastUpTime
                            && cell.isAttached()
                            && !cell.movedOutside)
                    {
                        GridLayout gridLayout = ViewUtil.GetParentViewOfType(GridLayout.class, cell);
                        if(gridLayout != null)
                        {
                            DragDropManager mngr = gridLayout.getDragDropManager();
                            if(mngr != null)
                            {
                                View.OnLongClickListener listener = mngr.getFeedbackListener();
                                if(listener != null)
                                {
                                    listener.onLongClick(cell);
                                }
                            }
                        }
                    }
                }
            };
            this.handler = new Handler();
            // Starts the down time 5000 ms in the past.
            lastDownTime = System.currentTimeMillis() - 5000;
            setLongClickable(true);
            setOrientation(VERTICAL);
            setBackgroundColor(0xFFFAFAFA);
            setBorderColor(0xFFFFFFFF);
            setAlpha(1f);
        }

        /**
         * Keeps the bitmap in shadowBitmap so it can be recycled after the drop; with no callback
         * it returns null and keeps the previous field value.
         */
        @Nullable
        private Bitmap createShadowBitmap()
        {
            if(onCreateShadowCallback != null)
            {
                shadowBitmap = onCreateShadowCallback.onCreateShadowBitmap(getWidth(), getHeight());
                return shadowBitmap;
            }
            return null;
        }

        /**
         * Only a cell with content can be dragged.
         */
        @Override
        public boolean allowDrag()
        {
            return !isEmpty();
        }

        /**
         * A cell refuses only itself as a drop target, so hovering over the source does not mark
         * it.
         */
        @Override
        public boolean allowDrop(IDragSource other)
        {
            return other != this;
        }

        /**
         * Entering another cell shows the alert border; leaving it restores the default border.
         */
        @Override
        public void onDragEnter(IDragSource source)
        {
            if(allowDrop(source))
            {
                applyCellState(this, CellState.ALERT);
            }
        }

        @Override
        public void onDragExit(IDragSource source)
        {
            if(!allowDrop(source))
            {
                return;
            }

            applyCellState(this, CellState.DEFAULT);
        }

        /**
         * Recycles the source's shadow bitmap, then swaps contents. Trace with this cell holding X
         * and the source holding Y: detachChild takes X out of this cell, the source's
         * replaceChild(X) removes Y, inserts X and returns Y, and replaceChild(Y) puts Y into this
         * now empty cell. If this cell was empty, the source ends up empty and this cell gets Y.
         */
        @Override
        public void onDrop(IDragSource source)
        {
            dispatchBeforeDrop();
            if(source instanceof CellViewImpl)
            {
                CellViewImpl sourceCell = (CellViewImpl) source;
                if(sourceCell.shadowBitmap != null)
                {
                    Bitmap b = sourceCell.shadowBitmap;
                    sourceCell.shadowBitmap = null;
                    b.recycle();
                }
                // swap the contents of both cells
                replaceChild(sourceCell.replaceChild(detachChild()));
                applyCellState(this, CellState.DEFAULT);
            }
        }

        @Override
        public View dragDropView()
        {
            return getView();
        }

        /**
         * Dims the source cell to alpha 0.34 while it is being dragged.
         */
        @Override
        public void onDragStarted()
        {
            setAlpha(.34f);
            invalidate();
        }

        /**
         * Recycles this source's shadow bitmap if it is still held, then restores full alpha on
         * the target view, if any, and on this cell.
         */
        @Override
        public void onDropCompleted(IDropTarget target, boolean dropAccepted)
        {
            if(shadowBitmap != null)
            {
                shadowBitmap.recycle();
                shadowBitmap = null;
            }
            if(target != null && target instanceof View)
            {
                (((View) target)).setAlpha(1f);
            }
            setAlpha(1f);
            this.invalidate();// trigger redraw
        }

        /**
         * Records every touch position for the drag pivot and drives the long press before normal
         * dispatch; the event is always passed on to the superclass.
         */
        @Override
        public boolean dispatchTouchEvent(@NonNull MotionEvent event)
        {
            int action = event.getAction();
            touchPoint.set(event.getX(), event.getY());
            switch(action){
                case MotionEvent.ACTION_DOWN: {
                    movedOutside = false;
                    if(handler != null)
                    {
                        // Centers the slop square on the down point: with a 35px square, a down at
                        // (100, 50) gives a square from (82.5, 32.5) to (117.5, 67.5).
                        touchArea.offsetTo(event.getX() - halfSize, event.getY() - halfSize);
                        handler.removeCallbacks(longPressRunnable);
                        lastDownTime = System.currentTimeMillis();
                        // Any earlier pending long press is removed first, so only the latest down
                        // can trigger one 1500 ms later.
                        handler.postDelayed(longPressRunnable, 1500L);
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                // A cancel counts as an up, so a pending long press does nothing when it runs.
                case MotionEvent.ACTION_UP: {
                    lastUpTime = System.currentTimeMillis();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if(!movedOutside)
                    {
                        // the touch counts as moved once it leaves the touch area
                        // around the down position or more than one pointer is used
                        final boolean tmpMovedOutside =
                                !touchArea.contains(event.getX(), event.getY())
                                || event.getPointerCount() > 1;

                        if(tmpMovedOutside)
                            movedOutside = tmpMovedOutside;
                    }
                    break;
                }
            }
            return super.dispatchTouchEvent(event);
        }

        /**
         * Puts newChild in place of the current content and returns the old content, or null if
         * the cell was empty. A new child keeps its own params, or gets MATCH_PARENT in both
         * directions.
         */
        @UiThread
        @Nullable
        private View replaceChild(@Nullable View newChild)
        {
            final View preview;
            // When content is replaced the cell shows DEFAULT. When the old content is removed and
            // newChild is null, the cell is left empty without a state change.
            if(!isEmpty())
            {
                preview = getChildAt(0);
                removeViewAt(0);
                if(newChild != null)
                {
                    applyCellState(this, CellState.DEFAULT);
                    final ViewGroup.LayoutParams params = newChild.getLayoutParams();
                    if(params != null)
                    {
                        addView(newChild, params);
                    }
                    else
                    {
                        addView(newChild, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            }
            else
            {
                preview = null;
                if(newChild != null)
                {
                    // fill the empty grid cell with new content
                    final ViewGroup.LayoutParams params = newChild.getLayoutParams();
                    if(params != null)
                    {
                        addView(newChild, params);
                    }
                    else
                    {
                        addView(newChild, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
                else
                {
                    // An empty cell that gets no new content goes back to the NONE look.
                    applyCellState(this, CellState.NONE);
                }
            }
            return preview;
        }

        /**
         * Removes and returns the first child without changing the cell's visual state; an empty
         * cell gives null.
         */
        @Nullable
        private View detachChild()
        {
            View v = null;
            if(getChildCount() > 0)
            {
                v = getChildAt(0);
                removeView(v);
            }
            return v;
        }

        /**
         * Cells supply no clip data of their own.
         */
        @Override
        public ClipData getClipDataForDragDrop()
        {
            return null;
        }
    }

    /**
     * Row type that createRow builds and that getCellIndex looks for; its constructors all end in
     * the base class's init.
     */
    public static final class GridRowImpl extends GridRow
    {
        public GridRowImpl(Context context)
        {
            this(context, null);
        }

        public GridRowImpl(Context context, @Nullable AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public GridRowImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr);
            init(context);
        }
    }

    /**
     * Posted by notifyCellsMoved and holds the grid only weakly; run receives the grid as a
     * non-null argument.
     */
    public static class CellPositionChangedRunnable extends SelfDisposingWeakRunnable<GridLayout>
    {
        private final int fromIndex;
        private final int toIndex;

        public CellPositionChangedRunnable(final GridLayout job, final int fromIndex, final int toIndex)
        {
            super(job);
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        /**
         * The position listener is called before both cells get notifyPositionChanged, and both
         * indexes are looked up in the grid's cell array when the runnable runs.
         */
        @Override
        public void run(@NonNull final GridLayout job)
        {
            if(job.cellPositionsListener != null)
            {
                job.cellPositionsListener.onCellsSwapped(job, fromIndex, toIndex);
            }
            CellView fromCell = job.getCellViewAt(fromIndex);
            if(fromCell != null)
            {
                fromCell.notifyPositionChanged();
            }
            CellView toCell = job.getCellViewAt(toIndex);
            if(toCell != null)
            {
                toCell.notifyPositionChanged();
            }
        }
    }
}
