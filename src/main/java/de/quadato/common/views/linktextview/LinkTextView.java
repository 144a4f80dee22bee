/*
 * Text view that behaves as a touchable link: it consumes its own touch events, keeps a pressed
 * flag in step with the finger being inside the view, underlines the text while pressed and, on
 * release while still pressed, posts a click to the main thread. Text colors go through a state
 * list built from three entries (enabled and pressed, enabled, and a catch-all), so setTextColor
 * feeds the enabled entry and setLinkColor the pressed one. The bounds used for the inside test
 * are refreshed on layout, and setPressedState is where the pressed flag, the view's pressed state
 * and the underline change together.
 */
package de.quadato.common.views.linktextview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import de.quadato.common.R;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.ColorStateListBuilder;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.views.autosizetextview.AutoSizeTextView;

public class LinkTextView extends AutoSizeTextView implements View.OnTouchListener
{
    public int defaultColor;
    public ColorStateListBuilder linkColorBuilder;
    public boolean pressed = false;
    public Handler mainHandler;
    public RectF linkBounds;
    @ColorInt public int linkColor;

    public LinkTextView(Context context)
    {
        super(context, null);
        initColorStates();
        linkBounds = new RectF();
    }

    public LinkTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        initColorStates();
        initFromAttributes(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initColorStates();
        initFromAttributes(context, attrs);
    }

    /**
     * Creates the main-thread handler that click posts go through, applies textColor,
     * linkTextColor and enabled from XML, then registers this view as its own touch listener; the
     * typed array is recycled in finally even if a lookup throws.
     */
    public final void initFromAttributes(Context context, AttributeSet attrs)
    {
        mainHandler = new Handler(Looper.getMainLooper());
        linkBounds = new RectF();

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinkTextView);
        try
        {
            if(a.hasValue(R.styleable.LinkTextView_android_textColor)) // since we overwrote the color logic in the parent we need to do it on our side
                setTextColor(a.getColor(R.styleable.LinkTextView_android_textColor, defaultColor));
            if(a.hasValue(R.styleable.LinkTextView_linkTextColor))
                setLinkColor(a.getColor(R.styleable.LinkTextView_linkTextColor, ContextCompat.getColor(context, R.color.white)));
            setEnabled(a.getBoolean(R.styleable.LinkTextView_android_enabled, true));
        }
        finally { a.recycle(); }

        // enable touch
        setClickable(true);
        setOnTouchListener(this);
    }

    /**
     * Entry order matters because a color state list picks the first entry whose states all match:
     * enabled and pressed must come before plain enabled, and the empty state set comes last as
     * the fallback for a disabled view. defaultColor is what an XML textColor lookup falls back
     * to.
     */
    public final void initColorStates()
    {
        linkColorBuilder = new ColorStateListBuilder();
        linkColorBuilder.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, ContextCompat.getColor(getContext(), R.color.white));
        linkColorBuilder.addState(new int[] { android.R.attr.state_enabled }, ContextCompat.getColor(getContext(), R.color.white));
        linkColorBuilder.addState(new int[] {}, ContextCompat.getColor(getContext(), R.color.disabled));
        defaultColor = ContextCompat.getColor(getContext(), R.color.disabled);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // update the link bounds which will be used to check if clicked inside
        if(changed)
            linkBounds.set(0, 0, right - left, bottom - top);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // A disabled view still returns true, so it swallows touches without pressing or clicking.
        if(!isEnabled())
            return true;

        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a single-finger touch presses the link; a second finger going down
                // unpresses it, so a later release does not click.
                if(event.getPointerCount() == 1)
                {
                    if(v == this)
                        setPressedState(this, true);
                }
                else if(pressed)
                    setPressedState(this, false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if(v == this && pressed) // trigger click event
                {
                    // The click is posted rather than performed here, so the fall-through below
                    // clears the pressed state and underline before the click runs.
                    Handler handler = mainHandler;
                    if(handler != null)
                        handler.post(new Clicker((LinkTextView)v));
                }
            // ACTION_UP falls through to here so that every release, cancel or outside event ends
            // the pressed state.
            case -1:
            case MotionEvent.ACTION_CANCEL:
            case android.view.MotionEvent.ACTION_OUTSIDE:
                if(v == this && pressed)
                    setPressedState((LinkTextView)v, false);
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging out of the bounds unpresses and dragging back in presses again; with
                // bounds 0,0 to 200,40 a move to x 250 unpresses, so releasing there posts no
                // click.
                final boolean inside = linkBounds.contains(event.getX(), event.getY());
                if(pressed != inside)
                    setPressedState(this, !pressed);
                break;
        }

        // Consuming every event keeps the whole gesture coming to this listener.
        return true;
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Disabling mid-press clears the pressed flag and underline so a later release cannot
        // click.
        if(!enabled)
            setPressedState(this, false);
    }

    /**
     * Stores the color and puts it on the enabled and pressed entry before rebuilding the list; in
     * the layout editor only the field is stored.
     */
    public void setLinkColor(@ColorInt int color)
    {
        linkColor = color;
        if(!DebugUtil.IsInEditMode())
        {
            getContext();
            if(linkColorBuilder != null)
            {
                linkColorBuilder.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, linkColor);
                super.setTextColor(linkColorBuilder.build()); // reload our color list
                postInvalidate();
            }
        }
    }

    @ColorInt public int getLinkTextColor()
    {
        return linkColor;
    }

    @Override
    public void setTextColor(@ColorInt int color)
    {
        getContext();
        // linkColorBuilder is still null while the superclass constructor runs, so color calls
        // made then go straight to the plain TextView behavior.
        if(linkColorBuilder != null)
        {
            linkColorBuilder.addState(new int[]{android.R.attr.state_enabled}, color);
            super.setTextColor(linkColorBuilder.build()); // reload our color list
            postInvalidate();
        }
        else super.setTextColor(color);
    }

    @Override
    @Deprecated
    public void setTextColor(ColorStateList colors)
    {
        getContext();
        if(colors != null)
        {
            // With the builder in place only the list's default color is used, as the enabled
            // color; a null list is ignored.
            if (linkColorBuilder != null)
                setTextColor(colors.getDefaultColor());
            else super.setTextColor(colors);
        }
    }

    public static void setPressedState(LinkTextView view, boolean pressed)
    {
        if(view == null)
            return;

        // Only a real change touches the flag, the view's pressed state and the underline bit; the
        // redraw is posted either way.
        if(pressed != view.pressed)
        {
            view.pressed = pressed;
            view.setPressed(pressed);
            if(view.pressed)
                view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            else view.setPaintFlags(view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        view.postInvalidate();
    }

    /**
     * Runnable posted by onTouch; the base class holds the view and hands it to run, which fires
     * the regular click listeners through performClick.
     */
    public static class Clicker extends SelfDisposingWeakRunnable<LinkTextView>
    {
        public Clicker(LinkTextView ltv)
        {
            super(ltv);
        }

        @Override
        public void dispose()
        {
            super.dispose();
        }

        @Override
        public void run(@NonNull LinkTextView ltv)
        {
            ltv.performClick();
        }
    }
}
