/*
 * Draws one text string centred by the spinner's gravity directly onto the canvas. Each
 * constructor ends in initPaint, which creates the reusable Rects and the Paint and applies white
 * text at the txt14 size. onDraw measures the text with that Paint, places its bounds inside the
 * canvas clip using getGravity() and the layout direction, and draws it. The colour and size
 * setters store their value and also push it into the Paint once it exists.
 */
package de.quadato.lupusec.views.spinnerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.GravityCompat;

import de.quadato.lupusec.R;

public class SpinnerView extends androidx.appcompat.widget.AppCompatSpinner {

    public Rect clipBounds;
    public Paint paint;

    public @ColorInt int textColor;
    public int textSize;
    public String text;

    public Rect textBounds;

    public SpinnerView(final Context context) {
        this(context, null);
    }

    public SpinnerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public SpinnerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int mode) {
        super(context, attrs, defStyleAttr, mode);
        initPaint();
    }

    public SpinnerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int mode, final Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
        initPaint();
    }

    /**
     * The Paint is created before the two setters run, so their null checks pass and both values
     * reach it here rather than only being stored.
     */
    public final void initPaint() {
        clipBounds = new Rect();
        textBounds = new Rect();

        paint = new Paint();

        setTextColor(Color.WHITE);
        setTextSize(getResources().getDimensionPixelSize(R.dimen.txt14));
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if(text != null) {
            // getTextBounds measures relative to a baseline at y = 0, so top is negative (the
            // ascent) and bottom is the descent below the baseline; that descent is saved because
            // the next call overwrites textBounds.
            paint.getTextBounds(text, 0, text.length(), textBounds);
            final int textBottom = textBounds.bottom;

            canvas.getClipBounds(clipBounds);
            // Width and height are read before the call, and then textBounds is reused as the
            // output rect, receiving a box of that size placed inside clipBounds by gravity and
            // direction.
            GravityCompat.apply(getGravity(), textBounds.width(), textBounds.height(), clipBounds, textBounds, getLayoutDirection());

            // The baseline is the placed bottom minus the descent: bounds top -20, bottom 5 placed
            // with bottom 100 give a baseline of 95, so descenders end exactly at 100.
            canvas.drawText(text, textBounds.left, textBounds.bottom - textBottom, paint);
        }
    }

    public void setTextColor(final @ColorInt int textColor) {
        this.textColor = textColor;
        if (paint != null) { paint.setColor(textColor); }
    }
    public int getTextColor() { return textColor; }

    /**
     * The value is a pixel size, like the getDimensionPixelSize result used in initPaint.
     */
    public void setTextSize(final int textSize) {
        this.textSize = textSize;
        if (paint != null) { paint.setTextSize(textSize); }
    }
    public int getTextSize() { return textSize; }
}
