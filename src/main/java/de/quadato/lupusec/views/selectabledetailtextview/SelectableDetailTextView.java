/*
 * A checkable square button that draws a centered title with a text line below it, painting both
 * in textColor when checked and in uncheckedColor when not. The constructor reads XML attributes,
 * loads optional asset fonts and applies everything through the public setters. Clicks go through
 * the inner ClickListener, which toggles the checked state before calling any delegate given to
 * setOnClickListener. A single-finger press performs the click at once, so the toggle fires on
 * touch-down. onMeasure sizes the button from the background's intrinsic width and makes the
 * height follow the width.
 */
package de.quadato.lupusec.views.selectabledetailtextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;


public class SelectableDetailTextView extends AppCompatImageButton implements Checkable {
    public String title;
    public String text;
    @ColorInt
    public int textColor;
    public int textSize;
    public int titleSize;
    public boolean checked;
    public int maxWidth;
    public int maxHeight;
    public int backgroundWidth;
    public int backgroundHeight;
    public Paint textPaint;
    public Paint titlePaint;
    public final Rect textBounds = new Rect();
    public final Rect titleBounds = new Rect();
    /**
     * Opaque color used for title and text whenever the view is unchecked.
     */
    public int uncheckedColor = 0xFF373737;
    public OnCheckedChangeListener checkedChangeListener;
    /**
     * Installed once in initialize via super.setOnClickListener; the overridden setOnClickListener
     * only swaps its delegate, so toggling cannot be replaced by callers.
     */
    public final ClickListener clickListener = new ClickListener(this, null);

    public static class ClickListener implements OnClickListener {
        public SelectableDetailTextView view;
        public OnClickListener delegate;

        public ClickListener(SelectableDetailTextView view, OnClickListener delegate) {
            this.view = view;
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            // Disabled views ignore the click entirely, so neither the toggle nor the delegate
            // runs.
            if (view.isEnabled()) {
                // Toggling first means a delegate calling isChecked already sees the new state.
                view.toggle();
                if (delegate != null) {
                    delegate.onClick(view);
                }
            }
        }

        public void setDelegate(@Nullable OnClickListener delegate) {
            this.delegate = delegate;
        }
    }

    public SelectableDetailTextView(Context context) {
        this(context, null);
    }

    public SelectableDetailTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableDetailTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    public final void initialize(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super.setOnClickListener(clickListener);
        setWillNotDraw(false);  //needed that onDraw will be called by the framework
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.textPaint = new Paint();
        this.titlePaint = new Paint();
        // Defaults of 12sp text and the orange color apply when the XML gives no value.
        int _textSize = ViewUtil.SpToPx(context, 12.0F);
        int _textColor = getContext().getResources().getColor(R.color.lupus_orange);
        int _titleSize = ViewUtil.SpToPx(context, 14.0F);
        boolean _checked = true;
        String _text = null;
        String _title = null;
        String fontText = null;
        String fontTitle = null;
        // Passing null attrs, as the one-argument constructor does, yields an array that returns
        // only the defaults given below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectableDetailTextView);
        Drawable _background = null;

        try {
            this.maxWidth = typedArray.getDimensionPixelSize(R.styleable.SelectableDetailTextView_android_maxWidth, Integer.MAX_VALUE);
            this.maxHeight = typedArray.getDimensionPixelSize(R.styleable.SelectableDetailTextView_android_maxHeight, Integer.MAX_VALUE);
            _title = typedArray.getString(R.styleable.SelectableDetailTextView_detailTitle);
            _text = typedArray.getString(R.styleable.SelectableDetailTextView_android_text);
            _background = typedArray.getDrawable(R.styleable.SelectableDetailTextView_android_background);
            _textColor = typedArray.getColor(R.styleable.SelectableDetailTextView_android_textColor, _textColor);
            _textSize = typedArray.getDimensionPixelSize(R.styleable.SelectableDetailTextView_android_textSize, _textSize);
            // When titleTextSize is absent the title takes the already resolved text size, so a
            // custom android:textSize also sizes the title.
            _titleSize = typedArray.getDimensionPixelSize(R.styleable.SelectableDetailTextView_titleTextSize, _textSize);
            // Checked defaults to false; if reading fails before this line, _checked keeps its
            // initial true.
            _checked = typedArray.getBoolean(R.styleable.SelectableDetailTextView_android_checked, false);
            fontText = typedArray.getString(R.styleable.SelectableDetailTextView_fontFamilyText);
            fontTitle = typedArray.getString(R.styleable.SelectableDetailTextView_fontFamilyTitle);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The TypedArray is recycled on every path, including failure.
            typedArray.recycle();
        }


        Typeface type = loadTypeface(fontText);
        if (type != null) {
            textPaint.setTypeface(type);
        }

        type = loadTypeface(fontTitle);
        if (type != null) {
            titlePaint.setTypeface(type);
        }


        setTextSize(_textSize);
        setTitleSize(_titleSize);
        setTextColor(_textColor);
        // The field starts false, so setChecked(false) is a no-op here; no listener is set yet, so
        // nothing is notified during construction either way.
        setChecked(_checked);
        setTitle(MiscUtil.GetValueOrDefault(_title, ""));
        setText(MiscUtil.GetValueOrDefault(_text, ""));
        // Without an XML background the drawable resource day_back is used, which also gives
        // onMeasure a background width to work from.
        if (_background == null) {
            setBackground(AppCompatResources.getDrawable(context, R.drawable.day_back));
        } else {
            setBackground(_background);
        }
    }

    @Nullable
    public final Typeface loadTypeface(String fontText) {
        Typeface typeface = null;
        if (fontText != null) {
            if (!fontText.endsWith(".ttf")) {
                fontText += ".ttf";
            }

            try {
                typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + fontText);
            } catch (RuntimeException e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            }
        }

        return typeface;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Title and text must be non-null here; bounds are measured again on every draw, so size
        // or text changes need only an invalidate.
        titlePaint.getTextBounds(title, 0, title.length(), titleBounds);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int combinedHeight = textBounds.height() + titleBounds.height();
        float xTitle = (getWidth() - titleBounds.width()) / 2f;
        // Centers the title and text block vertically; drawText takes a baseline, so the title
        // height is added. With a 200x200 view, title bounds 80x20 and text height 15: combined
        // 35, xTitle (200-80)/2 = 60, yTitle 82.5 + 20 = 102.5.
        float yTitle = ((getHeight() - combinedHeight) / 2f) + titleBounds.height();
        // Color is chosen from the checked state on each draw, so the paint colors set by the
        // setters are overwritten here.
        titlePaint.setColor(checked ? textColor : uncheckedColor);
        canvas.drawText(title, xTitle, yTitle, titlePaint);
        float x = (getWidth() - textBounds.width()) / 2f;
        // The text baseline sits one title height below the title baseline, 122.5 in the example
        // above.
        float y = yTitle + titleBounds.height();
        textPaint.setColor(checked ? textColor : uncheckedColor);
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width example: AT_MOST 500 with a 120 px background gives 120; EXACTLY 500 keeps 500;
        // UNSPECIFIED takes 120. Each result is then capped by maxWidth.
        if (widthMode == MeasureSpec.EXACTLY) {
            // parent view states a precise size
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // parent view states a maximum size
            widthSize = Math.min(backgroundWidth, widthSize);
        } else {
            //No size available for child, use background size instead
            widthSize = backgroundWidth;
        }

        widthSize = Math.min(maxWidth, widthSize);

        backgroundHeight = widthSize; //always quadratic buttons
        // Height follows the resolved width unless the parent fixes it: AT_MOST 80 with width 120
        // gives 80, UNSPECIFIED gives 120, then maxHeight caps it.
        if (heightMode == MeasureSpec.EXACTLY) {
            // parent view states a precise size
        } else  if (heightMode == MeasureSpec.AT_MOST) {
            // parent view states a maximum size
            heightSize = Math.min(widthSize, heightSize);
        } else {
            heightSize = widthSize;
        }

        heightSize = Math.min(maxHeight, heightSize);
        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Acting on ACTION_DOWN makes the toggle happen on press and consumes the event;
        // multi-touch, other actions and disabled views fall through to the default handling.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            performClick();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if (background != null) {
            this.backgroundWidth = background.getIntrinsicWidth();
            this.backgroundHeight = background.getIntrinsicHeight();
        } else {
            this.backgroundWidth = 0;
            this.backgroundHeight = 0;
        }
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        // Routed through setBackground so the cached background size stays in step with
        // resource-based backgrounds.
        setBackground(AppCompatResources.getDrawable(getContext(), resId));
    }

    @Override
    public boolean isChecked() {
        return checked;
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

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change invalidates and notifies, so repeated calls with the same value do
        // not fire the listener twice.
        if (checked != this.checked) {
            this.checked = checked;
            postInvalidate();
            if (this.checkedChangeListener != null) {
                this.checkedChangeListener.onCheckedChange(this, this.checked);
            }
        }
    }

    public void setCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Repeated calls with the current state do nothing.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            this.textPaint.setColor(enabled && checked ? textColor : uncheckedColor);
            postInvalidate();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        clickListener.setDelegate(onClickListener);
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        // Paint colors are refreshed only while enabled, but onDraw picks the color from the
        // checked state anyway.
        if (isEnabled()) {
            textPaint.setColor(textColor);
            titlePaint.setColor(textColor);
        }
        postInvalidate();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        // Size is in pixels; initialize converts sp values before calling this.
        this.textPaint.setTextSize(textSize);
        postInvalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        postInvalidate();
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        this.titlePaint.setTextSize(titleSize);
        postInvalidate();
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so toggling always changes the state, invalidates and notifies
        // the listener.
        setChecked(!checked);
    }

    /**
     * Called from setChecked after the field is updated, with the view and its new state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(SelectableDetailTextView selectableDetailTextView, boolean isChecked);
    }
}
