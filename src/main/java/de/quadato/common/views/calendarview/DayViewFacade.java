package de.quadato.common.views.calendarview;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * What the decorators set for one day. The calendar passes one facade through all decorators
 * that apply to the day, in the order they were added, so a later decorator overrides an earlier
 * one.
 */
public class DayViewFacade {

    @Nullable
    public Drawable backgroundDrawable;
    @Nullable
    public Integer textColor;
    /**
     * Null while no decorator decided; the day can then be picked.
     */
    @Nullable
    public Boolean daysDisabled;

    public void setBackgroundDrawable(@Nullable Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    /**
     * A disabled day is shown dimmed and cannot be picked.
     */
    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }
}
