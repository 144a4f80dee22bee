/*
 * Draws a checkable toggle button that paints one text string centred over its background
 * drawable. The text uses textColor when the view is enabled and checked, and disabledColor
 * otherwise. Clicks reach ClickListener, which init registers as the real View listener; it
 * toggles the checked state while enabled and then forwards to any delegate set through
 * setOnClickListener. setChecked notifies the OnCheckedChangeListener on a change, while the
 * binding adapter goes through setCheckedSilently, which does not. onMeasure takes the width from
 * the background's intrinsic width and derives the height from that width.
 */
package de.quadato.common.views.dayview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.BindingAdapter;

import de.quadato.common.R;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

public class DayView extends AppCompatImageButton implements Checkable {

    @ColorInt
    public int textColor;
    @Nullable
    public OnCheckedChangeListener checkedChangeListener;
    public Paint textPaint;
    public Rect backgroundBounds;
    public Rect textBounds;

    public String text;
    public int textSize;
    public boolean checked;
    public int backgroundWidth;
    public int backgroundHeight;
    /**
     * Used as the text colour whenever the view is disabled or unchecked; being final, it is the
     * same for every instance.
     */
    public final int disabledColor = -0xc8c8c9;
    public final ClickListener clickListener;

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before init, which registers this listener; it starts with no delegate.
        clickListener = new ClickListener(this, null);
        init(context, attrs, defStyleAttr);
    }

    @BindingAdapter("checkedSilently")
    public static void SetCheckedSilently(DayView dayView, boolean checked){
        if(dayView != null){
            dayView.setCheckedSilently(checked);
        }
    }


    public String getText() {
        return text;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At draw time the colour depends on enabled and checked, whatever setEnabled or
        // setTextColor put in the paint.
        textPaint.setColor((isEnabled() && checked) ? textColor : disabledColor);
        // Measures the current string into the reused textBounds rect so it can be centred.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Centres the text: in a 48x48 view with 14x10 text bounds, x = (48 - 14) / 2 = 17 and the
        // baseline y = (48 + 10) / 2 = 29.
        float x = (getWidth() - textBounds.width()) / 2f;
        float y = (getHeight() + textBounds.height()) / 2f;

        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED keeps the background's intrinsic width; for example, intrinsic 48 under
        // AT_MOST 100 with a larger max width gives 48, and EXACTLY 60 gives 60.
        int dimension = backgroundWidth;

        if (wSpecMode == MeasureSpec.EXACTLY) {
            dimension = wSpecSize;
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            dimension = Math.min(getMaxWidth(), Math.min(backgroundWidth, wSpecSize));
        }

        // Overwrites the intrinsic height taken from the background, so the height cases below
        // follow the chosen width.
        backgroundHeight = dimension;

        // EXACTLY keeps the spec size, AT_MOST takes the smallest of max height, width and spec,
        // and UNSPECIFIED uses the width; width 48 under AT_MOST 40 gives 40 when max height is
        // larger.
        if (hSpecMode != MeasureSpec.EXACTLY) {
            if (hSpecMode == MeasureSpec.AT_MOST) {
                hSpecSize = Math.min(getMaxHeight(), Math.min(backgroundHeight, hSpecSize));
            } else {
                hSpecSize = dimension;
            }
        }

        setMeasuredDimension(dimension, hSpecSize);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ignore click when dragging with multiple fingers is in progress
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The click fires on the press itself rather than on release; returning true keeps
            // super.onTouchEvent from seeing this ACTION_DOWN, and all other events are passed on.
            performClick();
            return true; // consume the event
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackground(Drawable drawable) {
        super.setBackground(drawable);
        // This override can run before init assigns backgroundBounds (for example from the
        // superclass constructor), so it creates the rect itself.
        if (this.backgroundBounds == null) {
            this.backgroundBounds = new Rect();
        }

        if (drawable != null) {
            // These intrinsic sizes feed onMeasure; a drawable without an intrinsic size reports
            // -1.
            this.backgroundWidth = drawable.getIntrinsicWidth();
            this.backgroundHeight = drawable.getIntrinsicHeight();
            this.backgroundBounds.set(drawable.getBounds());
        } else {
            this.backgroundWidth = this.backgroundHeight = 0;
            this.backgroundBounds.set(0, 0, 0, 0);
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        // Routed through setBackground so the size fields and bounds are refreshed for resources
        // too.
        setBackground(AppCompatResources.getDrawable(getContext(), resid));
    }

    @Override
    public void setChecked(boolean checked) {
        // Only real changes redraw and notify, so setting the current value does nothing; the
        // listener sees the state already updated.
        if(checked != this.checked){
            this.checked = checked;
            postInvalidate();

            if(checkedChangeListener != null){
                checkedChangeListener.onCheckedChange(this, this.checked);
            }

        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()){
            super.setEnabled(enabled);

            // Mirrors the colour rule that onDraw applies, so the paint matches at once.
            textPaint.setColor((enabled && checked) ? textColor : disabledColor);
            postInvalidate();
        }
    }

    public void setCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Replaces only the delegate; the internal ClickListener stays registered, so external
        // listeners run after the toggle and only while enabled.
        clickListener.setDelegate(l);
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void setTextColor(@ColorInt int color) {
        this.textColor = color;

        // A disabled view keeps its paint colour here; onDraw still applies textColor once the
        // view is enabled and checked.
        if (isEnabled()){
            this.textPaint.setColor(color);
        }

        postInvalidate();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        // The size goes straight to the Paint, so it is in pixels.
        this.textPaint.setTextSize(size);
        postInvalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void setCheckedSilently(boolean checked) {
        if(checked != this.checked){
            this.checked = checked;
            postInvalidate();
        }
    }

    public final void init(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // Registered through super because this class's setOnClickListener only stores a delegate.
        super.setOnClickListener(clickListener);
        setWillNotDraw(false);
        setFocusable(true);
        setFocusableInTouchMode(true);

        backgroundBounds = new Rect();
        textBounds = new Rect();
        // The paint and rects must exist before the setters below, which dereference textPaint.
        textPaint = new Paint();

        // Load the styled attributes and set their properties
        String defaultText = null;
        int defaultTextColor = getContext().getResources().getColor(R.color.lupus_orange);
        int defaultTextSize = ViewUtil.SpToPx(context,12);
        Drawable background = null;
        boolean defaultChecked = true;

        // Values read before any failure are kept, the rest stay at the defaults above, and the
        // finally block recycles the TypedArray.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DayView);
        try {
            defaultText = array.getString(R.styleable.DayView_android_text);
            background = array.getDrawable(R.styleable.DayView_android_background);
            defaultTextColor = array.getColor(R.styleable.DayView_android_textColor, defaultTextColor);
            defaultTextSize = array.getDimensionPixelSize(R.styleable.DayView_android_textSize, defaultTextSize);
            defaultChecked = array.getBoolean(R.styleable.DayView_android_checked, false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            array.recycle();
        }

        setTextSize(defaultTextSize);
        setTextColor(defaultTextColor);
        // checkedChangeListener is still null here, so this sets the state without a callback.
        setChecked(defaultChecked);
        setText(MiscUtil.GetValueOrDefault(defaultText, ""));
        // A background attribute takes precedence; otherwise the day_background drawable is used.
        if(background == null){
            setBackground(AppCompatResources.getDrawable(context, R.drawable.day_background));
        }else {
            setBackground(background);
        }
    }

    /**
     * Called from setChecked, and so from toggle and clicks, after the checked state changes.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(DayView dayView, boolean checked);
    }

    public static class ClickListener implements OnClickListener {

        public final DayView view;

        public OnClickListener delegate;

        public ClickListener(DayView view, @Nullable OnClickListener delegate) {
            this.view = view;
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            // A disabled view neither toggles nor forwards, and the delegate always receives the
            // DayView as its argument.
            if (view.isEnabled()){
                view.toggle();
                if (this.delegate != null){
                    this.delegate.onClick(view);
                }
            }

        }

        public void setDelegate(@Nullable OnClickListener delegate) {
            this.delegate = delegate;
        }
    }
}
