/*
 * Highlights one selected calendar day with a background drawable: shouldDecorate matches only a
 * day equal to selectedDay, and decorate sets selectionDrawable as the background of the day view
 * it is given.
 */
package de.quadato.dahua.fragments.ipc.recordings;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.DisposableClass;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;

class SelectionDecorator extends DisposableClass implements DayViewDecorator {
    public Drawable selectionDrawable;
    public CalendarDay selectedDay;

    public SelectionDecorator(Drawable selectionDrawable){
        super();
        this.selectionDrawable = selectionDrawable;
    }

    @Override
    public void dispose() {
        this.selectionDrawable = null;
        super.dispose();
    }

    @Override
    public boolean shouldDecorate(@NonNull CalendarDay day) {
        return day.equals(selectedDay);
    }

    @Override
    public void decorate(@NonNull DayViewFacade view) {
        view.setBackgroundDrawable(selectionDrawable);
    }

    /**
     * Null makes shouldDecorate match no day; dispose separately drops the drawable reference
     * before the base dispose.
     */
    public void setSelectedDay(@Nullable CalendarDay selectedDay){
        this.selectedDay = selectedDay;
    }
}
