/*
 * Lets the user mark cells of a rows-by-columns grid (22 by 18 by default) as on or off by
 * dragging, and draws the grid, the marked cells and the pending selection. The cells live in a
 * byte array owned by the view. setRegion copies data into it, and each finished drag writes the
 * selected rectangle and hands that same array to the data-changed listener. CursorTouchListener
 * turns touch points into cell indices using the size stored by onSizeChanged, and onDraw reads
 * its drag state to paint the selection. setColumns and setRows rebuild the paints and allocate a
 * fresh all-zero array, so cell data has to be set again after a resize.
 */
package de.quadato.dahua.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;

@Keep
public class MotionView extends View {

    /**
     * Receives the view's own cell array, not a copy, after a drag has been applied to it.
     */
    public interface OnDataChangedListener {
        void onDataChanged(byte[][] regionArray);
    }

    public interface OnSizeChangedListener {
        void onsizeChanged(int width, int height);
    }

    /**
     * Tracks one drag gesture in cell coordinates: the cell under the first touch fixes the start
     * corner, and the latest clamped position fixes the end corner. The mode comes from the start
     * cell, so a drag that begins on a marked cell clears the whole rectangle and one that begins
     * on an empty cell fills it.
     */
    public class CursorTouchListener implements OnTouchListener {
        public int startColumn;
        public int startRow;
        public int endColumn;
        public int endRow;

        // 0 = no drag, 1 = clearing cells, 2 = setting cells
        public int dragMode;

        /**
         * Returns the selection as inclusive cell indices, not pixels, with the smaller corner as
         * left/top; e.g. start (5,3) and end (2,7) give left 2, top 3, right 5, bottom 7. Null
         * outside a drag tells onDraw to skip the cursor.
         */
        public Rect getCursorRect() {
            if (this.dragMode == 0)
                return null;

            return new Rect(
                    Math.min(this.startColumn, this.endColumn),
                    Math.min(this.startRow, this.endRow),
                    Math.max(this.startColumn, this.endColumn),
                    Math.max(this.startRow, this.endRow)
            );
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Cells are stretched to fill the view here, the same layout drawRegion uses; e.g. a
            // 440 px wide view with 22 columns gives 20 px columns, so x = 95 falls in column 4.
            float columnWidth = MotionView.getViewWidth(MotionView.this) / (float) MotionView.getNumColumns(MotionView.this);
            float rowHeight = MotionView.getViewHeight(MotionView.this) / (float) MotionView.getNumRows(MotionView.this);

            int x, y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A second down event during a drag is ignored so the current start corner is
                    // kept.
                    if (dragMode != 0)
                        return true;

                    // Calculate current position
                    x = (int) (event.getX() / columnWidth);
                    y = (int) (event.getY() / rowHeight);

                    // Reset drag
                    startRow = y;
                    startColumn = x;
                    endRow = y;
                    endColumn = x;

                    // A missing array or a start outside the grid leaves no drag, so the following
                    // move and up events do nothing and no cell is written.
                    if (MotionView.getRegionArray(MotionView.this) == null || startColumn < 0 || startRow < 0 || startColumn >= getNumColumns(MotionView.this) || startRow >= getNumRows(MotionView.this))
                        dragMode = 0;
                    else
                        dragMode = (MotionView.getRegionArray(MotionView.this)[startRow][startColumn] != 0) ? 1 : 2;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragMode == 0)
                        return true;

                    // Calculate current position
                    endColumn = Math.max((int) (event.getX() / columnWidth), 0);
                    endRow = Math.max((int) (event.getY() / rowHeight), 0);

                    // Limit to view/array size
                    endColumn = Math.min(endColumn, MotionView.getNumColumns(MotionView.this) - 1);
                    endRow = Math.min(endRow, MotionView.getNumRows(MotionView.this) - 1);

                    // Invalidate to show new cursor
                    MotionView.this.postInvalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    if (dragMode == 0)
                        return true;

                    // Calculate current position
                    endColumn = Math.max((int) (event.getX() / columnWidth), 0);
                    endRow = Math.max((int) (event.getY() / rowHeight), 0);

                    // Limit to view/array size
                    endColumn = Math.min(endColumn, MotionView.getNumColumns(MotionView.this) - 1);
                    endRow = Math.min(endRow, MotionView.getNumRows(MotionView.this) - 1);

                    // Set all cells in the selection to the fill value
                    int tempColumn;
                    int tempRow;
                    // Both corners are inclusive, so a tap without movement still writes the
                    // single start cell; the clamping above keeps every index inside the array the
                    // loop writes to.
                    int minColumn = Math.min(startColumn, endColumn);
                    int minRow = Math.min(startRow, endRow);
                    int maxColumn = Math.max(startColumn, endColumn);
                    int maxRow = Math.max(startRow, endRow);

                    // Mode 2 (drag started on an empty cell) writes 1, mode 1 writes 0.
                    byte fillValue = (byte) ((dragMode == 2) ? 1 : 0);
                    for (tempRow = minRow; tempRow <= maxRow; tempRow++)
                        for (tempColumn = minColumn; tempColumn <= maxColumn; tempColumn++)
                            MotionView.getRegionArray(MotionView.this)[tempRow][tempColumn] = fillValue;

                    // End moving, fire changehandler
                    dragMode = 0;
                    // The drag is ended before the listener runs, so getCursorRect already returns
                    // null if the listener causes a redraw.
                    if (MotionView.getOnDataChangedListener(MotionView.this) != null)
                        MotionView.getOnDataChangedListener(MotionView.this).onDataChanged(MotionView.getRegionArray(MotionView.this));

                    // Invalidate to show changed data
                    MotionView.this.postInvalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel drops the selection without touching any cell and without notifying
                    // the listener.
                    dragMode = 0;
                    MotionView.this.postInvalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Grid size in cells; the array is indexed [row][column] and has to match these counts.
     */
    private int numColumns = 22;
    private int numRows = 18;

    /**
     * Background fill drawn by drawGrid, where zero skips the fill; the fore color is the
     * translucent fill for marked cells.
     */
    private int backColor = 0xCCFFFFFF;
    private int foreColor = 0x7FFF0000;

    private Paint pGrid;
    private Paint pBack;
    private Paint pRegion;
    private Paint pCursor;

    /**
     * Last size from onSizeChanged, zero until layout; both drawing and the touch mapping divide
     * by it.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Cell states, zero meaning unmarked; null when setRegion got an array of the wrong shape,
     * which stops cells from being drawn or edited.
     */
    private byte[][] region;

    private Rect drawRegion;

    private OnDataChangedListener onDataChangedListener;
    private OnSizeChangedListener onSizeChangedListener;

    /**
     * Registered on the view in init; onDraw also reads its state to paint the selection.
     */
    private CursorTouchListener onTouchListener = new CursorTouchListener();

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(numColumns, numRows);
    }

    public MotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotionView(Context context) {
        this(context, null);
    }

    // Accessors used by CursorTouchListener
    public static int getNumColumns(MotionView view) {
        return view.numColumns;
    }

    public static int getNumRows(MotionView view) {
        return view.numRows;
    }

    public static OnDataChangedListener getOnDataChangedListener(MotionView view) {
        return view.onDataChangedListener;
    }

    /**
     * Returns the live array, so writes through it change what the view draws.
     */
    public static byte[][] getRegionArray(MotionView view) {
        return view.region;
    }

    public static int getViewHeight(MotionView view) {
        return view.viewHeight;
    }

    public static int getViewWidth(MotionView view) {
        return view.viewWidth;
    }

    /**
     * Lays out square cells using the smaller of the two per-cell sizes and centers the grid; e.g.
     * 440 by 180 px with 22 by 18 cells gives 10 px cells, a 220 px horizontal gap split 110 px on
     * each side, and no vertical gap.
     */
    private void drawCursor(Canvas canvas, Rect drawRegion) {
        float stepX = Math.min(this.viewWidth / (float) this.numColumns, this.viewHeight / (float) this.numRows);
        float stepY = stepX;

        float emptyX = this.viewWidth - this.numColumns * stepX;
        float emptyY = this.viewHeight - this.numRows * stepY;

        float startX = emptyX / 2;
        float startY = emptyY / 2;

        float sx, sy, ex, ey;
        // Loops are inclusive because the cursor rectangle holds cell indices, not an exclusive
        // pixel bound.
        for (int row = drawRegion.top; row <= drawRegion.bottom; row++)
            for (int column = drawRegion.left; column <= drawRegion.right; column++) {
                sx = startX + column * stepX;
                sy = startY + row * stepY;
                ex = startX + (column + 1) * stepX;
                ey = startY + (row + 1) * stepY;

                canvas.drawRect(new RectF(sx, sy, ex, ey), pCursor);
            }
    }

    /**
     * Paints the background and grid lines stretched over the full view; nothing is drawn before
     * the size is known.
     */
    private void drawGrid(Canvas canvas) {
        if ((this.viewWidth <= 0) || (this.viewHeight <= 0))
            return;

        float stepX = this.viewWidth / (float) this.numColumns;
        float stepY = this.viewHeight / (float) this.numRows;

        float beginX = 0;
        float beginY = 0;
        float endX = this.viewWidth;
        float endY = this.viewHeight;

        int row, column;

        float px, py;

        if (backColor != 0) {
            pBack.setColor(backColor);
            canvas.drawRect(0.0f, 0.0f, endX, endY, pBack);
        }

        // Counters run up to and including the counts so the lines on the right and bottom edges
        // are drawn too.
        for (column = 0; column <= this.numColumns; column++) {
            for (row = 0; row <= this.numRows; row++) {
                py = beginY + row * stepY;
                canvas.drawLine(beginX, py, endX, py, pGrid);
            }
            px = beginX + column * stepX;
            canvas.drawLine(px, beginY, px, endY, pGrid);
        }
    }

    /**
     * Fills every nonzero cell with the fore color, using the same stretched cell size as the
     * touch mapping.
     */
    private void drawRegion(Canvas canvas) {
        if (this.region == null)
            return;

        final float stepX = this.viewWidth / (float) this.numColumns;
        final float stepY = this.viewHeight / (float) this.numRows;

        float sx, sy, ex, ey;

        // The color is applied on every draw, so a value from setForeColor shows on the next
        // repaint.
        pRegion.setColor(foreColor);

        for (int row = 0; row < numRows; row++)
            for (int column = 0; column < numColumns; column++)
                if (region[row][column] != 0) {
                    sx = column * stepX;
                    sy = row * stepY;
                    ex = (column + 1) * stepX;
                    ey = (row + 1) * stepY;
                    canvas.drawRect(new RectF(sx, sy, ex, ey), pRegion);
                }

    }

    /**
     * Rebuilds the paints, replaces the cell array with a zeroed one of the given size and
     * registers the touch listener. Called from the constructors and the grid-size setters, so any
     * earlier cell data is lost.
     */
    private void init(int columns, int rows) {
        pGrid = new Paint();
        pGrid.setAntiAlias(true);
        pGrid.setAlpha(255);
        pGrid.setStrokeWidth(1.0f);
        pGrid.setColor(0xFF444444);

        pBack = new Paint(); // The painter for backcolor.

        pRegion = new Paint();
        pRegion.setColor(foreColor);

        pCursor = new Paint();
        pCursor.setColor(0x1F000000);

        // Passing the new array through setRegion runs the shape check against numRows and
        // numColumns, which the setters update before calling init.
        region = new byte[rows][columns];
        setRegion(region);

        this.setOnTouchListener(onTouchListener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order sets the layering: background and grid first, marked cells over them, the drag
        // selection on top.
        drawGrid(canvas);
        drawRegion(canvas);

        Rect cursorRect = this.onTouchListener.getCursorRect();
        if (cursorRect != null) drawCursor(canvas, cursorRect);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;

        this.postInvalidate();
    }

    /**
     * Keeps the color for drawGrid to paint and gives the base view a transparent background, so
     * the color is drawn once, under the grid lines.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backColor = color;
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Copies row by row into the view's own array, so later changes to the caller's array do not
     * show; e.g. with the default size an 18 by 22 array is accepted, while a 22 by 18 one sets
     * the region to null.
     */
    public void setRegion(byte[][] region) {
        if (region == null || region.length != this.numRows || region[0].length != this.numColumns) {
            this.region = null;
        } else {
            // After a rejected array the field is null, so a fresh one is allocated before
            // copying.
            if (this.region == null)
                this.region = new byte[this.numRows][this.numColumns];
            for (int row = 0; row < this.numRows; row++)
                System.arraycopy(region[row], 0, this.region[row], 0, this.numColumns);
        }
        this.postInvalidate();
    }

    /**
     * Non-positive counts are ignored; any accepted count discards the current cells.
     */
    public void setColumns(int columns) {
        if (columns > 0) {
            this.numColumns = columns;
            init(this.numColumns, this.numRows);
        }
    }

    public int getColumnCount() {
        return this.numColumns;
    }

    @Override
    public int getDrawingCacheBackgroundColor() {
        return this.backColor;
    }

    public int getForeColor() {
        return this.foreColor;
    }

    public byte[][] getRegion() {
        return this.region;
    }

    public int getRows() {
        return this.numRows;
    }

    /**
     * Keeps the RGB part and forces alpha 0x60 so marked cells stay see-through; e.g. 0xFF00FF00
     * becomes 0x6000FF00.
     */
    public void setForeColor(int color) {
        this.foreColor = (color & 0xFFFFFF) | 0x60000000;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    /**
     * Like setColumns, a new row count resets all cells to zero.
     */
    public void setRows(int rows) {
        if (rows > 0) {
            int columns = this.numColumns;
            this.numRows = rows;
            init(columns, this.numRows);
        }
    }
}
