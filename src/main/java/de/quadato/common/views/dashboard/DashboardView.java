package de.quadato.common.views.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.R;
import de.quadato.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DashboardView arranges its child views in a grid. Children can be rearranged
 * by dragging them at their grip and resized via handles at their edges.
 * <p/>
 * <p>A view is placed in the grid according to its grid column and row
 * coordinates. These coordinates represent the first grid cell the view
 * occupies. The column and row span represent the amount of grid cells this
 * view will fill in each direction, starting with the grid position.</p>
 */
public class DashboardView extends ViewGroup {
	/**
	 * Use in {@link #getResizeOverlayRect} to specify the left handle.
	 */
	public static final int LEFT = 0;

	/**
	 * Use in {@link #getResizeOverlayRect} to specify the top handle.
	 */
	public static final int TOP = 1;

	/**
	 * Use in {@link #getResizeOverlayRect} to specify the right edge handle.
	 */
	public static final int RIGHT = 2;

	/**
	 * Use in {@link #getResizeOverlayRect} to specify the bottom edge handle.
	 */
	public static final int BOTTOM = 3;

	/**
	 * Use in {@link #getResizeOverlayRect} to specify the top-left edge handle.
	 */
	public static final int TOPLEFT = 4;

	/**
	 * Use in {@link #getResizeOverlayRect} to specify the bottom-right edge
	 * handle.
	 */
	public static final int BOTTOMRIGHT = 5;

	public static final String LOG_TAG = DashboardView.class.getSimpleName();

	/**
	 * Orders the children without a position before pass 2 of packChildren places them.
	 */
	public static final DashboardChildComparator childComparator = new DashboardChildComparator();

	/**
	 * This is at least 1 when read from XML. The grid space, column width and clamping all depend
	 * on it.
	 */
	public int columnCount = 1;

	/**
	 * Row count determined by the last packing of the children.
	 */
	public int rowCount = 0;

	/** Width of a single column in pixels. */
	public int columnWidth;

	/** Height of a single row in pixels. */
	public int rowHeight;

	/**
	 * Set to true to allow rearranging items by dragging via touch.
	 */
	public boolean rearrangeEnabled = false;

	/**
	 * Set to true to allow resizing views (only effective while rearranging is
	 * enabled).
	 */
	public boolean resizeEnabled = false;

	/**
	 * Maximum span a view can be resized to.
	 */
	public int maxSpan = 0;

	public float strokeWidth = 2;

	/**
	 * Half the stroke width, kept in step by setStrokeWidth.
	 */
	public float indicatorInset = 1f;

	/**
	 * Ratio of the row height to the column width.
	 */
	public float tileAspect = 1;

	public boolean keepPacked = false;

	/**
	 * Set to force a full layout pass instead of reusing the cached child
	 * bounds.
	 */
	public boolean layoutForced = false;

	public boolean validDrop = false;

	/**
	 * True when the children must be remeasured for the current cell size. measureTiles and
	 * measureChildren clear it.
	 */
	public boolean positionsDirty = true;

	/**
	 * One {left, top, right, bottom} entry per child index. onLayout reuses them when nothing
	 * forced a rebuild.
	 */
	public int[][] cachedChildLayouts = null;

	public int validTargetColor = Color.BLACK;

	public int invalidTargetColor = Color.RED;

	/**
	 * The children in child order as of the last measureTiles. Projections and findChildAt index
	 * into this list.
	 */
	public final List<View> childViews = new ArrayList<View>();

	/**
	 * Lets measureTiles skip measuring a child whose parameters did not change.
	 */
	public final Map<View, MeasureParameters> measureCache = new HashMap<View, MeasureParameters>();

	/**
	 * The height from the last layout. Null makes onMeasure run the full measureTiles pass.
	 */
	public Integer fixedHeight = null;

	/**
	 * The row count of the drag preview, null outside a preview. getRowCount prefers it.
	 */
	public Integer previewRowCount = null;

	/**
	 * Non-null while a drag runs. startDrag sets it, and finishDrag and cancelDrag clear it.
	 */
	public View draggedView = null;

	public int lastOrientation;

	public Drawable collapseDrawable;

	/**
	 * Current position of the dragged view's grid square.
	 */
	public Point dragGridPosition;

	/**
	 * Top-left of the dragged view at the start of the drag, in pixels.
	 */
	public Point dragViewPosition;

	public DragEventCallback dragCallback;

	public CustomPositionValidationCallback customValidationCallback;

	public Drawable expandDrawable, expandHorizontalDrawable,
			expandVerticalDrawable;

	/**
	 * Offset of the touch point within the dragged view.
	 */
	public PointF dragTouchOffset;

	public PointF touchDownPoint;

	public PointF touchCurrentPoint;

	public DashboardSpace space;

	/**
	 * Preview state for the grid positions.
	 */
	public Space previewSpace;

	/**
	 * Bounds of the drop-target indicator.
	 */
	public Rect draggedBounds;

	public Paint validTargetPaint;

	public Paint invalidTargetPaint;

	public DragMoveCallback dragMoveCallback;

	/**
	 * Reusable bounds of the resize handles, indexed by the edge constants.
	 */
	public Rect[] resizeOverlayRects;

	public Paint overlayPaint;

	public Drawable gripDrawable, collapseHorizontalDrawable,
			collapseVerticalDrawable;

	/**
	 * Creates a DashboardView with a column count of 1.
	 */
	public DashboardView(Context context) {
		this(context, null);
	}

	public DashboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// loadAttributes sets the colors while the paints are still null, so only the fields
		// change. initPaints then creates the paints from those fields.
		this.loadAttributes(context, attrs, defStyle);
		this.initPaints();
	}

	/**
	 * @see android.view.ViewGroup#addView(android.view.View, int,
	 * android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addView(View child, @IntRange(from = 0) int index,
			ViewGroup.LayoutParams params) {
		if (child == null) {
			throw new IllegalArgumentException("child is null");
		}
		// Space is reserved before the view is added, so a conflicting position is already dropped
		// when the view arrives.
		this.reserveChildSpace(params);
		super.addView(child, index, params);
	}

	@Override
	public boolean addViewInLayout(View child, @IntRange(from = 0) int index,
			ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		this.reserveChildSpace(params);
		return super.addViewInLayout(child, index, params,
				preventRequestLayout);
	}

	/**
	 * Pack the children, starting with the position-specified ones, then the
	 * un-positioned in inline order. This algorithm will try to find the
	 * earliest space it can fit a child in, starting at the upper/left corner.
	 *
	 * @return the number of occupied rows plus one
	 **/
	public final int packChildren() {
		// A new space is built on every pass. All reservations, including those made by
		// reserveChildSpace, are therefore rebuilt from the children's layout parameters.
		this.space = new DashboardSpace(this.columnCount);
		final List<View> childrenNeedingPlacement = new ArrayList<View>();
		// Pass 1: Place all views we know the position of. Collect the
		// ones we don't.
		for (int i = 0; i < this.getChildCount(); ++i) {
			final View child = this.getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A stored position that collides with an already placed child is dropped, so that
			// child is placed automatically in pass 2.
			if (LayoutParams.getPosition(lp) != null && !this.space.canPlace(child)) {
				LayoutParams.setPosition(lp, null);
			}
			if (LayoutParams.getPosition(lp) == null) {
				childrenNeedingPlacement.add(child);
			}
			else {
				this.space.addChild(child);
			}
		}
		// Pass 2: Find free spaces in inline order for any remaining
		// views.
		Collections.sort(childrenNeedingPlacement, childComparator);
		for (int i = 0; i < childrenNeedingPlacement.size(); ++i) {
			this.placeChild(childrenNeedingPlacement.get(i));
		}
		return this.space.size() + 1;
	}

	public final boolean startDrag(MotionEvent ev) {
		// Without a touch offset, the grid point is (-1, -1) unless the touch hits a child's grip.
		// findChildAt then returns null, so no drag starts outside a grip.
		this.toGridPoint(ev, this.dragGridPosition);
		this.draggedView = this.findChildAt(this.dragGridPosition);
		if (this.draggedView != null) {
			this.dragViewPosition.set(this.draggedView.getLeft(),
					this.draggedView.getTop());
			this.draggedBounds.set(this.draggedView.getLeft(),
					this.draggedView.getTop(), this.draggedView.getRight(),
					this.draggedView.getBottom());
			// Record the view's offset to allow for continuous drag-positions.
			this.dragTouchOffset.set(ev.getX() - this.draggedBounds.left,
					ev.getY() - this.draggedBounds.top);
			this.touchDownPoint.set(ev.getX(), ev.getY());
			this.touchCurrentPoint.set(ev.getX(), ev.getY());
			this.dispatchBeginDrag(this.draggedView);
			// Validity is evaluated once at the start, so the indicator has the right color before
			// the first move.
			this.validDrop = this.dispatchIsValidDropTarget(this.draggedView,
					this.dragGridPosition);
			return true;
		}
		else {
			this.draggedBounds.setEmpty();
			this.postInvalidate();
			return false;
		}
	}

	public final int measureTiles(int width) {
		final int innerWidth = width - this.getPaddingLeft()
				- this.getPaddingRight();
		final float columnWidth = (float) innerWidth / (float) this.columnCount;
		final float rowHeight = this.tileAspect * columnWidth;
		this.childViews.clear();
		for (int i = 0; i < this.getChildCount(); ++i) {
			final View child = this.getChildAt(i);
			this.childViews.add(i, child);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A view that would extend past the last column loses its position and is placed again
			// by packChildren.
			if (lp.getPosX() + lp.getColSpan() > this.columnCount) {
				LayoutParams.setPosition(lp, null);
			}
			// measure with columnwidth spans
			final int childWidth = MeasureSpec
					.makeMeasureSpec(Math.round(LayoutParams.getSpan(lp).x
							* columnWidth), MeasureSpec.EXACTLY);
			final int childHeight = MeasureSpec.makeMeasureSpec(
					Math.round(LayoutParams.getSpan(lp).y * rowHeight),
					MeasureSpec.EXACTLY);
			// The child is measured again only when its cached parameters no longer match.
			final MeasureParameters mp = this.measureCache.get(child);
			if (mp == null || !mp.matches(child, childWidth, childHeight)) {
				child.measure(childWidth, childHeight);
				this.measureCache.put(child, new MeasureParameters(child,
						childWidth, childHeight));
			}
		}
		// Layout the children.
		this.rowCount = this.packChildren();
		this.positionsDirty = false;
		return Math.round(rowHeight * this.rowCount);
	}

	public void dispatchBeginDrag(View view) {
		if (this.dragCallback != null) {
			this.dragCallback.onBeginDrag(this, view);
		}
	}

	public void dispatchDragMove(View view, Point gridPosition) {
		if (this.dragCallback != null) {
			this.dragCallback.onDragMove(this, view, gridPosition);
		}
	}

	public void dispatchDragMove(int top, int bottom) {
		if (this.dragMoveCallback != null) {
			this.dragMoveCallback.onDragMove(this, top, bottom);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children are drawn first, then the indicator, then the dragged view, so the dragged view
		// is painted on top of everything.
		super.dispatchDraw(canvas);
		if (this.draggedBounds != null) {
			this.drawDropTargetIndicator(canvas, this.draggedBounds,
					this.validDrop);
		}
		// Draw dragged view
		if (this.draggedView != null) {
			canvas.save();
			// For example, a view starting at 300, 200 whose drag moved the finger from 350, 250
			// to 500, 260 is drawn at 450, 210.
			canvas.translate(this.dragViewPosition.x + this.touchCurrentPoint.x
					- this.touchDownPoint.x, this.dragViewPosition.y
					+ this.touchCurrentPoint.y - this.touchDownPoint.y);
			this.draggedView.draw(canvas);
			this.drawGrip(canvas, 0, 0, this.draggedView.getWidth(),
					this.draggedView.getHeight());
			canvas.restore();
		}
	}

	public void dispatchDrop(View view, Point gridPosition) {
		if (this.dragCallback != null) {
			this.dragCallback.onDrop(this, view, gridPosition);
		}
	}

	public void dispatchEndDrag() {
		if (this.dragCallback != null) {
			this.dragCallback.onEndDrag(this);
		}
	}

	public boolean dispatchIsValidDropTarget(View view, Point gridPosition) {
		// A custom callback replaces the built-in rules completely.
		if (this.customValidationCallback != null) {
			return this.customValidationCallback.isValidDropTarget(this, view,
					gridPosition);
		}
		// With keepPacked, the first row is always valid. Below it, a drop is valid only when the
		// preview's cells directly above the view's column range are not all free. Without a
		// preview, a drop is valid only back onto the view's own position.
		if (this.keepPacked) {
			if (gridPosition.y == 0) {
				return true;
			}
			final LayoutParams lp = (LayoutParams) view.getLayoutParams();
			// Handle dropping into a previewed state.
			if (this.previewSpace != null) {
				return !this.previewSpace.getRow(gridPosition.y - 1)
						.isRangeFree(gridPosition.x, lp.getColSpan());
			}
			else {
				return LayoutParams.getPosition(lp).equals(this.dragGridPosition);
			}
		}
		// Without keepPacked, any position is accepted.
		return true;
	}

	/**
	 * Handles all touch events itself while rearranging is enabled.
	 */
	@Override
	@CallSuper
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (this.rearrangeEnabled) {
			// While rearranging, the result is returned without calling super, so children never
			// receive touch events.
			return this.handleRearrangeTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = false;
		// The dragged view is skipped here and drawn by dispatchDraw at the finger position
		// instead.
		if (child != this.draggedView) {
			more = super.drawChild(canvas, child, drawingTime);
		}
		if (this.rearrangeEnabled) {
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			final int top = child.getTop();
			final int left = child.getLeft();
			final int width = child.getWidth();
			final int height = child.getHeight();
			if (child != this.draggedView) {
				this.drawGrip(canvas, left, top, width, height);
				if (this.resizeEnabled) {
					// A per-view maximum of 0 means the view sets no limit of its own, so the
					// dashboard's maxSpan applies. For example, maxSpan 4 and a view maximum of 2
					// give 2.
					final int maxColSpan = LayoutParams
							.getMaxSpan(lp).x == 0
									? this.maxSpan
									: Math.min(this.maxSpan,
											LayoutParams.getMaxSpan(lp).x);
					final int maxRowSpan = LayoutParams
							.getMaxSpan(lp).y == 0
									? this.maxSpan
									: Math.min(this.maxSpan,
											LayoutParams.getMaxSpan(lp).y);
					boolean canExpand;
					boolean canCollapse;
					// These conditions must match the ones in handleResizeTouch. A handle is drawn
					// here exactly where a tap there resizes the view.
					if (LayoutParams.getAspect(lp) > 0) {
						if (LayoutParams.getAspect(lp) == 1) {
							// For example, a 2x2 span at column 1 in a 4-column grid may expand,
							// since 1 + 2 + 1 = 4 still fits.
							canExpand = LayoutParams.getSpan(lp).y < maxRowSpan
									&& LayoutParams
											.getSpan(lp).x < maxColSpan
									&& LayoutParams.getPosition(lp).x
											+ LayoutParams.getSpan(lp).x
											+ 1 <= this.columnCount;
							canCollapse = LayoutParams.getSpan(lp).x > Math.max(1,
									LayoutParams.getMinSpan(lp).x)
									&& LayoutParams.getSpan(lp).y > Math.max(1,
											LayoutParams.getMinSpan(lp).y);
						}
						else if (LayoutParams.getAspect(lp) > 1) {
							// With an aspect above 1, expanding adds that many columns. The column
							// span must therefore stay below maxColSpan minus the aspect, and the
							// view must still end inside the grid.
							canExpand = LayoutParams
									.getSpan(lp).y < maxRowSpan
									&& LayoutParams
											.getSpan(lp).x < maxColSpan
											- LayoutParams.getAspect(lp)
									&& LayoutParams.getPosition(lp).x
											+ LayoutParams.getSpan(lp).x
											+ LayoutParams.getAspect(lp) <= this.columnCount;
							canCollapse = LayoutParams.getSpan(lp).x > Math.max(1,
									LayoutParams
											.getMinSpan(lp).x)
									- LayoutParams.getAspect(lp)
									&& LayoutParams.getSpan(lp).y > Math.max(1,
											LayoutParams
													.getMinSpan(lp).y);
						}
						else /* if (lp.aspect < 1) */
						{
							// With an aspect below 1, expanding adds round(1/aspect) rows, for
							// example 2 rows for 0.5. The row span must therefore stay below
							// maxRowSpan minus that.
							final int targetRows = Math
									.round(1 / LayoutParams.getAspect(lp));
							canExpand = LayoutParams.getSpan(lp).y < maxRowSpan - targetRows
									&& LayoutParams
											.getSpan(lp).x < maxColSpan
									&& LayoutParams.getPosition(lp).x
											+ LayoutParams.getSpan(lp).x + 1 <= this.columnCount;
							canCollapse = LayoutParams.getSpan(lp).x > Math.max(1,
									LayoutParams
											.getMinSpan(lp).x)
									&& LayoutParams.getSpan(lp).y > Math.max(1,
											LayoutParams
													.getMinSpan(lp).y)
											- targetRows;
						}
						if (canExpand) {
							this.getResizeOverlayRect(
									DashboardView.BOTTOMRIGHT, left, top, width,
									height,
									this.resizeOverlayRects[DashboardView.BOTTOMRIGHT]);
							if (this.expandDrawable != null) {
								this.expandDrawable
										.setBounds(this.resizeOverlayRects[DashboardView.BOTTOMRIGHT]);
								this.expandDrawable.draw(canvas);
							}
							else {
								canvas.drawRect(
										this.resizeOverlayRects[DashboardView.BOTTOMRIGHT],
										this.overlayPaint);
							}
						}
						if (canCollapse) {
							this.getResizeOverlayRect(
									DashboardView.TOPLEFT, left, top, width, height,
									this.resizeOverlayRects[DashboardView.TOPLEFT]);
							if (this.collapseDrawable != null) {
								this.collapseDrawable
										.setBounds(this.resizeOverlayRects[DashboardView.TOPLEFT]);
								this.collapseDrawable.draw(canvas);
							}
							else {
								canvas.drawRect(
										this.resizeOverlayRects[DashboardView.TOPLEFT],
										this.overlayPaint);
							}
						}
					}
					else /* if (lp.aspect == 0) */
					{
						// Shrink rectangles
						if (LayoutParams.getSpan(lp).x > Math.max(1,
								LayoutParams.getMinSpan(lp).x)) {
							this.getResizeOverlayRect(DashboardView.LEFT, left,
									top, width, height,
									this.resizeOverlayRects[DashboardView.LEFT]);
							if (this.collapseHorizontalDrawable != null) {
								this.collapseHorizontalDrawable
										.setBounds(this.resizeOverlayRects[DashboardView.LEFT]);
								this.collapseHorizontalDrawable.draw(canvas);
							}
							else {
								canvas.drawRect(
										this.resizeOverlayRects[DashboardView.LEFT],
										this.overlayPaint);
							}
						}
						if (LayoutParams.getSpan(lp).y > Math.max(1,
								LayoutParams.getMinSpan(lp).y)) {
							this.getResizeOverlayRect(DashboardView.TOP, left,
									top, width, height,
									this.resizeOverlayRects[DashboardView.TOP]);
							if (this.collapseVerticalDrawable != null) {
								this.collapseVerticalDrawable
										.setBounds(this.resizeOverlayRects[DashboardView.TOP]);
								this.collapseVerticalDrawable.draw(canvas);
							}
							else {
								canvas.drawRect(
										this.resizeOverlayRects[DashboardView.TOP],
										this.overlayPaint);
							}
						}
						// Expand rectangles
						if (LayoutParams.getSpan(lp).x < maxColSpan
								&& LayoutParams.getPosition(lp).x
										+ LayoutParams.getSpan(lp).x + 1 <= this.columnCount) {
							this.getResizeOverlayRect(DashboardView.RIGHT, left,
									top, width, height,
									this.resizeOverlayRects[DashboardView.RIGHT]);
							if (this.expandHorizontalDrawable != null) {
								this.expandHorizontalDrawable
										.setBounds(this.resizeOverlayRects[DashboardView.RIGHT]);
								this.expandHorizontalDrawable.draw(canvas);
							}
							else {
								canvas.drawRect(
										this.resizeOverlayRects[DashboardView.RIGHT],
										this.overlayPaint);
							}
						}
						if (LayoutParams.getSpan(lp).y < maxRowSpan) {
							this.getResizeOverlayRect(DashboardView.BOTTOM, left,
									top, width, height,
									this.resizeOverlayRects[DashboardView.BOTTOM]);
							if (this.expandVerticalDrawable != null) {
								this.expandVerticalDrawable
										.setBounds(this.resizeOverlayRects[DashboardView.BOTTOM]);
								this.expandVerticalDrawable.draw(canvas);
							}
							else {
								canvas.drawRect(
										this.resizeOverlayRects[DashboardView.BOTTOM],
										this.overlayPaint);
							}
						}
					}
				}
			}
		}
		return more;
	}

	public void drawDropTargetIndicator(@NonNull Canvas canvas,
			@NonNull Rect bounds, boolean validDrop) {
		if (bounds.isEmpty()) {
			return;
		}
		final Paint paint = validDrop
				? this.validTargetPaint
				: this.invalidTargetPaint;
		// The float drawRoundRect overload exists only from API 21. Older versions get square
		// corners.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final int radius = ViewUtil.DpToPx(this.getContext(), 8f);
			// The rect is inset by half the stroke so the whole stroke stays inside the bounds.
			// For example, a 10 px stroke is inset by 5 px.
			canvas.drawRoundRect(bounds.left + this.indicatorInset,
					bounds.top + this.indicatorInset,
					bounds.right - this.indicatorInset,
					bounds.bottom - this.indicatorInset, radius, radius, paint);
		}
		else {
			canvas.drawRect(bounds.left + this.indicatorInset,
					bounds.top + this.indicatorInset,
					bounds.right - this.indicatorInset,
					bounds.bottom - this.indicatorInset, paint);
		}
	}

	public void drawGrip(Canvas canvas, int left, int top, int width,
			int height) {
		// The grip size follows the smaller cell side. For example, 300 by 200 px cells give a
		// grip 50 px wide and 100 px high.
		final float gripWidth = Math.min(this.columnWidth, this.rowHeight) / 4f;
		final float gripHeight = gripWidth * 2;
		if (this.gripDrawable != null) {
			this.gripDrawable.setBounds(
					(int) (left + (width - gripHeight) / 2f),
					(int) (top + (height - gripHeight) / 2f),
					(int) (left + gripWidth + (width - gripWidth - gripWidth) / 2f),
					(int) (top + gripHeight + (height - gripHeight) / 2f));
			this.gripDrawable.draw(canvas);
		}
		else
		{
			// Draw primitive grip (rect)
			canvas.drawRect(left + gripWidth, top + gripWidth,
					left + width - gripWidth, top + height - gripWidth,
					this.overlayPaint);
		}
	}

	/**
	 * Cancel a drag. Forces the original layout back.
	 */
	public final void cancelDrag() {
		// The drag state is cleared before onEndDrag is dispatched, so the callback already sees
		// no dragged view.
		this.draggedView = null;
		this.draggedBounds.setEmpty();
		this.previewRowCount = null;
		this.dispatchEndDrag();
		this.clearDragPreview();
		this.postInvalidate();
	}

	/**
	 * Clears the drag preview layout. This will return all the children back to
	 * their unperturbed layout.
	 */
	public final void clearDragPreview() {
		// Only the views in childViews, as last rebuilt by measureTiles, have their overrides
		// cleared.
		for (final View v : this.childViews) {
			final LayoutParams lp = (LayoutParams) v.getLayoutParams();
			LayoutParams.setOverridePosition(lp, null);
			// Reassigning the layout params makes each child request a new layout.
			v.setLayoutParams(lp);
		}
		this.previewSpace = null;
	}

	@Override
	public void forceLayout() {
		// This makes the next onLayout rebuild cachedChildLayouts instead of reusing them.
		this.layoutForced = true;
		super.forceLayout();
	}

	/**
	 * This method can be called when any layout parameters have been externally
	 * modified and the DashboardView needs to conform to the new requirements.
	 */
	public void forceUpdatePositions() {
		// Reapplying the first child's current span makes moveChild repack every child through a
		// projection. With no children, nothing happens.
		if (this.getChildCount() > 0) {
			final View child = this.getChildAt(0);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// re-apply the first child's current span to repack the layout
			this.moveChild(child, LayoutParams.getSpan(lp).x,
					LayoutParams.getSpan(lp).y);
		}
	}

	/**
	 * Reserves the grid space of a positioned child, or drops its position if
	 * that space is not free.
	 */
	public final void reserveChildSpace(ViewGroup.LayoutParams params) {
		if (params instanceof LayoutParams) {
			final LayoutParams lp = (LayoutParams) params;
			// This runs only once a space exists and the child has a position. A conflicting
			// position is dropped, so packChildren places the child automatically.
			if (this.space != null && LayoutParams.getPosition(lp) != null) {
				if (!this.space.isFree(LayoutParams.getPosition(lp),
						LayoutParams.getSpan(lp))) {
					LayoutParams.setPosition(lp, null);
				}
				else {
					for (int i = 0; i < LayoutParams.getSpan(lp).y; i++) {
						this.space.getRow(LayoutParams.getPosition(lp).y + i)
								.fillRange(LayoutParams.getPosition(lp).x,
										LayoutParams.getSpan(lp).x, 999);
					}
				}
			}
		}
	}

	public void getResizeOverlayRect(final int edge, final int left,
			final int top, final int width, final int height,
			@NonNull Rect targetRect) {
		// Handles are squares of a quarter of the smaller cell side, for example 50 px for 300 by
		// 200 px cells. For a 300 by 200 view at 0, 0, the LEFT handle spans 0, 75 to 50, 125.
		// Unknown edge values leave targetRect unchanged.
		final float overlaySize = Math.min(this.columnWidth, this.rowHeight) / 4f;
		switch (edge) {
			case LEFT:
				targetRect.set(left,
						Math.round(top + (height - overlaySize) / 2f),
						Math.round(left + overlaySize),
						Math.round(top + (height + overlaySize) / 2f));
				return;
			case RIGHT:
				targetRect.set(
						Math.round((left + width) - overlaySize),
						Math.round(top + (height - overlaySize) / 2f),
						Math.round(left + width),
						Math.round(top + (height + overlaySize) / 2f));
				return;
			case BOTTOM:
				targetRect.set(
						Math.round(left + (width - overlaySize) / 2f),
						Math.round((top + height) - overlaySize),
						Math.round(left + (width + overlaySize) / 2f),
						Math.round(top + height));
				return;
			case BOTTOMRIGHT:
				targetRect.set(Math.round((left + width) - overlaySize),
						Math.round((top + height) - overlaySize),
						Math.round(left + width),
						Math.round(top + height));
				return;
			case TOP:
				targetRect.set(
						Math.round(left + (width - overlaySize) / 2f),
						top,
						Math.round(left + (width + overlaySize) / 2f),
						Math.round(top + overlaySize));
				return;
			case TOPLEFT:
				targetRect.set(left,
						top,
						Math.round(left + overlaySize),
						Math.round(top + overlaySize));
				return;
		}
	}

	/**
	 * Generate the new rects for the given edges.
	 * <p>
	 * Use this method to avoid the temporary creation of rects when drawing.
	 */
	public void getResizeOverlayRects(final Rect[] targetRects, final int left,
			final int top, final int width, final int height,
			final int... edges) {
		if (targetRects == null) {
			throw new IllegalArgumentException("rects is null");
		}
		if (edges.length > 0) {
			final int right;
			final int bottom;
			float overlaySize = Math.min(this.columnWidth, this.rowHeight) / 4f;
			right = left + width;
			bottom = top + height;
			// lines are as long as the smallest grid square dimension / 4
			final int horizontalStart = Math.round(left
					+ (width - overlaySize) / 2f);
			final int horizontalEnd = Math.round(left
					+ (width + overlaySize) / 2f);
			final int verticalStart = Math.round(top
					+ (height - overlaySize) / 2f);
			final int verticalEnd = Math.round(top + (height + overlaySize) / 2f);
			final int topThickness = Math.round(top + overlaySize);
			final int leftThickness = Math.round(left + overlaySize);
			final int rightThickness = Math.round(right - overlaySize);
			final int bottomThickness = Math.round(bottom - overlaySize);
			// targetRects is indexed by the edge constants, so it needs at least six entries, like
			// resizeOverlayRects. Unknown edges are ignored.
			for (final int edge : edges) {
				switch (edge) {
					case DashboardView.LEFT:
						targetRects[edge].set(left, verticalStart,
								leftThickness, verticalEnd);
						break;
					case DashboardView.RIGHT:
						targetRects[edge].set(rightThickness, verticalStart,
								right, verticalEnd);
						break;
					case DashboardView.BOTTOM:
						targetRects[edge].set(horizontalStart,
								bottomThickness, horizontalEnd, bottom);
						break;
					case DashboardView.BOTTOMRIGHT:
						targetRects[edge].set(rightThickness, bottomThickness,
								right,
								bottom);
						break;
					case DashboardView.TOP:
						targetRects[edge].set(horizontalStart, top,
								horizontalEnd, topThickness);
						break;
					case DashboardView.TOPLEFT:
						targetRects[edge].set(left, top, leftThickness,
								topThickness);
						break;
				}
			}
		}
	}

	/**
	 * Removes the dragged view, sets it into its new location, clears state and
	 * forces a relayout.
	 *
	 * @param ev
	 *          the Up
	 */
	public final void finishDrag(MotionEvent ev) {
		final int previousX = this.dragGridPosition.x;
		final int previousY = this.dragGridPosition.y;
		this.touchCurrentPoint.set(ev.getX(), ev.getY());
		// The grid position is recomputed from the Up event, so lifting the finger in a new cell
		// still counts.
		this.computeGridPosition(ev, this.dragGridPosition, this.dragTouchOffset);
		// Bounds changed, re-position the drop indicator.
		if (this.dragGridPosition.x != previousX
				|| this.dragGridPosition.y != previousY
						&& this.draggedView != null) {
			this.positionDragRect(this.dragGridPosition, this.draggedBounds);
			this.previewRowCount = this.updateProjection();
			this.dispatchDragMove(this.draggedView, this.dragGridPosition);
		}
		// Re-insert this view into the grid.
		this.validDrop = this.dispatchIsValidDropTarget(this.draggedView,
				this.dragGridPosition);
		if (this.validDrop) {
			// The positions are committed before the drop is dispatched, so the callback sees the
			// final layout.
			this.commitDragPositions();
			this.dispatchDrop(this.draggedView, this.dragGridPosition);
		}
		else {
			this.clearDragPreview();
		}
		// Reset state.
		this.draggedView = null;
		this.draggedBounds.setEmpty();
		this.dispatchEndDrag();
		this.previewRowCount = null;
		// forceLayout makes the next layout rebuild the cached bounds from the committed
		// positions.
		this.forceLayout();
		this.postInvalidate();
	}

	/**
	 * Updates the dragged view, clamping its new position to the nearest grid
	 * space.
	 *
	 * @param ev
	 *          the Move
	 */
	public final void updateDrag(MotionEvent ev) {
		final int previousX = this.dragGridPosition.x;
		final int previousY = this.dragGridPosition.y;
		this.touchCurrentPoint.set(ev.getX(), ev.getY());
		this.computeGridPosition(ev, this.dragGridPosition, this.dragTouchOffset);
		// Bounds changed, re-position the drop indicator.
		if (this.dragGridPosition.x != previousX
				|| this.dragGridPosition.y != previousY) {
			this.positionDragRect(this.dragGridPosition, this.draggedBounds);
			this.previewRowCount = this.updateProjection();
			this.validDrop = this.dispatchIsValidDropTarget(this.draggedView,
					this.dragGridPosition);
			this.dispatchDragMove(this.draggedView, this.dragGridPosition);
			this.forceLayout();
		}
		final LayoutParams lp = (LayoutParams) this.draggedView.getLayoutParams();
		if (lp != null) {
			// For example, a view starting at top 200, moved down 60 px, with a 2-row span and 200
			// px rows reports top 260 and bottom 660.
			final int currentTop = this.dragViewPosition.y
					+ Math.round(this.touchCurrentPoint.y - this.touchDownPoint.y);
			this.dispatchDragMove(currentTop, currentTop + this.rowHeight
					* lp.getRowSpan());
		}
		this.postInvalidate();
	}

	/**
	 * Update the real grid to reflect the drag layout. This applies the drop.
	 */
	public final void commitDragPositions() {
		// Apply the full drag-state.
		this.space.clear();
		// The grid is rebuilt from scratch from every child's committed position.
		for (int i = 0; i < this.getChildCount(); ++i) {
			final View child = this.getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child == this.draggedView) {
				// The dragged view's position is changed in place, so it must already have one.
				LayoutParams.getPosition(lp).set(this.dragGridPosition.x,
						this.dragGridPosition.y);
				LayoutParams.setOverridePosition(lp, null);
			}
			else {
				// The new Point is read through getPosX and getPosY, which prefer the override. So
				// this must run before the override is cleared on the next line. This step turns
				// the previewed position into the real one.
				LayoutParams.setPosition(lp, new Point(lp.getPosX(), lp.getPosY()));
				LayoutParams.setOverridePosition(lp, null);
			}
			this.space.addChild(child);
			child.setLayoutParams(lp);
		}
	}

	/**
	 * Finds the child whose position matches the one specified. This method
	 * assumes the layout is up-to-date with all decisions made.
	 *
	 * @param pos
	 *          the real grid position
	 * @return a child with an overlapping grid position
	 */
	public final View findChildAt(@NonNull final Point pos) {
		for (final View v : this.childViews) {
			if (v == null) {
				continue;
			}
			final LayoutParams lp = (LayoutParams) v.getLayoutParams();
			// do not use override position!
			if (lp == null) {
				continue;
			}
			// Bounds are inclusive. For example, a view at (1, 0) with span (2, 2) covers columns
			// 1 to 2 and rows 0 to 1.
			if (pos.x >= LayoutParams.getPosition(lp).x
					&& pos.x <= LayoutParams.getPosition(lp).x
							+ LayoutParams.getSpan(lp).x - 1
					&& pos.y >= LayoutParams.getPosition(lp).y
					&& pos.y <= LayoutParams.getPosition(lp).y
							+ LayoutParams.getSpan(lp).y - 1) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Returns the grid position that is nearest to the specified MotionEvent.
	 * With a touch offset, the position is adjusted to the touch down point, so
	 * it might not match a current view's position. Without one, the position
	 * is only returned if the touch hits a view's grip, otherwise it is set to
	 * (-1, -1).
	 */
	public final Point computeGridPosition(@NonNull MotionEvent ev,
			@NonNull Point targetPos, @Nullable PointF touchOffset) {
		// Pixel coordinates map to cells by truncation. For example, with no padding and 300 px
		// columns, x = 650 gives column 2. A touch offset of 320 subtracts 320 / 300 = 1 column,
		// giving column 1, which is the column of the view's left edge.
		int gridX = (int) ((ev.getX() - this.getPaddingLeft()) / this.columnWidth);
		int gridY = (int) ((ev.getY() - this.getPaddingTop()) / this.rowHeight);
		if (touchOffset != null) {
			gridX -= (int) (touchOffset.x / this.columnWidth);
			gridY -= (int) (touchOffset.y / this.rowHeight);
		}
		// Get the child's bounds
		final int colSpan = this.draggedView == null
				? 1
				: LayoutParams.getSpan((LayoutParams) this.draggedView.getLayoutParams()).x;
		gridX = Math.max(0, gridX);
		// The column is clamped so the dragged view's span stays inside the grid. For example, 4
		// columns and a span of 2 allow columns 0 to 2. Rows have no upper clamp.
		gridX = Math.min(this.columnCount - colSpan, gridX);
		gridY = Math.max(0, gridY);
		targetPos.set(gridX, gridY);
		if (touchOffset == null) {
			final View v = this.findChildAt(targetPos);
			if (v != null) { // perform grip checks
				final float gripSize;
				final LayoutParams lp = (LayoutParams) v.getLayoutParams();
				// Without a grip drawable, the grip is the view's bounds inset on every edge by a
				// quarter of the smaller cell side. This is the same rectangle drawGrip fills.
				if (this.gripDrawable == null) {
					gripSize = Math.min(this.columnWidth, this.rowHeight) / 4f;
					final int leftOfComponent = Math.round(this.getPaddingLeft()
							+ gripSize + LayoutParams.getPosition(lp).x
									* this.columnWidth);
					final int rightOfComponent = Math.round(this.getPaddingLeft()
							- gripSize
							+ (LayoutParams.getPosition(lp).x + LayoutParams.getSpan(
									lp).x) * this.columnWidth);
					if (ev.getX() >= leftOfComponent && ev.getX() <= rightOfComponent) {
						final int topOfComponent = Math
								.round(this.getPaddingTop()
										+ gripSize
										+ LayoutParams.getPosition(lp).y
												* this.rowHeight);
						final int bottomOfComponent = Math.round(this.getPaddingTop()
								- gripSize
								+ (LayoutParams.getPosition(lp).y + LayoutParams
										.getSpan(lp).y) * this.rowHeight);
						if (ev.getY() >= topOfComponent && ev.getY() <= bottomOfComponent) {
							return targetPos;
						}
					}
				}
				else /* if (this.gripDrawable != null) */
				{
					// With a grip drawable, the hit area is a square of half the smaller cell
					// side, centered on the view. For example, a 2x1 view with 300 px columns and
					// 200 px rows gets a 100 px square centered at 300, 100 relative to its top
					// left.
					gripSize = Math.min(this.columnWidth, this.rowHeight) / 2f;
					final int leftOfComponent = Math.round(this.getPaddingLeft()
							+ LayoutParams.getPosition(lp).x * this.columnWidth
							+ (LayoutParams.getSpan(lp).x * this.columnWidth - gripSize)
									/ 2f);
					final int rightOfComponent = Math.round(this.getPaddingLeft()
							+ LayoutParams.getPosition(lp).x * this.columnWidth
							+ (LayoutParams.getSpan(lp).x * this.columnWidth + gripSize)
									/ 2f);
					if (ev.getX() >= leftOfComponent && ev.getX() <= rightOfComponent) {
						final int topOfComponent = Math.round(this.getPaddingTop()
								+ LayoutParams.getPosition(lp).y * this.rowHeight
								+ (LayoutParams.getSpan(lp).y * this.rowHeight - gripSize)
										/ 2f);
						final int bottomOfComponent = Math.round(this.getPaddingTop()
								+ LayoutParams.getPosition(lp).y * this.rowHeight
								+ (LayoutParams.getSpan(lp).y * this.rowHeight + gripSize)
										/ 2f);
						if (ev.getY() >= topOfComponent && ev.getY() <= bottomOfComponent) {
							return targetPos;
						}
					}
				}
			}
			// A touch outside every grip yields (-1, -1), which callers treat as no hit.
			targetPos.set(-1, -1);
		}
		return targetPos;
	}

	@Override
	public void measureChildren(int columnWidth, int rowHeight) {
		// Unlike the ViewGroup version, the arguments here are the pixel width of a column and the
		// pixel height of a row, not measure specs. Gone children are skipped, which measureTiles
		// does not do.
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// measure with columnwidth spans
			final int childWidthSpec = MeasureSpec
					.makeMeasureSpec(Math.round(LayoutParams.getSpan(lp).x
							* columnWidth), MeasureSpec.EXACTLY);
			final int childHeightSpec = MeasureSpec
					.makeMeasureSpec(Math.round(LayoutParams.getSpan(lp).y
							* rowHeight), MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
			this.measureCache.put(child,
					new MeasureParameters(child, childWidthSpec, childHeightSpec));
		}
		this.positionsDirty = false;
	}

	/**
	 * Places a single child in the next free space of the grid.
	 *
	 * @see DashboardView#packChildren()
	 */
	public final void placeChild(View childView) {
		final LayoutParams lp = (LayoutParams) childView.getLayoutParams();
		// A stored position that would overflow the right edge is dropped. For example, with 4
		// columns, position x 3 and span 2 would end at column 5, so the position is cleared.
		if (LayoutParams.getPosition(lp) != null
				&& LayoutParams.getPosition(lp).x
						+ LayoutParams.getSpan(lp).x > this.columnCount) {
			LayoutParams.setPosition(lp, null);
		}
		if (LayoutParams.getPosition(lp) != null
				&& !this.space.isFree(LayoutParams.getPosition(lp),
						LayoutParams.getSpan(lp)))
		{
			LayoutParams.setPosition(lp, null);
		}
		if (LayoutParams.getPosition(lp) == null) {
			// Row-major scan for next space.
			int y = 0;
			while (true) {
				final SpaceRow row = this.space.getRow(y);
				int x = 0;
				// Scan row for a gap, starting from the current
				// x-position. If we can't find a gap, move to the next
				// row.
				while (true) {
					// The span is narrowed until it fits the columns. setSize keeps both spans at
					// least 1, so for a column count of at least 1 this loop ends.
					if (LayoutParams.getSpan(lp).x > this.columnCount) {
						// shrink the view until it fits into the columns
						if (LayoutParams.getAspect(lp) < 1) {
							// For an aspect below 1, each step removes 1/aspect columns (rounded
							// down) and one row. For example, aspect 0.5 removes 2 columns. An
							// aspect of 0 also takes this branch: 1/0 is infinity, and its int
							// cast is Integer.MAX_VALUE. So the column span drops straight to 1,
							// and the row span loses one row but stays at least 1.
							lp.setSize(LayoutParams.getSpan(lp).x
											- (int) (1 / LayoutParams.getAspect(lp)),
									LayoutParams.getSpan(lp).y - 1);
						}
						else {
							// For an aspect of 1 or above, each step removes one column and the
							// integer part of the aspect in rows. For example, aspect 2 turns a
							// 6x3 span into 5x1.
							lp.setSize(LayoutParams.getSpan(lp).x - 1,
									LayoutParams.getSpan(lp).y
											- (int) LayoutParams.getAspect(lp));
						}
						continue;
					}
					// x carries over from the previous attempt. When a gap fails the full-span
					// check below, the search goes on one column further in the same row.
					x = row.findFreeSpan(x, LayoutParams.getSpan(lp).x);
					if (x != -1) {
						// The row scan looks only at this row. isFree checks the whole span
						// starting at (x, y).
						if (this.space.isFree(new Point(x, y),
								LayoutParams.getSpan(lp))) {
							if (LayoutParams.getPosition(lp) == null) {
								LayoutParams.setPosition(lp, new Point(x, y));
							}
							else {
								LayoutParams.getPosition(lp).set(x, y);
							}
							this.space.addChild(childView);
							break;
						}
						++x;
					}
					if (x == -1) {
						break;
					}
				}
				// Rows are tried from the top down, and the loop ends only once a position has
				// been set.
				++y;
				if (LayoutParams.getPosition(lp) != null) {
					break;
				}
			}
		}
	}

	/**
	 * Process a touch event while rearranging is enabled. A touch down on a
	 * view's grip starts a drag, moves update it and lifting the finger drops
	 * the view.
	 */
	public final boolean handleRearrangeTouch(MotionEvent ev) {
		final int action = ev.getAction();
		// Events with more than one pointer are not handled here and return false.
		if (ev.getPointerCount() == 1) {
			switch (action) {
				case -1:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					this.cancelDrag();
					return true;
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if (this.draggedView == null) {
						// handleResizeTouch always returns false. A tap on a handle therefore
						// resizes the view and still goes on to startDrag.
						if (this.resizeEnabled && this.handleResizeTouch(ev)) {
							return true;
						}
						if (this.startDrag(ev)) {
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (this.draggedView != null) {
						this.finishDrag(ev);
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (this.draggedView != null) {
						// If we are currently dragging, don't
						// hand-off events.
						this.updateDrag(ev);
						return true;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		final Configuration cfg = this.getResources().getConfiguration();
		// A rotation while detached marks the children for remeasuring on the next measure.
		if (this.lastOrientation != cfg.orientation) {
			this.lastOrientation = cfg.orientation;
			this.positionsDirty = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A running drag is canceled first, since its grid positions and preview belong to the old
		// cell size.
		this.cancelDrag();
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != this.lastOrientation) {
			this.lastOrientation = newConfig.orientation;
			this.positionsDirty = true;
		}
		this.requestParentRelayout();
		this.forceLayout();
		// This runs after requestParentRelayout and replaces its WRAP_CONTENT height with an
		// explicit height derived from the row count.
		this.updateHeightToRows();
	}

	@Override
	public void onDescendantInvalidated(@NonNull View child,
			@NonNull View target) {
		super.onDescendantInvalidated(child, target);
		final Rect invalidRect = new Rect(child.getLeft(), child.getTop(),
				child.getRight(), child.getBottom());
		this.offsetDescendantRectToMyCoords(child, invalidRect);
		this.invalidate(invalidRect);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Marking positions dirty on every layout makes the next onMeasure that takes the
		// fixedHeight path remeasure all children.
		this.positionsDirty = true;
		final int childCount = this.getChildCount();
		// The cached child bounds are reused only when the size did not change, no layout was
		// forced and a cache exists. The cache is indexed by child index, so any change to the set
		// or order of children has to set layoutForced. onViewAdded and forceLayout both do.
		if (changed || this.layoutForced || this.cachedChildLayouts == null) {
			this.layoutForced = false;
			// Recording the laid-out height lets later onMeasure calls skip measureTiles. Clearing
			// fixedHeight brings the full pass back.
			this.fixedHeight = b - t;
			final int startX = this.getPaddingLeft();
			final int startY = this.getPaddingTop();
			this.cachedChildLayouts = new int[childCount][4];
			for (int i = 0; i < childCount; i++) {
				final View child = this.getChildAt(i);
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				final int left;
				final int top;
				// The override position from a drag preview takes precedence over the stored
				// position. Previewed moves therefore show without changing the real position.
				if (LayoutParams.getOverridePosition(lp) != null) {
					left = startX + LayoutParams.getOverridePosition(lp).x
							* this.columnWidth;
					top = startY + LayoutParams.getOverridePosition(lp).y
							* this.rowHeight;
				}
				else {
					left = startX
							+ LayoutParams.getPosition(lp).x * this.columnWidth;
					top = startY
							+ LayoutParams.getPosition(lp).y * this.rowHeight;
				}
				// Each entry is {left, top, right, bottom}. For example, padding 16, column width
				// 300, row height 200, position (2, 1) and span (1, 2) give {616, 216, 916, 616}.
				this.cachedChildLayouts[i] = new int[] {
						left,
						top,
						left + this.columnWidth
								* LayoutParams.getSpan(lp).x,
						top + this.rowHeight
								* LayoutParams.getSpan(lp).y };
				child.layout(this.cachedChildLayouts[i][0],
						this.cachedChildLayouts[i][1],
						this.cachedChildLayouts[i][2],
						this.cachedChildLayouts[i][3]);
			}
		}
		else {
			for (int i = 0; i < childCount; i++) {
				final View child = this.getChildAt(i);
				child.layout(this.cachedChildLayouts[i][0],
						this.cachedChildLayouts[i][1],
						this.cachedChildLayouts[i][2],
						this.cachedChildLayouts[i][3]);
			}
		}
		this.postInvalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		this.getMinimumHeight();
		switch (widthMode) {
			case MeasureSpec.UNSPECIFIED:
				// An unbounded width becomes Integer.MAX_VALUE, which then feeds measureTiles and
				// the column width computed below.
				widthSize = Integer.MAX_VALUE;
				break;
			case MeasureSpec.AT_MOST:
				break;
			case MeasureSpec.EXACTLY:
				break;
			default:
				widthSize = 0;
				break;
		}
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int desiredHeight;
		if (this.fixedHeight == null) {
			desiredHeight = this.getPaddingTop() + this.getPaddingBottom()
					+ this.measureTiles(widthSize);
		}
		else {
			// reduce amount of invocations of measureTiles() by using the
			// stored fixedHeight
			desiredHeight = (this.getRowCount() + 1) * this.rowHeight
					+ this.getPaddingTop() + this.getPaddingBottom();
			if (this.positionsDirty) {
				this.measureChildren(this.columnWidth, this.rowHeight);
			}
		}
		int measuredHeight = 0;
		switch (heightMode) {
			case MeasureSpec.AT_MOST:
				measuredHeight = this.fixedHeight == null
						? Math.min(desiredHeight, heightSize)
						: Math.min(this.fixedHeight, heightSize);
				break;
			case MeasureSpec.UNSPECIFIED:
				measuredHeight = this.fixedHeight == null
						? desiredHeight
						: this.fixedHeight;
				break;
			case MeasureSpec.EXACTLY:
				// An exact height spec acts as a minimum here. The desired height wins when it is
				// larger.
				measuredHeight = Math.max(desiredHeight, heightSize);
				break;
			default:
				break;
		}
		final int lastColumnWidth = this.columnWidth;
		final int lastRowHeight = this.rowHeight;
		// Integer division drops the remainder. For example, a 1080 px width with 20 px padding on
		// each side and 3 columns gives 1040 / 3 = 346 px per column, leaving 2 px unused.
		this.columnWidth = (widthSize - this.getPaddingLeft()
				- this.getPaddingRight()) / this.columnCount;
		// Derived from the integer column width. For example, a tile aspect of 0.5 and 346 px
		// columns give 173 px rows.
		this.rowHeight = Math.round(this.tileAspect * this.columnWidth);
		// These two values are updated only after the desired height was computed and after any
		// measureChildren call above. Those steps therefore still use the previous cell size.
		// Setting positionsDirty makes the next measure pass remeasure the children with the new
		// size.
		if (lastColumnWidth != this.columnWidth || lastRowHeight != this.rowHeight) {
			// ensure re-measuring of the children for the newly measured column
			// width and row height
			this.positionsDirty = true;
		}
		this.setMeasuredDimension(widthSize, measuredHeight);
	}

	/**
	 * Over-ridden to ensure a layout gets requested during the next update.
	 */
	@Override
	@CallSuper
	public void onViewAdded(View child) {
		this.layoutForced = true;
		// Clearing fixedHeight makes the next onMeasure run measureTiles, which repacks the grid
		// and places the new child.
		this.fixedHeight = null;
	}

	@Override
	@CallSuper
	public void onViewRemoved(View child) {
		this.layoutForced = true;
		this.childViews.remove(child);
		this.measureCache.remove(child);
		// This frees the removed child's cells so other views can use them.
		this.space.removeChild(child);
	}

	public final void initPaints() {
		this.setScrollContainer(true);
		this.setChildrenDrawnWithCacheEnabled(false);
		this.setChildrenDrawingCacheEnabled(false);
		// This runs after loadAttributes, so the space uses the column count read from XML.
		this.space = new DashboardSpace(this.columnCount);
		final Rect overlayBounds = new Rect();
		this.resizeOverlayRects = new Rect[] {
				new Rect(),
				new Rect(),
				new Rect(),
				new Rect(),
				new Rect(),
				new Rect() };
		this.dragViewPosition = new Point();
		this.dragTouchOffset = new PointF();
		// Coordinate of the down event.
		this.touchDownPoint = new PointF();
		// Most-recent coordinate during a drag event.
		this.touchCurrentPoint = new PointF();
		this.dragGridPosition = new Point();
		// Rect for the drag event.
		this.draggedBounds = new Rect();
		// Paint objects to draw the drop target indicator.
		this.validTargetPaint = new Paint();
		this.validTargetPaint.setColor(this.validTargetColor);
		this.validTargetPaint.setAntiAlias(true);
		this.validTargetPaint.setStrokeWidth(this.strokeWidth);
		this.validTargetPaint.setStyle(Paint.Style.STROKE);
		this.invalidTargetPaint = new Paint();
		this.invalidTargetPaint.setColor(this.invalidTargetColor);
		this.invalidTargetPaint.setAntiAlias(true);
		this.invalidTargetPaint.setStrokeWidth(this.strokeWidth);
		this.invalidTargetPaint.setStyle(Paint.Style.STROKE);
		this.overlayPaint = new Paint();
		this.overlayPaint.setColor(0x7000000);
		this.overlayPaint.setStyle(Paint.Style.FILL);
		// This has to come after the paints exist, since setStrokeWidth updates them. It replaces
		// the initial stroke width of 2 with 10 and sets the inset to 5.
		this.setStrokeWidth(10);
	}

	/**
	 * Sets this DashboardView's height to wrap its content and requests a
	 * layout of its parent.
	 */
	public final void requestParentRelayout() {
		// Layout params must already be set; there is no null check here.
		final ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.setLayoutParams(lp);
		final ViewParent parent = this.getParent();
		if (parent != null) {
			// The request is skipped when the parent already has one pending.
			if (!parent.isLayoutRequested()) {
				parent.requestLayout();
			}
		}
	}

	@Override
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
		this.space.clear();
		this.measureCache.clear();
	}

	/**
	 * Adjusts this DashboardView's height to fit the given number of rows.
	 *
	 * @param rowCount optional row count. Pass null to use
	 *     {@link #getRowCount()}.
	 */
	public final void updateHeight(final Integer rowCount) {
		final int updatedHeight = rowCount == null
				? this.getRowCount()
				: rowCount;
		final ViewGroup.LayoutParams lp = this.getLayoutParams();
		// Before the view has layout params, nothing is changed.
		if (lp == null) {
			return;
		}
		// For example, 3 rows of 200 px with 16 px padding at top and bottom give 632 px.
		lp.height = this.getPaddingTop() + this.getPaddingBottom()
				+ updatedHeight * this.rowHeight;
		this.setLayoutParams(lp);
		final ViewParent parent = this.getParent();
		if (parent != null) {
			if (!parent.isLayoutRequested()) {
				parent.requestLayout();
			}
		}
	}

	/**
	 * Adjusts this DashboardView's height to the current row count.
	 */
	public final void updateHeightToRows() {
		this.updateHeight(null);
	}

	@Override
	public LayoutParams generateDefaultLayoutParams() {
		return LayoutParams.createDefault();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(this.getContext(), attrs);
	}

	@Override
	public LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static String getLogTag() {
		return LOG_TAG;
	}

	private int getMaxScrollOffset() {
		return this.getPaddingTop() + this.getPaddingBottom()
				+ this.rowHeight * this.getRowCount() - this.getHeight();
	}

	@Override
	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Gets the currently set number of columns.
	 */
	public int getColumnCount() {
		return this.columnCount;
	}

	/**
	 * Gets the current width of a column.
	 */
	public int getColumnWidth() {
		return this.columnWidth;
	}

	/**
	 * Returns the color to use for the "invalid target" indicator.
	 */
	@ColorInt
	public int getInvalidTargetIndicatorColor() {
		return this.invalidTargetColor;
	}

	public boolean getKeepPacked() {
		return this.keepPacked;
	}

	/**
	 * The number of rows required for all the children at the moment.
	 */
	public int getRowCount() {
		// During a drag, the previewed row count takes precedence over the committed grid.
		return this.previewRowCount == null
				? this.space.getRowCount()
				: this.previewRowCount;
	}

	/**
	 * Gets the current height of a row.
	 */
	public int getRowHeight() {
		return this.rowHeight;
	}

	public int getStrokeWidth() {
		return (int) this.strokeWidth;
	}

	/**
	 * Returns the color to use for the "valid target" indicator.
	 */
	@ColorInt
	public int getValidTargetIndicatorColor() {
		return this.validTargetColor;
	}

	/**
	 * Whether drag-rearrangeable mode is enabled.
	 */
	public boolean isRearrangeEnabled() {
		return this.rearrangeEnabled;
	}

	/**
	 * Whether resize mode is enabled.
	 */
	public boolean isResizeEnabled() {
		return this.resizeEnabled;
	}

	/**
	 * Returns the grid position of the view grip hit by the specified
	 * MotionEvent, or (-1, -1).
	 */
	public final Point toGridPoint(@NonNull MotionEvent ev, @NonNull Point toGridPoint) {
		return this.computeGridPosition(ev, toGridPoint, null);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Sets the column count. This cancels a running drag and requests a new
	 * layout.
	 */
	public void setColumnCount(int columnCount) {
		if (columnCount != this.columnCount) {
			// A drag is canceled first, since its grid positions depend on the column count.
			this.cancelDrag();
			// Store column count.
			this.columnCount = columnCount;
			// Reset layout.
			this.previewRowCount = null;
			// Clearing fixedHeight forces the full measureTiles pass, which rebuilds the space for
			// the new column count.
			this.fixedHeight = null;
			this.positionsDirty = true;
			this.forceLayout();
			this.requestParentRelayout();
		}
		// This runs even when the count is unchanged.
		this.updateHeightToRows();
	}

	/**
	 * Sets the color of the "invalid target" indicator.
	 *
	 * @see #setValidTargetIndicatorColor(int)
	 * @see #setKeepPacked(boolean)
	 */
	public void setInvalidTargetIndicatorColor(@ColorInt int color) {
		this.invalidTargetColor = color;
		if (this.invalidTargetPaint != null) {
			this.invalidTargetPaint.setColor(color);
		}
	}

	/**
	 * Set whether to keep the DashboardView packed.
	 *
	 * @param keepPacked If true and no custom validation callback is set,
	 *     views may only be dropped in the first row or directly below
	 *     occupied cells.
	 */
	public void setKeepPacked(boolean keepPacked) {
		this.keepPacked = keepPacked;
	}

	/**
	 * Set the drawable for the handle collapsing the view horizontally.
	 */
	public void setCollapseHorizontalDrawable(
			@Nullable Drawable collapseHorizontalDrawable) {
		this.collapseHorizontalDrawable = collapseHorizontalDrawable;
	}

	/**
	 * Set the drawable for the handle collapsing the view vertically.
	 */
	public void setCollapseVerticalDrawable(
			@Nullable Drawable collapseVerticalDrawable) {
		this.collapseVerticalDrawable = collapseVerticalDrawable;
	}

	/**
	 * Allows to set a custom validation callback, deciding whether the dragged
	 * view can be dropped at the given position.
	 *
	 * @param callback null will revert to default.
	 */
	public void setCustomValidationCallback(
			@Nullable CustomPositionValidationCallback callback) {
		this.customValidationCallback = callback;
	}

	/**
	 * Specify a custom drag event callback.
	 *
	 * @see #dispatchBeginDrag(View)
	 * @see #dispatchEndDrag()
	 * @see #dispatchDrop(View, Point)
	 */
	public void setDragCallback(@Nullable DragEventCallback dragCallback) {
		this.dragCallback = dragCallback;
	}

	/**
	 * @param dragMoveCallback null will disable move events
	 */
	public void setDragMoveCallback(@Nullable DragMoveCallback dragMoveCallback) {
		this.dragMoveCallback = dragMoveCallback;
	}

	/**
	 * Set the drawable for the handle expanding the view horizontally.
	 */
	public void setExpandHorizontalDrawable(
			@Nullable Drawable expandHorizontalDrawable) {
		this.expandHorizontalDrawable = expandHorizontalDrawable;
	}

	/**
	 * Set the drawable for the handle expanding the view vertically.
	 */
	public void setExpandVerticalDrawable(
			@Nullable Drawable expandVerticalDrawable) {
		this.expandVerticalDrawable = expandVerticalDrawable;
	}

	/**
	 * Sets the current maximum span allowed when resizing views, clamped
	 * between 1 and the column count.
	 */
	public void setMaxSpan(int maxSpan) {
		// For example, with 4 columns, 6 becomes 4 and 0 becomes 1. The clamp uses the column
		// count at the time of the call.
		if (maxSpan < 1) {
			this.maxSpan = 1;
		}
		else {
			this.maxSpan = Math.min(maxSpan, this.columnCount);
		}
	}

	/**
	 * Sets whether views can be rearranged by dragging them at their grip.
	 *
	 * @see #handleRearrangeTouch(MotionEvent)
	 */
	public void setRearrangeEnabled(boolean rearrangeEnabled) {
		if (this.rearrangeEnabled != rearrangeEnabled) {
			this.rearrangeEnabled = rearrangeEnabled;
			if (rearrangeEnabled) {
				this.setWillNotDraw(false);
			}
			else {
				this.setWillNotDraw(false);
			}
			this.postInvalidate();
		}
	}

	/**
	 * Set whether to enable size mode.
	 */
	public void setResizeEnabled(boolean resizeEnabled) {
		if (this.resizeEnabled != resizeEnabled) {
			this.resizeEnabled = resizeEnabled;
		}
		this.postInvalidate();
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		// ensure, the indicator is inset on both sides
		this.indicatorInset = strokeWidth / 2f;
		// The paints are dereferenced here, so this may only run after initPaints has created
		// them.
		this.validTargetPaint.setStrokeWidth(strokeWidth);
		this.invalidTargetPaint.setStrokeWidth(strokeWidth);
		this.postInvalidate();
	}

	/**
	 * Sets the new tile aspect.
	 * See {@link #tileAspect}
	 *
	 * @param tileAspect its absolute value is used.
	 */
	public void setTileAspect(float tileAspect) {
		// For example, -0.5 becomes 0.5. Clearing fixedHeight forces a full measureTiles pass with
		// the new row height.
		this.tileAspect = (tileAspect < 0) ? -tileAspect : tileAspect;
		this.fixedHeight = null;
		this.forceLayout();
	}

	/**
	 * Sets the color of the "valid target" indicator.
	 *
	 * @see #setInvalidTargetIndicatorColor(int)
	 * @see #setKeepPacked(boolean)
	 */
	public void setValidTargetIndicatorColor(@ColorInt int color) {
		this.validTargetColor = color;
		if (this.validTargetPaint != null) {
			this.validTargetPaint.setColor(color);
		}
	}

	/**
	 * Resizes a view to the given span and rearranges the others accordingly.
	 *
	 * @return the resulting row count
	 */
	public final Integer moveChild(final View childView, final int sizeX,
			final int sizeY) {
		// This works on a copy of the space with the child removed, so the real space stays
		// unchanged until the projection is applied.
		final DashboardSpace preview = new DashboardSpace(this.space);
		Projection projection = null;
		try {
			preview.removeChild(childView);
			projection = new Projection(preview, this.childViews);
			// The finally block applies the projected positions and spans.
			projection.resizeChild(new Point(sizeX, sizeY),
					this.childViews.indexOf(childView));
		}
		catch (final Throwable e) {
			e.printStackTrace();
		}
		finally {
			if (projection != null) {
				// Apply the projected positions and spans.
				this.space.clear();
				for (int i = 0; i < this.getChildCount(); i++) {
					final View currentChild = this.getChildAt(i);
					final LayoutParams clp = (LayoutParams) currentChild.getLayoutParams();
					// The projection is read here by child index i, while resize used the
					// childViews index. The two agree only while childViews mirrors the getChildAt
					// order, as measureTiles builds it.
					final Point position = projection.getPosition(i);
					final Point span = projection.getSpan(i);
					// Children without a projected position or span are neither updated nor
					// re-added to the space.
					if (position == null || span == null) {
						continue;
					}
					LayoutParams.getPosition(clp).set(position.x,
							position.y);
					LayoutParams.getSpan(clp).set(span.x,
							span.y);
					this.space.addChild(currentChild);
					currentChild.setLayoutParams(clp);
				}
			}
		}
		final Integer newRowCount = this.space.getRowCount();
		// Clearing the preview count makes the height follow the committed grid.
		this.previewRowCount = null;
		this.updateHeightToRows();
		this.forceLayout();
		this.postInvalidate();
		return newRowCount;
	}

	/**
	 * Read in the common XML attributes relating to the dashboard.
	 */
	public final void loadAttributes(final Context context,
			final AttributeSet attrs, final int defStyle) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DashboardView);
		Drawable gripDrawable = null;
		Drawable collapseDrawable = null;
		Drawable expandDrawable = null;
		Drawable expandHorizontalDrawable = null;
		Drawable expandVerticalDrawable = null;
		Drawable collapseHorizontalDrawable = null;
		Drawable collapseVerticalDrawable = null;
		int validTargetColor = 0;
		int invalidTargetColor = 0;
		try {
			// There is always at least one column, since the column width and clamps divide by or
			// subtract from this count.
			this.columnCount = Math.max(1,
					a.getInt(R.styleable.DashboardView_columnCount, 1));
			this.resizeEnabled = a
					.getBoolean(R.styleable.DashboardView_resizable, false);
			this.rearrangeEnabled = a
					.getBoolean(R.styleable.DashboardView_rearangable, false);
			expandDrawable = a
					.getDrawable(R.styleable.DashboardView_expandDrawable);
			collapseDrawable = a
					.getDrawable(R.styleable.DashboardView_collapseDrawable);
			expandHorizontalDrawable = a
					.getDrawable(R.styleable.DashboardView_expandHorizontalDrawable);
			expandVerticalDrawable = a
					.getDrawable(R.styleable.DashboardView_expandVerticalDrawable);
			collapseHorizontalDrawable = a
					.getDrawable(R.styleable.DashboardView_collapseHorizontalDrawable);
			collapseVerticalDrawable = a
					.getDrawable(R.styleable.DashboardView_collapseVerticalDrawable);
			gripDrawable = a.getDrawable(R.styleable.DashboardView_gripDrawable);
			// The default maximum span equals the column count.
			this.maxSpan = a.getInteger(R.styleable.DashboardView_maxSpan,
					this.columnCount);
			this.tileAspect = a.getFloat(R.styleable.DashboardView_tileAspect, 1f);
			validTargetColor = a.getColor(
					R.styleable.DashboardView_validTargetIndicatorColor,
					this.validTargetColor);
			invalidTargetColor = a.getColor(
					R.styleable.DashboardView_invalidTargetIndicatorColor,
					this.invalidTargetColor);
		}
		catch (final Throwable ex) {
			ex.printStackTrace();
		}
		finally {
			a.recycle();
		}
		this.setValidTargetIndicatorColor(validTargetColor);
		this.setInvalidTargetIndicatorColor(invalidTargetColor);
		// Missing drawables fall back to the library defaults. The plain rectangle branches in the
		// drawing code therefore run only when a default resolves to null as well.
		this.gripDrawable = gripDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_grip_default)
				: gripDrawable;
		this.expandDrawable = expandDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_expand_default)
				: expandDrawable;
		this.collapseDrawable = collapseDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_collapse_default)
				: collapseDrawable;
		this.expandHorizontalDrawable = expandHorizontalDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_expand_horizontal_default)
				: expandHorizontalDrawable;
		this.expandVerticalDrawable = expandVerticalDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_expand_vertical_default)
				: expandVerticalDrawable;
		this.collapseHorizontalDrawable = collapseHorizontalDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_collapse_horizontal_default)
				: collapseHorizontalDrawable;
		this.collapseVerticalDrawable = collapseVerticalDrawable == null
				? AppCompatResources.getDrawable(context,
						R.drawable.dashboardview_collapse_vertical_default)
				: collapseVerticalDrawable;
	}

	/**
	 * Checks whether the touch hits a resize handle of the touched view and
	 * resizes the view accordingly.
	 *
	 * @return always false, so a drag may start from the same touch
	 * @see #handleRearrangeTouch(MotionEvent)
	 */
	public final boolean handleResizeTouch(@NonNull MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();
		// This uses the same cell mapping and column clamp as computeGridPosition, without a touch
		// offset.
		int gridX = (int) ((x - this.getPaddingLeft()) / this.columnWidth);
		int gridY = (int) ((y - this.getPaddingTop()) / this.rowHeight);
		// Get the child's bounds
		final int colSpan = this.draggedView == null
				? 1
				: LayoutParams.getSpan((LayoutParams) this.draggedView.getLayoutParams())
						.x;
		gridX = Math.max(0, gridX);
		gridX = Math.min(this.columnCount - colSpan, gridX);
		gridY = Math.max(0, gridY);
		final Point gridPosition = new Point(gridX, gridY);
		final View rsView = this.findChildAt(gridPosition);
		if (rsView != null) { // perform grip checks
			boolean canExpand;
			boolean canCollapse;
			final LayoutParams lp = (LayoutParams) rsView.getLayoutParams();
			final int maxColSpan = LayoutParams
					.getMaxSpan(lp).x == 0
							? this.maxSpan
							: Math.min(this.maxSpan,
									LayoutParams.getMaxSpan(lp).x);
			final int maxRowSpan = LayoutParams
					.getMaxSpan(lp).y == 0
							? this.maxSpan
							: Math.min(this.maxSpan,
									LayoutParams.getMaxSpan(lp).y);
			// view width and height
			gridX = rsView.getRight() - rsView.getLeft();
			gridY = rsView.getBottom() - rsView.getTop();
			if (LayoutParams.getAspect(lp) > 0) {
				if (LayoutParams.getAspect(lp) == 1) {
					canExpand = LayoutParams.getSpan(lp).y < maxRowSpan
							&& LayoutParams.getSpan(lp).x < maxColSpan
							&& LayoutParams.getPosition(lp).x
									+ LayoutParams.getSpan(lp).x + 1 <= this.columnCount;
					// prevent sizing into minimum resize bounds
					canCollapse = LayoutParams.getSpan(lp).x > Math.max(1,
							LayoutParams.getMinSpan(lp).x)
							&& LayoutParams.getSpan(lp).y > Math.max(1,
									LayoutParams.getMinSpan(lp).y);
				}
				else if (LayoutParams.getAspect(lp) > 1) {
					canExpand = LayoutParams.getSpan(lp).y < maxRowSpan
							&& LayoutParams.getSpan(lp).x < maxColSpan
									- LayoutParams.getAspect(lp)
							&& LayoutParams.getPosition(lp).x
									+ LayoutParams.getSpan(lp).x
									+ LayoutParams.getAspect(lp) <= this.columnCount;
					canCollapse = LayoutParams.getSpan(lp).x > Math.max(1,
							LayoutParams.getMinSpan(lp).x)
							- LayoutParams.getAspect(lp)
							&& LayoutParams.getSpan(lp).y > Math.max(1,
									LayoutParams.getMinSpan(lp).y);
				}
				else /* if (lp.aspect < 1) */
				{
					final int targetRows = Math.round(1 / LayoutParams.getAspect(lp));
					canExpand = LayoutParams.getSpan(lp).y < maxRowSpan
							- targetRows
							&& LayoutParams.getSpan(lp).x < maxColSpan
							&& LayoutParams.getPosition(lp).x
									+ LayoutParams.getSpan(lp).x + 1 <= this.columnCount;
					// prevent sizing beyond minimum resize bounds
					canCollapse = LayoutParams.getSpan(lp).x > Math.max(1,
							LayoutParams.getMinSpan(lp).x)
							&& LayoutParams.getSpan(lp).y > Math.max(1,
									LayoutParams.getMinSpan(lp).y)
									- targetRows;
				}
				if (canExpand)
				{
					this.getResizeOverlayRect(DashboardView.BOTTOMRIGHT,
							rsView.getLeft(), rsView.getTop(), gridX, gridY,
							this.resizeOverlayRects[DashboardView.BOTTOMRIGHT]);
					if (this.resizeOverlayRects[DashboardView.BOTTOMRIGHT]
							.contains((int) x, (int) y)) {
						// For example, aspect 2 and span 4x2 expand to 6x3. Collapsing reverses
						// this step.
						if (LayoutParams.getAspect(lp) >= 1) {
							this.moveChild(rsView,
									LayoutParams.getSpan(lp).x
											+ Math.round(
													LayoutParams.getAspect(lp)),
									LayoutParams.getSpan(lp).y + 1);
						}
						else {
							// For example, aspect 0.5 and span 1x2 expand to 2x4.
							this.moveChild(rsView,
									LayoutParams.getSpan(lp).x + 1,
									LayoutParams.getSpan(lp).y
											+ Math.round(1
													/ LayoutParams.getAspect(lp)));
						}
					}
				}
				if (canCollapse) {
					this.getResizeOverlayRect(DashboardView.TOPLEFT,
							rsView.getLeft(), rsView.getTop(), gridX, gridY,
							this.resizeOverlayRects[DashboardView.TOPLEFT]);
					if (this.resizeOverlayRects[DashboardView.TOPLEFT].contains((int) x,
							(int) y)) {
						if (LayoutParams.getAspect(lp) >= 1) {
							this.moveChild(rsView,
									LayoutParams.getSpan(lp).x
											- Math.round(
													LayoutParams.getAspect(lp)),
									LayoutParams.getSpan(lp).y - 1);
						}
						else {
							this.moveChild(rsView,
									LayoutParams.getSpan(lp).x - 1,
									LayoutParams.getSpan(lp).y
											- Math.round(1
													/ LayoutParams.getAspect(lp)));
						}
					}
				}
			}
			else /* if (lp.aspect == 0) */
			{
				// Shrink rectangles
				if (LayoutParams.getSpan(lp).x > Math.max(1,
						LayoutParams.getMinSpan(lp).x)) {
					// Without an aspect, each handle changes one span by one cell.
					this.getResizeOverlayRect(DashboardView.LEFT, rsView.getLeft(),
							rsView.getTop(), gridX, gridY,
							this.resizeOverlayRects[DashboardView.LEFT]);
					if (this.resizeOverlayRects[DashboardView.LEFT].contains((int) x,
							(int) y)) {
						this.moveChild(rsView, LayoutParams.getSpan(lp).x - 1,
								LayoutParams.getSpan(lp).y);
					}
				}
				if (LayoutParams.getSpan(lp).y > Math.max(1,
						LayoutParams.getMinSpan(lp).y)) {
					this.getResizeOverlayRect(DashboardView.TOP, rsView.getLeft(),
							rsView.getTop(), gridX, gridY,
							this.resizeOverlayRects[DashboardView.TOP]);
					if (this.resizeOverlayRects[DashboardView.TOP].contains((int) x,
							(int) y)) {
						this.moveChild(rsView, LayoutParams.getSpan(lp).x,
								LayoutParams.getSpan(lp).y - 1);
					}
				}
				// Expand rectangles
				if (LayoutParams.getSpan(lp).x < maxColSpan
						&& LayoutParams.getPosition(lp).x
								+ LayoutParams.getSpan(lp).x + 1 <= this.columnCount) {
					this.getResizeOverlayRect(DashboardView.RIGHT, rsView.getLeft(),
							rsView.getTop(), gridX, gridY,
							this.resizeOverlayRects[DashboardView.RIGHT]);
					if (this.resizeOverlayRects[DashboardView.RIGHT].contains((int) x,
							(int) y)) {
						this.moveChild(rsView, LayoutParams.getSpan(lp).x + 1,
								LayoutParams.getSpan(lp).y);
					}
				}
				if (LayoutParams.getSpan(lp).y < maxRowSpan) {
					this.getResizeOverlayRect(DashboardView.BOTTOM, rsView.getLeft(),
							rsView.getTop(), gridX, gridY,
							this.resizeOverlayRects[DashboardView.BOTTOM]);
					if (this.resizeOverlayRects[DashboardView.BOTTOM].contains((int) x,
							(int) y)) {
						this.moveChild(rsView, LayoutParams.getSpan(lp).x,
								LayoutParams.getSpan(lp).y + 1);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Used by this DashboardView to update a drag position while dragging.
	 *
	 * @param gridPosition current position for the dragged view
	 * @param outRect target rect to store the result bounds in
	 */
	public final void positionDragRect(Point gridPosition, Rect outRect) {
		if (this.draggedView == null) {
			return;
		}
		final LayoutParams lp = (LayoutParams) this.draggedView.getLayoutParams();
		// A column range outside the grid leaves the rect unchanged.
		if (gridPosition.x < 0 || gridPosition.x + LayoutParams.getSpan(lp).x
				- 1 >= this.columnCount) {
			return;
		}
		// The rect keeps the size it was given in startDrag and only moves to the cell. For
		// example, cell (2, 1) with 16 px padding, 300 px columns and 200 px rows puts its top
		// left at 616, 216.
		final int width = outRect.width();
		final int height = outRect.height();
		outRect.left = this.getPaddingLeft()
				+ gridPosition.x * this.columnWidth;
		outRect.top = this.getPaddingTop() + gridPosition.y * this.rowHeight;
		outRect.right = outRect.left + width;
		outRect.bottom = outRect.top + height;
	}

	/**
	 * Reorder the children according to the dragged view's position. If
	 * successful, the integer is the new amount of rows needed, otherwise null.
	 */
	public final Integer updateProjection() {
		if (this.draggedView == null) {
			return null;
		}
		// Build a projection of the layout.
		final DashboardSpace preview = new DashboardSpace(this.space);
		final LayoutParams lp = (LayoutParams) this.draggedView.getLayoutParams();
		for (final View v : this.childViews) {
			final LayoutParams vlp = (LayoutParams) v.getLayoutParams();
			// Overrides from the previous preview are cleared first, so only the new projection's
			// moves are shown.
			LayoutParams.setOverridePosition(vlp, null);
		}
		Projection projection = null;
		try {
			// Dropping a view onto its own position counts as valid and needs no preview. The
			// finally block still runs and reassigns the layout params with their overrides
			// cleared.
			if (this.dragGridPosition.equals(LayoutParams.getPosition(lp))) {
				this.validDrop = true;
				return null;
			}
			preview.removeChild(this.draggedView);
			projection = new Projection(preview, this.childViews);
			if (projection.moveChild(this.dragGridPosition,
					this.childViews.indexOf(this.draggedView))) {
				// store the successful projection
				this.previewSpace = projection.getSpace();
				preview.compact();
			}
			// The row count is returned even when the move failed. In that case previewSpace keeps
			// the value from the last successful projection.
			return projection.getRowCount();
		}
		catch (final Throwable e) {
			e.printStackTrace();
			return null;
		}
		finally {
			// Apply the projected positions as override positions.
			for (int i = 0; i < this.getChildCount(); i++) {
				final View currentChild = this.getChildAt(i);
				if (currentChild == this.draggedView) {
					continue;
				}
				final LayoutParams clp = (LayoutParams) currentChild.getLayoutParams();
				if (projection != null) {
					final int childIndex = this.childViews.indexOf(currentChild);
					final Point position = projection.getPosition(childIndex);
					if (position == null) {
						continue;
					}
					// Only children that actually move get an override.
					if (position.x != LayoutParams.getPosition(clp).x
									|| position.y != LayoutParams.getPosition(clp).y) {
						LayoutParams.setOverridePosition(clp, position);
					}
				}
				currentChild.setLayoutParams(clp);
			}
			if (projection != null) {
				final int projectedHeight = projection.getRowCount();
				if (this.space.getRowCount() != projectedHeight) {
					// The height includes one spare row beyond the projected rows.
					this.updateHeight(projectedHeight + 1);
				}
			}
		}
	}

	/**
	 * The layout parameters specifically required for DashboardView children.
	 */
	public static final class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Returns the aspect factor; 0 if none is set.
		 */
		public static float getAspect(LayoutParams params) {
			return params.aspect;
		}

		/**
		 * Returns the override position or null.
		 * This overrides the position and is used for drag projections.
		 */
		public static Point getOverridePosition(LayoutParams params) {
			return params.overridePosition;
		}

		/**
		 * Returns the maximum span. A value of 0 means no limit.
		 */
		public static Point getMaxSpan(LayoutParams params) {
			return params.maxSpan;
		}

		/**
		 * Returns the minimum span.
		 */
		public static Point getMinSpan(LayoutParams params) {
			return params.minSpan;
		}

		/**
		 * Returns the position or null.
		 */
		public static Point getPosition(LayoutParams params) {
			return params.position;
		}

		/**
		 * Returns the span.
		 */
		public static Point getSpan(LayoutParams params) {
			return params.span;
		}

		/**
		 * Sets the position override or null.
		 */
		public static void setOverridePosition(LayoutParams params, Point newPosition) {
			params.overridePosition = newPosition;
		}

		/**
		 * Sets the grid position of the view.
		 *
		 * @param position grid coordinates (null to enable auto-positioning)
		 * @see DashboardView
		 */
		public static void setPosition(LayoutParams params, Point position) {
			params.position = position;
		}

		public final Point span = new Point(1, 1);

		public final Point minSpan = new Point(1, 1);

		/**
		 * A value of 0 on an axis means no limit on that axis.
		 */
		public final Point maxSpan = new Point(0, 0);

		/** Grid position, or null if the view is placed automatically. */
		public Point position = null;

		/**
		 * Stores the override position, if set. Used to avoid permanent changes of
		 * the layout parameters.
		 */
		public Point overridePosition = null;

		/**
		 * Aspect ratio of column span to row span; 0 if unset.
		 */
		public float aspect = 0f;

		/**
		 * Creates a new set of layout parameters with the specified spans.
		 *
		 * @param colSpan The number of columns this view should span.
		 * @param rowSpan The number of rows this view should span.
		 */
		public LayoutParams(int colSpan, int rowSpan) {
			this(colSpan, rowSpan, null);
		}

		/**
		 * Creates a new set of layout parameters with the specified spans and
		 * position.
		 *
		 * <p><b>Note:</b>DashboardView may override the position you provide.</p>
		 *
		 * @param colSpan The number of columns this view should span.
		 * @param rowSpan The number of rows this view should span.
		 * @param position The position in a dashboard view in which this view
		 *     should be placed.
		 */
		public LayoutParams(int colSpan, int rowSpan,
				@Nullable Point position) {
			super(MATCH_PARENT, MATCH_PARENT);
			if (position != null) {
				// The position is copied, so later changes to the caller's Point do not move the
				// view.
				this.position = new Point(position.x, position.y);
			}
			this.span.set(colSpan, rowSpan);
		}

		/**
		 * Creates a new set of layout parameters for the specified context and
		 * attributes exposed by {@link R.styleable#DashboardView_Layout
		 * DashboardView_Layout} attribute set.
		 *
		 * @param c The application environment
		 * @param attrs The set of attributes from which to extract the layout
		 *              parameters values
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			this.loadAttributes(c, attrs);
		}

		/**
		 * Creates a new set of layout parameters from generic ones, using the
		 * default spans.
		 *
		 * @param source a LayoutParams instance
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			// This keeps the source's width and height. The spans stay 1x1 and no position is set.
			super(source);
		}

		/**
		 * Creates a new set of layout parameters with default values: columnSpan
		 * 1, rowSpan 1, aspect 0.
		 */
		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public static LayoutParams createDefault() {
			return LayoutParams.createEmpty();
		}

		public static LayoutParams createEmpty() {
			return new LayoutParams();
		}

		/**
		 * Returns the number of columns the view spans.
		 */
		public int getColSpan() {
			return this.span.x;
		}

		/**
		 * Returns the horizontal position of this component (0-based), taken from
		 * the override position if set.
		 */
		public int getPosX()
		{
			if (this.overridePosition == null) {
				// A view without a position reads as 0, 0 here.
				return this.position == null ? 0 : this.position.x;
			}
			else {
				return this.overridePosition.x;
			}
		}

		/**
		 * Returns the vertical position of this component (0-based), taken from
		 * the override position if set.
		 */
		public int getPosY()
		{
			if (this.overridePosition == null) {
				return this.position == null ? 0 : this.position.y;
			}
			else {
				return this.overridePosition.y;
			}
		}

		/**
		 * Returns the number of rows the view spans.
		 */
		public int getRowSpan() {
			return this.span.y;
		}

		public final void loadAttributes(final Context c, final AttributeSet attrs) {
			final TypedArray a = c.obtainStyledAttributes(attrs,
					R.styleable.DashboardView_Layout);
			try {
				// The minimums are set first, because setMinColSpan and setMinRowSpan may raise
				// the maximum. The maximum setters then apply the XML value, including 0 for no
				// limit. The spans come after both, so they are clamped.
				this.setMinColSpan(a.getInt(
						R.styleable.DashboardView_Layout_layout_minColumnSpan, 1));
				this.setMinRowSpan(a.getInt(
						R.styleable.DashboardView_Layout_layout_minRowSpan, 1));
				this.setMaxColSpan(a.getInt(
						R.styleable.DashboardView_Layout_layout_maxColumnSpan, 0));
				this.setMaxRowSpan(a.getInt(
						R.styleable.DashboardView_Layout_layout_maxRowSpan, 0));
				this.setColSpan(a.getInt(
						R.styleable.DashboardView_Layout_layout_columnSpan, 1));
				this.setRowSpan(a.getInt(
						R.styleable.DashboardView_Layout_layout_rowSpan, 1));
				// The aspect is assigned after the spans, so setColSpan and setRowSpan above do
				// not derive one span from the other.
				this.aspect = a.getInt(
						R.styleable.DashboardView_Layout_layout_aspect, 0);
				if (this.aspect > 0) {
					// Derive the smaller span from the bigger one
					if (this.span.x >= this.span.y) {
						// For example, aspect 2 and column span 4 give a row span of 2. The result
						// must lie within the minimum and maximum row span, or an exception is
						// thrown.
						final int rowSize = Math.round(this.span.x / this.aspect);
						if (rowSize < this.minSpan.y || (this.maxSpan.y != 0 && rowSize > this.maxSpan.y)) {
							throw new RuntimeException(String.format(
									"The rowspan (value: %d), calculated by columnspan and aspect, exceeds the bounds of valid rowspans (%d - %d).",
									rowSize, this.minSpan.y, this.maxSpan.y));
						}
						else {
							this.span.y = rowSize;
						}
					}
					else
					{
						// For example, aspect 0.5 and row span 4 give a column span of 2, which is
						// checked against the column span bounds.
						final int columnSize = Math.round(this.span.y * this.aspect);
						if (columnSize < this.minSpan.x || (this.maxSpan.x != 0 && columnSize > this.maxSpan.x)) {
							throw new RuntimeException(String.format(
									"The columnspan (value: %d), calculated by rowspan and aspect, exceeds the bounds of valid columnspans (%d - %d).",
									columnSize, this.minSpan.x, this.maxSpan.x));
						}
						else {
							this.span.x = Math.round(this.span.y * this.aspect);
						}
					}
				}
				final int x = a.getInt(R.styleable.DashboardView_Layout_layout_column, -1);
				final int y = a.getInt(R.styleable.DashboardView_Layout_layout_row, -1);
				// A position is set only when both column and row are given; -1 means the
				// attribute is absent.
				if (x != -1 && y != -1) {
					this.position = new Point(x, y);
				}
			}
			finally {
				a.recycle();
			}
		}

		/**
		 * Sets the number of columns the view spans, clamped to the minimum and
		 * maximum column span. With an aspect set, the row span follows.
		 *
		 * @param colSpan the column span
		 */
		public void setColSpan(int colSpan) {
			// For example, with minimum 1 and maximum 3, a request for 5 becomes 3. With aspect 2,
			// the row span then becomes round(3 / 2) = 2.
			this.span.x = Math.min(this.maxSpan.x == 0
					? Integer.MAX_VALUE
					: this.maxSpan.x, Math.max(this.minSpan.x, colSpan));
			if (this.aspect != 0) {
				this.span.y = Math.round(this.span.x / this.aspect);
			}
		}

		/**
		 * Sets the x and y coordinates of this view in the dashboard.
		 *
		 * @param x position on the horizontal axis
		 * @param y position on the vertical axis
		 * @see DashboardView
		 */
		public void setPosition(int x, int y) {
			// The existing Point is reused, so code holding a reference to it sees the change.
			if (this.position == null) {
				this.position = new Point(x, y);
			}
			else {
				this.position.set(x, y);
			}
		}

		public void setAspect(float aspect) {
			// Negative aspects become 0, which turns aspect handling off.
			this.aspect = Math.max(0, aspect);
		}

		/**
		 * Sets the minimum colSpan for resizing. If this is lower than 1, 1 will be
		 * used. A lower maximum is raised to the given value.
		 */
		public void setMinColSpan(int colSpan) {
			this.minSpan.x = Math.max(1, colSpan);
			// A maximum of 0, meaning no limit, is below any minimum. Calling this on its own
			// therefore turns an unlimited maximum into the given value.
			if (this.maxSpan.x < this.minSpan.x) {
				this.setMaxColSpan(colSpan);
			}
		}

		/**
		 * Sets the minimum rowSpan for resizing. If this is lower than 1, 1 will be
		 * used. A lower maximum is raised to the given value.
		 */
		public void setMinRowSpan(int rowSpan) {
			this.minSpan.y = Math.max(1, rowSpan);
			if (this.maxSpan.y < this.minSpan.y) {
				this.setMaxRowSpan(rowSpan);
			}
		}

		/**
		 * Sets the maximum colSpan for resizing. Negative values are treated as 0.
		 */
		public void setMaxColSpan(int colSpan) {
			this.maxSpan.x = Math.max(colSpan, 0);
		}

		/**
		 * Sets the maximum rowSpan for resizing. Negative values are treated as 0.
		 */
		public void setMaxRowSpan(int rowSpan) {
			this.maxSpan.y = Math.max(rowSpan, 0);
		}

		/**
		 * Sets the number of rows the view spans, clamped to the minimum and
		 * maximum row span. With an aspect set, the column span follows.
		 *
		 * @param rowSpan Row span
		 */
		public void setRowSpan(int rowSpan) {
			this.span.y = Math.min(this.maxSpan.y == 0
					? Integer.MAX_VALUE
					: this.maxSpan.y, Math.max(this.minSpan.y, rowSpan));
			if (this.aspect != 0) {
				// For example, aspect 2 and row span 2 give a column span of 4.
				this.span.x = Math.round(this.span.y * this.aspect);
			}
		}

		/**
		 * Sets both spans, each at least 1.
		 */
		public void setSize(final int columnSpan, final int rowSpan) {
			// This bypasses the minimum, maximum and aspect rules.
			this.span.x = Math.max(1, columnSpan);
			this.span.y = Math.max(1, rowSpan);
		}

		@NonNull
		@Override
		public String toString() {
			return DashboardView.getLogTag()
					+ ".LayoutParams { Pos: "
					+ (this.position == null
							? "<unset>"
							: this.position.x + "," + this.position.y)
					+ " | " + this.span.x + ","
					+ this.span.y + "}";
		}
	}
}
