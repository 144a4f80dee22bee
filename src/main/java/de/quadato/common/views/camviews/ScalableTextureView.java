/*
 * Shows a TextureView's content fitted into the view and lets the user pinch-zoom and drag it, all
 * through one Matrix passed to setTransform. The owner reports the content buffer size with
 * setSurfaceSize. Measurement, size changes and that call can each run calculateMatrix, which
 * builds a fitted base matrix at zoom 1 and clamps the translation through fixTrans.
 * ZoomTouchListener, installed by the constructor, feeds a ScaleGestureDetector whose
 * ScaleListener multiplies saveScale and the matrix, while drags post-translate the same matrix.
 * The view, the listener and the scale listener share the mode AtomicInteger, so a pinch in
 * progress stops drags and extra touch forwarding.
 */
package de.quadato.common.views.camviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class ScalableTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final static String TAG = ScalableTextureView.class.getSimpleName();
    private final AtomicBoolean isMovementEnabled = new AtomicBoolean(true);
    private final AtomicBoolean isZoomingEnabled = new AtomicBoolean(true);
    /**
     * Gesture state, one of NONE, DRAG or ZOOM, shared with ZoomTouchListener and ScaleListener
     * through the constructor.
     */
    private final AtomicInteger mode = new AtomicInteger(0);
    /**
     * Scratch buffer that fixTrans refills on each call to read the current translation.
     */
    private final float[] matrixValues = new float[9];
    private final ZoomTouchListener touchListener;
    /**
     * Content size in view pixels at zoom 1, set by calculateMatrix; multiplied by saveScale it
     * gives the zoomed content size used for clamping.
     */
    private float origWidth;
    private float origHeight;
    private int measuredViewWidth;
    private int measuredViewHeight;
    private float maxScale = 5f;
    /**
     * Current zoom relative to the fitted base matrix; onScale keeps it between 1 and maxScale.
     */
    private float saveScale = 1f;
    private boolean keepAspect = true;
    private boolean allowScale = true;
    /**
     * Makes the next calculateMatrix rebuild the base matrix even while zoomed; that rebuild
     * clears it.
     */
    private boolean forceNextTime = true;
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;
    private SurfaceAvailableListener surfaceListener;
    private int desiredWidth;
    private int desiredHeight;
    private int currentSurfaceWidth;
    private int currentSurfaceHeight;
    private int oldSurfaceWidth;
    private int oldSurfaceHeight;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Only used as the pixel tolerance for clicks in onTouch, never stored in mode.
     */
    private static final int CLICK = 3;
    private final Matrix matrix = new Matrix();
    private View.OnTouchListener extraTouch;

    /**
     * Shifts the matrix so the content stays inside the view on each axis, using getFixTrans with
     * the zoomed content size; an unmeasured view with 0 width or height leaves the matrix
     * untouched.
     */
    private void fixTrans(int mwidth, int mheight) {
        if (mwidth == 0 || mheight == 0)
            return;
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = getFixTrans(transX, mwidth, origWidth * saveScale, 0);
        float fixTransY = getFixTrans(transY, mheight, origHeight * saveScale, 0);

        if (fixTransX != 0 || fixTransY != 0) {
            matrix.postTranslate(fixTransX, fixTransY);
        }
    }

    public void calculateMatrix(int viewWidth, int viewHeight, int surfaceWidth, int surfaceHeight) {
        calculateMatrix(viewWidth, viewHeight, surfaceWidth, surfaceHeight, false);
    }

    public ScalableTextureView(Context context) {
        this(context, null);
    }

    /**
     * Starts from the display size: width follows the width spec, and with keepAspect the desired
     * height becomes the final width, giving a square view unless the height spec is EXACTLY. Old
     * sizes are kept so the matrix is rebuilt only when the measured size changes. Example:
     * AT_MOST 1080 width on a 1080-pixel display with UNSPECIFIED height gives 1080x1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        oldMeasuredWidth = measuredViewWidth;
        oldMeasuredHeight = measuredViewHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Pass on size calculation to TextureView

        int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Default size = screen size
        desiredWidth = getResources().getDisplayMetrics().widthPixels;
        desiredHeight = getResources().getDisplayMetrics().heightPixels;

        int finalWidth, finalHeight;
        // Check whether there are restrictions for the desired size
        if (mWidthMode == MeasureSpec.EXACTLY) {
            // If there are restrictions use the exact value
            finalWidth = mWidthSize;
        } else if (mWidthMode == MeasureSpec.AT_MOST) {
            // If there is a maximum width keep within limit
            finalWidth = Math.min(desiredWidth, mWidthSize);
        } else {
            // Otherwise keep desired value
            finalWidth = desiredWidth;
        }

        if (keepAspect) {
            desiredHeight = finalWidth;
        }

        if (mHeightMode == MeasureSpec.EXACTLY) {
            finalHeight = mHeightSize;
        } else if (mHeightMode == MeasureSpec.AT_MOST) {
            finalHeight = Math.min(desiredHeight, mHeightSize);
        } else {
            finalHeight = desiredHeight;
        }
        measuredViewWidth = finalWidth;
        measuredViewHeight = finalHeight;
        setMeasuredDimension(finalWidth, finalHeight);

        if (oldMeasuredWidth != measuredViewWidth || oldMeasuredHeight != measuredViewHeight) {
            calculateMatrix(measuredViewWidth, measuredViewHeight, currentSurfaceWidth, currentSurfaceHeight);
        }
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * During a drag, an axis where the zoomed content fits inside the view gets no movement;
     * otherwise the finger delta passes through and fixTrans clamps it afterwards.
     */
    private float getFixDragTrans(float delta, float viewSize, float contentSize) {
        return (contentSize <= viewSize) ? 0 : delta;
    }

    /**
     * Returns the correction that brings trans into the allowed range: between 0 and half the
     * spare space when the content fits, between viewSize minus contentSize and 0 when it
     * overflows. Example: view 1000, content 2000, trans 50 gives range -1000..0 and returns -50;
     * trans -300 returns 0.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize, float extraXtras) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = (viewSize - contentSize) / 2f;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    public boolean getKeepAspect() {
        return keepAspect;
    }

    public float getMaxZoom() {
        return maxScale;
    }

    public int getSurfaceHeight() {
        return currentSurfaceHeight;
    }

    public int getSurfaceWidth() {
        return currentSurfaceWidth;
    }

    public boolean isMovementEnabled() {
        return isMovementEnabled.get();
    }

    /**
     * Exact comparison holds because onScale snaps saveScale to exactly 1 at the lower limit and
     * resetScale sets 1.
     */
    public boolean isZoomed() {
        return saveScale != 1f;
    }

    public boolean isZoomingEnabled() {
        return isZoomingEnabled.get();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A real size change forces a rebuild of the fitted base matrix with the current zoom
        // re-applied about the origin, discarding any drag offset.
        calculateMatrix(w, h, currentSurfaceWidth, currentSurfaceHeight, (w != oldw || h != oldh));
        invalidate();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureAvailable(this, true);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureAvailable(this, false);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    /**
     * Drops zoom to 1 and rebuilds the fitted matrix; forceLayout only flags the view for the next
     * layout pass.
     */
    public void resetScale() {
        oldMeasuredWidth = 0;
        oldMeasuredHeight = 0;
        saveScale = 1;
        forceNextTime = true;
        calculateMatrix(measuredViewWidth, measuredViewHeight, currentSurfaceWidth, currentSurfaceHeight);
        this.forceLayout();
    }

    public void setKeepAspect(boolean keepAspect) {
        if (keepAspect == this.keepAspect)
            return;
        this.keepAspect = keepAspect;
        resetScale();

    }

    public void setMaxZoom(float maxZoom) {
        this.maxScale = maxZoom;
    }

    public void setMovementEnabled(boolean movementEnabled) {
        this.isMovementEnabled.set(movementEnabled);
    }

    /**
     * Android's View keeps one touch listener, so this wrapper replaces any earlier one, including
     * the ZoomTouchListener installed by the constructor. It always returns true so the view keeps
     * receiving MOVE and UP after DOWN; the inner listener's result is ignored, and extraTouch is
     * skipped while a pinch is in progress.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(final View.OnTouchListener onTouchListener) {

        super.setOnTouchListener((view, event) -> {
            if (onTouchListener != null)
                onTouchListener.onTouch(view, event);
            if (mode.get() != ZOOM && extraTouch != null)
                extraTouch.onTouch(view, event);

            return true;
        });
    }

    /**
     * Rebuilds the fitted matrix at zoom 1, then scales it about the origin and clamps. Example: a
     * 1000x1000 view with 1000x562.5 content at y 218.75 and scale 2 gives 2000x1125 at y 437.5,
     * which fixTrans pulls back to y 0 because the allowed range is -125..0.
     */
    public void setScale(float scale) {
        oldMeasuredWidth = 0;
        oldMeasuredHeight = 0;
        saveScale = 1;
        forceNextTime = true;
        calculateMatrix(measuredViewWidth, measuredViewHeight, currentSurfaceWidth, currentSurfaceHeight);
        saveScale = scale;
        matrix.postScale(saveScale, saveScale);

        fixTrans(measuredViewWidth, measuredViewHeight);
        this.setTransform(matrix);
        this.forceLayout();
    }

    public void setSurfaceListener(@Nullable SurfaceAvailableListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    /**
     * Until a non-zero size is set, calculateMatrix returns early, so the transform is only built
     * once both view and surface sizes are known.
     */
    public void setSurfaceSize(int width, int height) {
        oldSurfaceWidth = currentSurfaceWidth;
        oldSurfaceHeight = currentSurfaceHeight;
        currentSurfaceWidth = width;
        currentSurfaceHeight = height;
        if (oldSurfaceWidth != currentSurfaceWidth || oldSurfaceHeight != currentSurfaceHeight) {
            calculateMatrix(measuredViewWidth, measuredViewHeight, currentSurfaceWidth, currentSurfaceHeight);
        }

    }

    /**
     * Zero sizes return early. While zoomed without force, the matrix is kept and only re-clamped.
     * With keepAspect, TextureView stretches the buffer to the view, so each axis is scaled by the
     * fitting factor over its own stretch factor and the spare space is split on both sides.
     * Example: view 1000x1000, surface 1920x1080 gives factors 0.521 and 0.926, setScale(1,
     * 0.5625), and content 1000x562.5 shifted down 218.75.
     */
    public void calculateMatrix(int viewWidth, int viewHeight, int surfaceWidth, int surfaceHeight, boolean forceUpdate) {
        if (viewWidth == 0 || viewHeight == 0 || surfaceWidth == 0 || surfaceHeight == 0)
            return;
        if (saveScale==1 || forceUpdate || forceNextTime) {
            forceNextTime = false;
            float tapScaleX = (float) viewWidth / (float) (surfaceWidth);
            float tapScaleY = (float) viewHeight / (float) (surfaceHeight);
            if (keepAspect) {
                float scaleX = Math.min(tapScaleX, tapScaleY);
                float scaleY = Math.min(tapScaleX, tapScaleY);
                matrix.setScale(
                        scaleX / tapScaleX
                        , scaleY / tapScaleY
                );

                // redundantXSpace holds the spare height and redundantYSpace the spare width,
                // matching how they are used below.
                float redundantXSpace = viewHeight - (scaleX * surfaceHeight);
                float redundantYSpace = viewWidth - (scaleY * surfaceWidth);
                origWidth = viewWidth - redundantYSpace;
                origHeight = viewHeight - redundantXSpace;

                matrix.postTranslate(redundantYSpace / 2f, redundantXSpace / 2f);
                if (saveScale != 1)
                    matrix.postScale(saveScale, saveScale);

            } else {
                // Without keepAspect the buffer fills the whole view as TextureView stretches it,
                // so the content size equals the view size.
                matrix.reset();
                origWidth = viewWidth;
                origHeight = viewHeight;
                if (saveScale != 1)
                    matrix.postScale(saveScale, saveScale);
            }

        }
        fixTrans(viewWidth, viewHeight);
        this.setTransform(matrix);

    }

    public void setZoomingEnabled(boolean zoomingEnabled) {
        isZoomingEnabled.set(zoomingEnabled);
    }

    /**
     * Called with true when the SurfaceTexture becomes available and with false when it is
     * destroyed.
     */
    public interface SurfaceAvailableListener {
        void onSurfaceTextureAvailable(TextureView textureView, boolean ThreadWaiter);
    }

    public ScalableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener gets the view's own atomics, so it reads the same state the setters change;
        // the next line goes through the overridden setOnTouchListener, so the zoom listener runs
        // inside its wrapper.
        touchListener = new ZoomTouchListener(context, mode, isZoomingEnabled, isMovementEnabled);
        setOnTouchListener(touchListener);
        setSurfaceTextureListener(this);
        desiredWidth = context.getResources().getDisplayMetrics().widthPixels;
        desiredHeight = context.getResources().getDisplayMetrics().heightPixels;
    }
    public final class ZoomTouchListener implements View.OnTouchListener {
        public final ScaleGestureDetector scaleDetector;
        public final AtomicBoolean zoomingEnabled;
        public final AtomicBoolean movementEnabled;
        public final PointF[] touchPoints;

        public ZoomTouchListener(Context context, AtomicInteger mode,
                                 AtomicBoolean isZoomingEnabled, AtomicBoolean isMovementEnabled) {
            super();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener(mode));
            zoomingEnabled = isZoomingEnabled;
            movementEnabled = isMovementEnabled;
            touchPoints = new PointF[]{new PointF(), new PointF()};
        }

        /**
         * Runs the scale detector first so onScale can update the matrix for this event, then
         * handles drag and click by action; DOWN, UP and MOVE end with setTransform, while other
         * actions return before it.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Disabling zoom mid-pinch ends the pinch state here, so ZOOM does not stay set.
            if (mode.get() == ZOOM && !zoomingEnabled.get())
                mode.set(NONE);

            if (zoomingEnabled.get()) {
                scaleDetector.onTouchEvent(event);
            } else if (extraTouch != null) {
                extraTouch.onTouch(view, event);
            }
            PointF curr = new PointF(event.getX(), event.getY());
            boolean result = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Index 0 is the start point for click detection and index 1 the last position
                    // for drag deltas.
                    touchPoints[1].set(curr);
                    touchPoints[0].set(curr);
                    mode.set(DRAG);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    mode.set(NONE);
                    break;

                case MotionEvent.ACTION_UP:
                    mode.set(NONE);
                    // Example: down at (100,100) and up at (102,101) gives diffs 2 and 1, both
                    // under 3, so the view's performClick runs.
                    int xDiff = (int) Math.abs(curr.x - touchPoints[0].x);
                    int yDiff = (int) Math.abs(curr.y - touchPoints[0].y);
                    if (xDiff < CLICK && yDiff < CLICK) {
                        performClick();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode.get() == DRAG) {
                        // With movement off, the drag returns here without applying the transform.
                        if (!movementEnabled.get())
                            return false;

                        // The delta is measured from the previous MOVE, not from DOWN, so each
                        // step translates incrementally.
                        float deltaX = curr.x - touchPoints[1].x;
                        float deltaY = curr.y - touchPoints[1].y;
                        float fixTransX = getFixDragTrans(deltaX, measuredViewWidth,
                                origWidth * saveScale);
                        float fixTransY = getFixDragTrans(deltaY, measuredViewHeight,
                                origHeight * saveScale);
                        matrix.postTranslate(fixTransX, fixTransY);
                        fixTrans(measuredViewWidth, measuredViewHeight);
                        touchPoints[1].set(curr.x, curr.y);
                    }
                    break;

                default:
                    // Other actions leave the transform untouched
                    return true;
            }

            setTransform(matrix);
            invalidate();
            return result;
        }

        public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public final AtomicInteger mode;

            public ScaleListener(AtomicInteger mode) {
                this.mode = mode;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the accumulated zoom to 1..maxScale and shrinks the step to match,
                // keeping the matrix scale and saveScale in step. Example: saveScale 4.5 with
                // factor 1.2 would give 5.4, so saveScale becomes 5 and the step becomes 5/4.5,
                // about 1.11.
                float mScaleFactor = detector.getScaleFactor();
                float origScale = saveScale;
                saveScale *= mScaleFactor;
                if (saveScale > maxScale) {
                    saveScale = maxScale;
                    mScaleFactor = maxScale / origScale;
                } else if (saveScale < 1f) {
                    saveScale = 1f;
                    mScaleFactor = 1f / origScale;
                }
                // Scale around the view center on an axis where the content fits, else around the gesture focus
                float focusX = origWidth * saveScale <= measuredViewWidth
                        ? measuredViewWidth / 2f : detector.getFocusX();
                float focusY = origHeight * saveScale <= measuredViewHeight
                        ? measuredViewHeight / 2f : detector.getFocusY();
                matrix.postScale(mScaleFactor, mScaleFactor, focusX, focusY);

                // The rescaled matrix is applied only by setTransform in onTouch after the
                // detector returns.
                fixTrans(measuredViewWidth, measuredViewHeight);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Setting ZOOM pauses drags and the wrapper's extraTouch forwarding; returning
                // true lets the detector go on delivering onScale.
                mode.set(ZOOM);
                return true;
            }
        }
    }
}
