/*
 * Draws a full-size overlay that fills the whole view with one colour except for an optional
 * rectangular hole, so whatever lies beneath stays visible through it. Setting the hole or a new
 * size recomputes eight strips around it. onDraw paints only the non-empty strips, or the whole
 * area when no hole is set. While a finger is down the strips switch to the highlight paint,
 * provided a highlight colour has been set. Touch state is tracked in onTouchEvent and reset on
 * attach.
 */
package de.quadato.lupusec.views.tutorialview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import androidx.annotation.Nullable;

public class TutorialView extends AbsoluteLayout {
    public Paint backgroundPaint;
    public Paint highlightPaint;
    /**
     * Set by setHighlightColor; the highlight paint is used only when this and touching are both
     * true.
     */
    public boolean highlighted;
    public boolean touching;
    /**
     * Last size from onSizeChanged; the right and bottom strips reach out to these values.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * The hole in view coordinates; an empty rect means no hole, and the whole view is painted.
     * Its edges feed every strip in updateRects.
     */
    public final Rect transparentRegion;
    public final Rect topLeftRect;
    public final Rect topRect;
    public final Rect topRightRect;
    public final Rect leftRect;
    public final Rect rightRect;
    public final Rect bottomLeftRect;
    public final Rect bottomRect;
    public final Rect bottomRightRect;

    public TutorialView(Context context) {
        this(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The three- and four-argument constructors each call a different super constructor, so each
     * must assign the final rects itself before initView runs.
     */
    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.highlighted = false;
        this.touching = false;
        this.transparentRegion = new Rect();
        this.topLeftRect = new Rect();
        this.topRect = new Rect();
        this.topRightRect = new Rect();
        this.leftRect = new Rect();
        this.rightRect = new Rect();
        this.bottomLeftRect = new Rect();
        this.bottomRect = new Rect();
        this.bottomRightRect = new Rect();
        this.initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.highlighted = false;
        this.touching = false;
        this.transparentRegion = new Rect();
        this.topLeftRect = new Rect();
        this.topRect = new Rect();
        this.topRightRect = new Rect();
        this.leftRect = new Rect();
        this.rightRect = new Rect();
        this.bottomLeftRect = new Rect();
        this.bottomRect = new Rect();
        this.bottomRightRect = new Rect();
        this.initView(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Being clickable lets the inherited touch handling claim the gesture, so the overlay
        // consumes touches over its whole area, the hole included.
        this.setClickable(true);
        this.setDescendantFocusability(393216);
        this.transparentRegion.setEmpty();
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setAntiAlias(false);
        this.backgroundPaint.setDither(false);
        this.highlightPaint = new Paint();
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setAntiAlias(false);
        this.highlightPaint.setDither(false);
        // ViewGroups skip onDraw by default; this turns it on so the strips get painted.
        this.setWillNotDraw(false);
    }

    // splits the area around the transparent region into eight rectangles
    public final void updateRects() {
        // With a 1000x2000 view and hole (100,200,300,400): top-left is (0,0,100,200), top is
        // (100,0,300,200), top-right is (300,0,1000,200) and bottom is (100,400,300,2000). A hole
        // touching the left edge gives the three left strips zero width, and onDraw skips them as
        // empty.
        this.topLeftRect.set(0, 0, this.transparentRegion.left, this.transparentRegion.top);
        this.topRect.set(this.transparentRegion.left, 0, this.transparentRegion.right, this.transparentRegion.top);
        this.topRightRect.set(this.transparentRegion.right, 0, this.viewWidth, this.transparentRegion.top);
        this.leftRect.set(0, this.transparentRegion.top, this.transparentRegion.left, this.transparentRegion.bottom);
        this.rightRect.set(this.transparentRegion.right, this.transparentRegion.top, this.viewWidth, this.transparentRegion.bottom);
        this.bottomLeftRect.set(0, this.transparentRegion.bottom, this.transparentRegion.left, this.viewHeight);
        this.bottomRect.set(this.transparentRegion.left, this.transparentRegion.bottom, this.transparentRegion.right, this.viewHeight);
        this.bottomRightRect.set(this.transparentRegion.right, this.transparentRegion.bottom, this.viewWidth, this.viewHeight);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the colour lands only in backgroundPaint, which onDraw uses; no
        // ordinary view background is set.
        this.backgroundPaint.setColor(color);
    }

    public void clearTransparentRegion() {
        this.transparentRegion.setEmpty();
        this.postInvalidate();
    }

    /**
     * Returns the live field, not a copy. Changing it directly neither recomputes the strips nor
     * redraws until setTransparentRegion or a size change runs.
     */
    public Rect getTransparentRegion() {
        return this.transparentRegion;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh attach starts without the touch highlight, whatever the last gesture left
        // behind.
        this.touching = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The highlight needs both a colour set and a finger down; otherwise the normal paint is
        // used.
        Paint paint = this.highlighted && this.touching ? this.highlightPaint : this.backgroundPaint;
        if(this.transparentRegion.isEmpty()) {
            // Without a hole the strips may hold stale values, so the full size is painted
            // directly.
            canvas.drawRect(0.0F, 0.0F, (float)this.viewWidth, (float)this.viewHeight, paint);
        } else {
            if(!this.topLeftRect.isEmpty()) {
                canvas.drawRect(this.topLeftRect, paint);
            }

            if(!this.topRect.isEmpty()) {
                canvas.drawRect(this.topRect, paint);
            }

            if(!this.topRightRect.isEmpty()) {
                canvas.drawRect(this.topRightRect, paint);
            }

            if(!this.leftRect.isEmpty()) {
                canvas.drawRect(this.leftRect, paint);
            }

            if(!this.rightRect.isEmpty()) {
                canvas.drawRect(this.rightRect, paint);
            }

            if(!this.bottomLeftRect.isEmpty()) {
                canvas.drawRect(this.bottomLeftRect, paint);
            }

            if(!this.bottomRect.isEmpty()) {
                canvas.drawRect(this.bottomRect, paint);
            }

            if(!this.bottomRightRect.isEmpty()) {
                canvas.drawRect(this.bottomRightRect, paint);
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The strips must be rebuilt because the outer ones end at the new width and height.
        this.updateRects();
        this.postInvalidate();
    }

    public void setTransparentRegion(Rect region) {
        // Copies the values, so the caller keeps its own Rect.
        this.transparentRegion.set(region);
        this.updateRects();
        this.postInvalidate();
    }

    public void setTransparentRegion(int left, int top, int right, int bottom) {
        this.transparentRegion.set(left, top, right, bottom);
        this.updateRects();
        this.postInvalidate();
    }

    public void setHighlightColor(@Nullable Integer color) {
        if(color == null) {
            // Null turns highlighting off but leaves the previous highlight colour in the paint.
            this.highlighted = false;
        } else {
            this.highlighted = true;
            this.highlightPaint.setColor(color.intValue());
        }

        this.postInvalidate();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first down or pointer-down repaints; further pointers change nothing.
                // Both cases fall through to the default branch, so every event still ends in the
                // inherited handler.
                if(!this.touching) {
                    this.touching = true;
                    this.invalidate();
                }
            default:
                return super.onTouchEvent(event);
            case -1:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                // Any pointer-up clears the state, even while other fingers remain down.
                if(this.touching) {
                    this.touching = false;
                    this.invalidate();
                }

                return super.onTouchEvent(event);
        }
    }
}
