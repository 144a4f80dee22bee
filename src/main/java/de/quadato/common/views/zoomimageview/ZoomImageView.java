/*
 * Displays a drawable that can be pinch-zoomed and dragged, all through one image Matrix with
 * scale type MATRIX. onMeasure builds a base matrix that fits the drawable into the view, centred
 * and keeping aspect by default, and records the fitted size in origWidth/origHeight.
 * ScaleListener and ZoomTouchListener then add scales and translations to that same matrix, and
 * fixTrans keeps the content from drifting out of the view. saveScale tracks zoom relative to the
 * fitted size. setZoom, resetScale and setKeepAspect clear the cached measure sizes and force a
 * new layout, so the next onMeasure rebuilds the matrix.
 */
package de.quadato.common.views.zoomimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import de.quadato.common.threading.Selector;

@Keep
public class ZoomImageView extends AppCompatImageView {

    private static final String TAG = ZoomImageView.class.getSimpleName();
    /**
     * Intrinsic drawable size from the last base fit; onMeasure compares it to spot a new
     * drawable, and getAspectRatio uses it.
     */
    public int bmHeight;
    public int bmWidth;
    /**
     * Touch slop in pixels; an ACTION_UP within this distance of the down point on both axes can
     * count as a click.
     */
    private final int maxSlop;

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Clamping also adjusts the applied factor so the matrix stays in step with saveScale:
            // with saveScale 4, maxScale 5 and factor 1.5, saveScale becomes 5 and the matrix gets
            // 5 / 4 = 1.25.
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float previousScale = ZoomImageView.this.saveScale;
            ZoomImageView.this.saveScale *= scaleFactor;
            if (ZoomImageView.this.saveScale > ZoomImageView.this.maxScale) {
                ZoomImageView.this.saveScale = ZoomImageView.this.maxScale;
                scaleFactor = ZoomImageView.this.maxScale / previousScale;
            } else if (ZoomImageView.this.saveScale < ZoomImageView.this.minScale) {
                ZoomImageView.this.saveScale = ZoomImageView.this.minScale;
                scaleFactor = ZoomImageView.this.minScale / previousScale;
            }
            // While the scaled content fits the view on an axis, the pivot is the view centre, so
            // the content stays centred; once it overflows, the pinch focus is used.
            float focusX = ZoomImageView.this.origWidth * ZoomImageView.this.saveScale <= ZoomImageView.this.viewWidth ? ZoomImageView.this.viewWidth / 2.0f : scaleGestureDetector.getFocusX();
            float focusY = ZoomImageView.this.origHeight * ZoomImageView.this.saveScale <= ZoomImageView.this.viewHeight ? ZoomImageView.this.viewHeight / 2.0f : scaleGestureDetector.getFocusY();
            ZoomImageView.this.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            // Scaling around an off-centre focus can pull an edge inside the view, so the
            // translation is clamped again.
            ZoomImageView.this.fixTrans();
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Touches are withheld from the external listener until the pinch ends.
            ZoomImageView.this.mode = ZOOM;
            return true;
        }
    }

    /**
     * Installed by init as the view's real touch listener. When scaling is allowed, it feeds the
     * scale detector, forwards events to the external listener, updates the pan and applies the
     * matrix. When scaling is not allowed, it hands the event to the external listener and returns
     * that listener's result.
     */
    public class ZoomTouchListener implements OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (ZoomImageView.this.allowScale) {
                // The detector runs first so that onScaleBegin can switch mode to ZOOM before the
                // forwarding check below.
                ZoomImageView.this.mScaleDetector.onTouchEvent(motionEvent);
                // touches shortly after a pinch zoom are not forwarded to the external listener
                if (!(ZoomImageView.this.mode == ZOOM || motionEvent.getEventTime() <= ZoomImageView.this.lastZoomEnd || ZoomImageView.this.touchListener == null)) {
                    ZoomImageView.this.touchListener.onTouch(view, motionEvent);
                }
                PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only a single-pointer down starts a drag; start keeps the down point for
                        // tap detection, and last is the reference for move deltas.
                        if (motionEvent.getPointerCount() == 1) {
                            ZoomImageView.this.last.set(pointF);
                            ZoomImageView.this.start.set(ZoomImageView.this.last);
                            ZoomImageView.this.mode = DRAG;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // No panning when idle (NONE) or when movement is disabled. An axis
                        // where the content fits gets no drag delta at all.
                        if (!(ZoomImageView.this.mode == NONE || ZoomImageView.this.movementDisabled)) {
                            // Each delta is measured from last, which is then moved to this point,
                            // so every move applies only the movement since the previous event.
                            float dragTransX = ZoomImageView.this.getFixDragTrans(pointF.x - ZoomImageView.this.last.x, ZoomImageView.this.viewWidth, ZoomImageView.this.origWidth * ZoomImageView.this.saveScale);
                            float dragTransY = ZoomImageView.this.getFixDragTrans(pointF.y - ZoomImageView.this.last.y, ZoomImageView.this.viewHeight, ZoomImageView.this.origHeight * ZoomImageView.this.saveScale);
                            ZoomImageView.this.matrix.postTranslate(dragTransX, dragTransY);
                            ZoomImageView.this.fixTrans();
                            ZoomImageView.this.last.set(pointF.x, pointF.y);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ZoomImageView.this.mode == ZOOM) {
                            // Forwarding to the external listener stays blocked until
                            // SuppressZoomTouchDelay ms after the pinch ended.
                            ZoomImageView.this.lastZoomEnd = motionEvent.getEventTime() + SuppressZoomTouchDelay;
                        }
                        ZoomImageView.this.mode = NONE;
                        int dx = (int) Math.abs(pointF.x - ZoomImageView.this.start.x);
                        int dy = (int) Math.abs(pointF.y - ZoomImageView.this.start.y);
                        // A tap needs little travel and little time: with maxSlop 16, a 5 px move
                        // lasting 80 ms, shorter than the tap timeout, triggers performClick.
                        if (dx < ZoomImageView.this.maxSlop && dy < ZoomImageView.this.maxSlop && motionEvent.getEventTime() - motionEvent.getDownTime() < ViewConfiguration.getTapTimeout()) {
                            performClick();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (ZoomImageView.this.mode == ZOOM) {
                            ZoomImageView.this.lastZoomEnd = motionEvent.getEventTime() + SuppressZoomTouchDelay;
                        }
                        ZoomImageView.this.mode = NONE;
                        break;
                    default:
                        break;
                }
                // Applied after every event, so pan and zoom changes become visible on the same
                // event.
                ZoomImageView.this.setImageMatrix(ZoomImageView.this.matrix);
            } else if (ZoomImageView.this.touchListener != null) {
                return ZoomImageView.this.touchListener.onTouch(view, motionEvent);
            }
            // Hands the event to this view's own onTouchEvent and then always reports the event as
            // consumed.
            ZoomImageView.this.superTouch.select(motionEvent);
            return true;
        }
    }

    private void fixTrans() {
        // Values 2 and 5 of the 3x3 matrix are the x and y translation; only a nonzero correction
        // is posted.
        this.matrix.getValues(this.matrixValues);
        float transX = this.matrixValues[2];
        float transY = this.matrixValues[5];
        float fixTransX = getFixTrans(transX, this.viewWidth, this.origWidth * this.saveScale);
        float fixTransY = getFixTrans(transY, this.viewHeight, this.origHeight * this.saveScale);
        if (!(fixTransX == 0.0f && fixTransY == 0.0f)) {
            this.matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    private float getFixDragTrans(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0.0f : delta;
    }

    /**
     * Returns the shift that brings trans back into the allowed range: [0, view - content] when
     * the content fits, otherwise [view - content, 0]. For example, with view 1000 and content
     * 1500 the range is [-500, 0], so trans -700 returns 200 and trans 50 returns -50.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float maxTrans;
        float minTrans;
        if (contentSize <= viewSize) {
            maxTrans = viewSize - contentSize;
            minTrans = 0.0f;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0.0f;
        }
        if (trans < minTrans) {
            return -trans + minTrans;
        }
        if (trans > maxTrans) {
            return -trans + maxTrans;
        }
        return 0.0f;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(@NonNull Context context) {
        super.setClickable(true);
        this.mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        setCropToPadding(false);
        setImageMatrix(this.matrix);
        setScaleType(ScaleType.MATRIX);
        super.setOnTouchListener(this.zoomTouchListener);
    }

    public void clear() {
        setImageURI(null);
        // Passes through the overridden setImageDrawable, which refits the matrix to the
        // transparent drawable.
        setImageDrawable(transparentDrawable);
        postInvalidate();
    }

    public void forceLayout() {
        // While visible, switching to GONE and back makes the view be measured again, which lets
        // onMeasure rebuild the matrix once the size cache is cleared.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        } else
            super.forceLayout();
    }

    /**
     * Ratio of width to height, taken from the bitmap size of the last fit, else the drawable's
     * intrinsic size, else the view's size; with bmWidth 400 and bmHeight 300 it returns 1.333.
     */
    public float getAspectRatio() {
        if (!this.keepAspect) {
            return ((float) getWidth()) / getHeight();
        }
        if (this.bmWidth == 0 || this.bmHeight == 0) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                return ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            }
            return ((float) getWidth()) / getHeight();
        }
        return ((float) bmWidth) / bmHeight;
    }

    @Nullable
    public synchronized Bitmap getBitmap() {
        try {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bm = bitmapDrawable.getBitmap();
                if (bm != null && !bm.isRecycled())
                    return bm;
            }
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean getKeepAspect() {
        return keepAspect;
    }

    public float getMaxZoom() {
        return maxScale;
    }

    public float getScaleFactor() {
        return saveScale;
    }

    public int getUnprojectedHeight() {
        // The fitted content height in drawable pixels, as computed in onMeasure; falls back to
        // the view height while it is unset.
        return unprojectedHeight == null ? getHeight() : unprojectedHeight;
    }

    public int getUnprojectedWidth() {
        return unprojectedWidth == null ? getWidth() : unprojectedWidth;
    }

    public void invalidate() {
        // Invalidation requests are dropped until the view is laid out, while a layout is running,
        // and while it has no parent.
        if (isLaidOut() && !isInLayout() && getParent() != null) {
            super.invalidate();
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes become the view size whatever the spec mode is.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Skips work when neither the drawable size nor the view size changed since the last
            // rebuild, or when either view dimension is zero.
            if ((getDrawable().getIntrinsicWidth() == this.bmWidth && getDrawable().getIntrinsicHeight() == this.bmHeight && this.oldMeasuredWidth == this.viewWidth && this.oldMeasuredHeight
                    == this.viewHeight) || this.viewWidth == 0 || this.viewHeight == 0) {
                return;
            }
        } else if ((this.oldMeasuredWidth == this.viewWidth && this.oldMeasuredHeight == this.viewHeight) || this.viewWidth == 0 || this.viewHeight == 0) {
            return;
        }
        this.oldMeasuredHeight = this.viewHeight;
        this.oldMeasuredWidth = this.viewWidth;
        // The base fit is rebuilt only while unzoomed; a zoomed matrix is kept and only re-clamped
        // by fixTrans.
        if (this.saveScale == 1.0f) {
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                this.unprojectedHeight = this.unprojectedWidth = null;
                return;
            }
            this.bmWidth = drawable.getIntrinsicWidth();
            this.bmHeight = drawable.getIntrinsicHeight();
            float scaleX = ((float) this.viewWidth) / this.bmWidth;
            float scaleY = ((float) this.viewHeight) / this.bmHeight;
            // For example, view 1000x800 with bitmap 2000x1000 gives scaleX 0.5 and scaleY 0.8, so
            // both become 0.5. The content is fitted to 1000x500, leaving 300 px of vertical
            // space, so it is moved down 150, and the unprojected size is 2000x1000.
            if (this.keepAspect) {
                scaleX = Math.min(scaleX, scaleY);
                scaleY = scaleX;
                this.matrix.setScale(scaleX, scaleY);
                float redundantYSpace = this.viewHeight - this.bmHeight * scaleY;
                float redundantXSpace = this.viewWidth - this.bmWidth * scaleX;
                this.origWidth = this.viewWidth - redundantXSpace;
                this.origHeight = this.viewHeight - redundantYSpace;
                this.matrix.postTranslate(redundantXSpace / 2.0f, redundantYSpace / 2.0f);
                this.unprojectedWidth = (int) (this.origWidth / scaleX);
                this.unprojectedHeight = (int) (this.origHeight / scaleY);
            } else {
                // Without keepAspect, each axis is stretched on its own to fill the view.
                this.matrix.setScale(scaleX, scaleY);
                this.origWidth = this.viewWidth;
                this.origHeight = this.viewHeight;
                this.unprojectedWidth = (int) (this.origWidth / scaleX);
                this.unprojectedHeight = (int) (this.origHeight / scaleY);
            }
        }
        fixTrans();
        // A pending setZoom value is applied once after the base fit, pivoting on the view centre,
        // and then cleared.
        if (this.setZoom != null) {
            this.saveScale = this.setZoom;
            this.setZoom = null;
            this.matrix.postScale(this.saveScale, this.saveScale, this.viewWidth / 2.0f, this.viewHeight / 2.0f);
        }
        setImageMatrix(this.matrix);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The raw sizes are passed as measure specs; their mode bits are zero, so
        // MeasureSpec.getSize returns them unchanged in onMeasure.
        measure(w, h);
        invalidate();
    }

    public void resetScale() {
        // Zeroing the cached sizes defeats onMeasure's early return, and a saveScale of 1 makes it
        // rebuild the base fit.
        this.oldMeasuredWidth = 0;
        this.oldMeasuredHeight = 0;
        this.saveScale = 1.0f;
        forceLayout();
    }

    @UiThread
    public synchronized void setImageDrawable(Drawable drawable) {
        // A null drawable, or a BitmapDrawable whose bitmap is null or recycled, is ignored and
        // the current image stays. An accepted drawable triggers measure with the last view size,
        // so the matrix is refitted to the new intrinsic size.
        if (drawable != null)
            if (drawable instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    super.setImageDrawable(drawable);
                    measure(this.viewWidth, this.viewHeight);
                }
            } else {
                super.setImageDrawable(drawable);
                measure(this.viewWidth, this.viewHeight);
            }
    }

    public boolean isScaleAllowed() {
        return this.allowScale;
    }

    public boolean isZoomed() {
        // minScale is 1, so any pinch beyond the fitted size counts as zoomed.
        return this.saveScale != 1;
    }

    public boolean isMovementDisabled() {
        return movementDisabled;
    }

    public void setKeepAspect(boolean keepAspect) {
        if (keepAspect != this.keepAspect) {
            this.keepAspect = keepAspect;
            resetScale();
        }
    }

    public void allowScale(boolean allowScale) {
        this.allowScale = allowScale;
        // Turning scaling off ends any gesture mode and drops the zoom back to the base fit.
        if (!allowScale) {
            this.mode = NONE;
            resetScale();
        }
    }

    public void setMaxZoom(float maxZoom) {
        // Only bounds later pinches and setZoom calls; the current saveScale is left as it is.
        this.maxScale = maxZoom;
    }

    @CallSuper
    public void setMovementEnabled(boolean enabled) {
        this.movementDisabled = !enabled;
    }

    public void setOnTouchListener(@Nullable View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    public void setZoom(float zoom) {
        this.oldMeasuredWidth = 0;
        this.oldMeasuredHeight = 0;
        this.saveScale = 1.0f;
        // Clamped to [1, maxScale]: with maxScale 5, a zoom of 8 becomes 5. It is kept pending
        // until the next onMeasure has rebuilt the base fit.
        this.setZoom = Math.max(1f, Math.min(maxScale, zoom));
        forceLayout();
    }

    private final ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    private View.OnTouchListener touchListener;

    private final ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
    /**
     * Calling select runs this view's own onTouchEvent.
     */
    private final Selector<MotionEvent, Boolean> superTouch = this::onTouchEvent;
    private final PointF last = new PointF();
    private final PointF start = new PointF();

    private float[] matrixValues;
    private ScaleGestureDetector mScaleDetector;

    private Integer unprojectedWidth;
    private Integer unprojectedHeight;

    private Matrix matrix;

    private int viewWidth;
    private int viewHeight;
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;

    private float minScale = 1f;
    private float maxScale = 5f;

    /**
     * One of NONE, DRAG or ZOOM; only ZOOM blocks forwarding, and NONE blocks panning.
     */
    private int mode = NONE;
    public boolean movementDisabled;
    public float origWidth;
    public float origHeight;

    /**
     * Zoom relative to the fitted size, kept within minScale..maxScale by ScaleListener.
     */
    private float saveScale = 1f;

    private boolean keepAspect = true;
    private boolean allowScale = true;

    private Float setZoom = null;

    /**
     * Event time until which forwarding to the external listener is suppressed after a pinch.
     */
    private long lastZoomEnd;

    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private final static int SuppressZoomTouchDelay = 300;

    public ZoomImageView(Context context) {
        super(context);
        // maxSlop is final and must be set before init; each constructor does both in this order.
        this.maxSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.maxSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.maxSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

}
