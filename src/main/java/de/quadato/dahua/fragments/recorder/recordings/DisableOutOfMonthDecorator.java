/*
 * Calendar decorator that disables days outside a chosen month: shouldDecorate selects them, and
 * decorate disables them and applies the optional background drawable and text color. Decoration
 * is turned off with setDisabled(true) or by setting the month to null.
 */
package de.quadato.dahua.fragments.recorder.recordings;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;

/**
 * Decorate all days except the month param
 */
class DisableOutOfMonthDecorator extends DisposableClass implements DayViewDecorator {

	public boolean enabled = true;
	public CalendarDay month;
	public Drawable backgroundDrawable;
	public Integer textColor;

	/**
	 * Decorate all days not in the month
	 */
	public DisableOutOfMonthDecorator(final CalendarDay month, final Integer textColor, @Nullable final Drawable backgroundDrawable) {
		this.month = month;
		this.backgroundDrawable = backgroundDrawable;
		this.textColor = textColor;
	}

	@Override
	public void decorate(@NonNull final DayViewFacade view) {
		// Days are disabled in every case; a null background or color just skips that setter.
		view.setDaysDisabled(true);
		if (this.backgroundDrawable != null)
			view.setBackgroundDrawable(this.backgroundDrawable);
		if (this.textColor != null)
			view.setTextColor(this.textColor);
	}

	public void setDisabled(final boolean _disabled) {
		this.enabled = !_disabled;
	}

	public void setMonth(@Nullable final CalendarDay _month) {
		this.month = _month;
	}

	@Override
	public boolean shouldDecorate(@NonNull final CalendarDay day) {
		// Only month numbers are compared, so a day in the same month of another year is not
		// decorated.
		return this.month != null && this.month.getMonth() != day.getMonth() && this.enabled;
	}
}
