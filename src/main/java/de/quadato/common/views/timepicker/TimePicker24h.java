/*
 * A TimePicker fixed to 24-hour display: each constructor runs the matching superclass constructor
 * first and then init, which calls setIs24HourView(true) on the built picker.
 */
package de.quadato.common.views.timepicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

@Keep
public final class TimePicker24h extends TimePicker
{
    public TimePicker24h(Context context)
    {
        super(context);
        init();
    }

    public TimePicker24h(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TimePicker24h(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        this.setIs24HourView(true);
    }

    /**
     * Delegates unchanged to the base picker.
     */
    @Override
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener)
    {
        super.setOnTimeChangedListener(onTimeChangedListener);
    }
}
