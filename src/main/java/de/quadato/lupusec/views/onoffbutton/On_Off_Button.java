/*
 * An image button that flips a boolean status on each click while enabled and shows one of two
 * drawables for the on and off states. The drawables come from the onDrawable and offDrawable
 * styled attributes, with the btn_sensor_on and btn_sensor_off images used when an attribute is
 * absent. Every click listener is wrapped so the status flips before the caller's listener runs.
 * Changes to status or to the enabled state call refresh through
 * ApplicationContextProvider.EnsureUiThread with a WeakRunnable, which redraws the image.
 */
package de.quadato.lupusec.views.onoffbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.lupusec.R;

public class On_Off_Button extends AppCompatImageButton
{
    public Drawable onDrawable;
    public Drawable offDrawable;
    public boolean status;

    public On_Off_Button(@NonNull Context context)
    {
        this(context, null);
    }

    public On_Off_Button(@NonNull Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public On_Off_Button(@NonNull Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        // The TypedArray is recycled in finally even if reading throws; a failure is only printed
        // and leaves the field null, so the fallback images below apply.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.On_Off_Button);
        try
        {
            onDrawable = array.getDrawable(R.styleable.On_Off_Button_onDrawable);
            offDrawable = array.getDrawable(R.styleable.On_Off_Button_offDrawable);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            array.recycle();
        }

        //noinspection ConstantConditions
        if (onDrawable == null)
        {
            onDrawable = AppCompatResources.getDrawable(context, R.drawable.btn_sensor_on);
        }

        //noinspection ConstantConditions
        if (offDrawable == null)
        {
            offDrawable = AppCompatResources.getDrawable(context, R.drawable.btn_sensor_off);
        }

        setBackgroundResource(R.drawable.transparent);

        // installs the toggling click handler even without an external listener
        setOnClickListener(null);
        updateDrawable();
    }

    private void handleClick(OnClickListener origListener, final View v)
    {
        // A disabled button ignores the click entirely: status stays the same and the caller's
        // listener is not called.
        if (isEnabled())
        {
            // Status flips before the caller's listener runs, so getStatus inside onClick already
            // returns the new value.
            setStatus(!status);
            if (origListener != null)
            {
                // The button itself is passed rather than v, and both refer to this view.
                origListener.onClick(On_Off_Button.this);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        ApplicationContextProvider.EnsureUiThread(new WeakRunnable<On_Off_Button>(this)
        {
            @Override
            public void run(@NonNull On_Off_Button strongReference)
            {
                refresh(strongReference);
            }
        });
    }

    public boolean getStatus()
    {
        return status;
    }


    public void setStatus(final boolean status)
    {
        // The field changes at once on the calling thread; only the drawable swap goes through the
        // UI-thread runnable, so getStatus can be ahead of what is shown for a moment.
        this.status = status;

        ApplicationContextProvider.EnsureUiThread(new WeakRunnable<On_Off_Button>(this)
        {
            @Override
            public void run(@NonNull On_Off_Button strongReference)
            {
                refresh(strongReference);
            }
        });
    }

    public final void updateDrawable()
    {
        // True shows onDrawable and false shows offDrawable; invalidate forces a redraw even if
        // the same drawable instance is set again.
        setImageDrawable(status ? onDrawable : offDrawable);
        invalidate();
    }

    public static void refresh(On_Off_Button instance)
    {
        instance.updateDrawable();
    }

    @Override
    public void setOnClickListener(OnClickListener origListener)
    {
        // Each call replaces the previous wrapper, so only the most recent origListener is called;
        // passing null still leaves the toggling in place.
        super.setOnClickListener((View v) -> handleClick(origListener, v));
    }
}
