package de.quadato.common.views.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.calendarview.format.DateFormatTitleFormatter;
import de.quadato.common.views.calendarview.format.DayFormatter;
import de.quadato.common.views.calendarview.format.TitleFormatter;
import de.quadato.common.views.calendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows one month as a grid of days under a title with buttons to the previous and next month.
 * Decorators set the background, text colour and pickability of single days; a tap on a pickable
 * day selects it and tells the {@link OnDateSelectedListener}. Days of other months are left
 * blank.
 */
public class CalendarView extends LinearLayout {

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;

    public static final int DAYS_PER_WEEK = 7;
    public static final int WEEKS = 6;

    public final List<DayViewDecorator> decorators = new ArrayList<>();
    public final TitleFormatter titleFormatter = new DateFormatTitleFormatter();
    public final TextView titleView;
    public final TextView previousButton;
    public final TextView nextButton;
    /**
     * The day cells, week by week; a cell's tag is its {@link CalendarDay}, or null while blank.
     */
    public final TextView[] dayViews = new TextView[DAYS_PER_WEEK * WEEKS];

    public int selectionMode = SELECTION_MODE_SINGLE;
    public boolean allowUserSelection = true;
    /**
     * The first day of the month shown.
     */
    @NonNull
    public CalendarDay currentMonth;
    @Nullable
    public CalendarDay selectedDate;
    @Nullable
    public OnDateSelectedListener dateSelectedListener;
    @Nullable
    public OnMonthChangedListener monthChangedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final int rowHeight = ViewUtil.DpToPx(context, 36f);

        final LinearLayout header = new LinearLayout(context);
        previousButton = createCell(context, "\u2039");
        previousButton.setOnClickListener(v -> showMonth(-1));
        titleView = createCell(context, "");
        nextButton = createCell(context, "\u203A");
        nextButton.setOnClickListener(v -> showMonth(1));
        header.addView(previousButton, new LayoutParams(rowHeight, rowHeight));
        header.addView(titleView, new LayoutParams(0, rowHeight, 1f));
        header.addView(nextButton, new LayoutParams(rowHeight, rowHeight));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final Calendar calendar = CalendarUtils.getInstance();
        final LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            final int dayOfWeek = (calendar.getFirstDayOfWeek() - 1 + i) % DAYS_PER_WEEK + 1;
            weekDays.addView(createCell(context, WeekDayFormatter.DEFAULT.format(dayOfWeek)), new LayoutParams(0, rowHeight, 1f));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < WEEKS; week++) {
            final LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < DAYS_PER_WEEK; i++) {
                final TextView cell = createCell(context, "");
                cell.setOnClickListener(v -> {
                    // performClick also reaches disabled days; they cannot be picked.
                    if (v.isEnabled()) {
                        onDayClicked((CalendarDay) v.getTag());
                    }
                });
                dayViews[week * DAYS_PER_WEEK + i] = cell;
                row.addView(cell, new LayoutParams(0, rowHeight, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        currentMonth = firstOfMonth(CalendarDay.today());
        invalidateDecorators();
    }

    private static TextView createCell(Context context, CharSequence text) {
        final TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    private static CalendarDay firstOfMonth(CalendarDay day) {
        return new CalendarDay(day.getYear(), day.getMonth(), 1);
    }

    public void addDecorator(@NonNull DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    /**
     * @return the selected day, or null when none is selected.
     */
    @Nullable
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * Shows the current month again, asking the decorators anew for each day.
     */
    public void invalidateDecorators() {
        titleView.setText(titleFormatter.format(currentMonth));
        final Calendar calendar = CalendarUtils.getInstance();
        calendar.set(currentMonth.getYear(), currentMonth.getMonth(), 1);
        final int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
        final int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        final int defaultColor = titleView.getCurrentTextColor();
        for (int i = 0; i < dayViews.length; i++) {
            final TextView cell = dayViews[i];
            final int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                cell.setTag(null);
                cell.setText("");
                cell.setBackground(null);
                cell.setEnabled(false);
                continue;
            }
            final CalendarDay day = new CalendarDay(currentMonth.getYear(), currentMonth.getMonth(), dayOfMonth);
            final DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            final boolean enabled = facade.daysDisabled == null || !facade.daysDisabled;
            cell.setTag(day);
            cell.setText(DayFormatter.DEFAULT.format(day));
            cell.setBackground(copyOf(facade.backgroundDrawable));
            cell.setEnabled(enabled);
            cell.setSelected(day.equals(selectedDate));
            cell.setTypeface(null, day.equals(selectedDate) ? Typeface.BOLD : Typeface.NORMAL);
            // Disabled days without a colour of their own are dimmed.
            cell.setTextColor(facade.textColor != null ? facade.textColor
                    : enabled ? defaultColor : ColorUtils.setAlphaComponent(defaultColor, 0x66));
        }
    }

    /**
     * A drawable may only belong to one view, so each day gets its own copy.
     */
    @Nullable
    private Drawable copyOf(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        final Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable(getResources()).mutate();
    }

    public void onDayClicked(@Nullable CalendarDay day) {
        if (day == null || !allowUserSelection || selectionMode == SELECTION_MODE_NONE) {
            return;
        }
        selectedDate = day;
        invalidateDecorators();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(this, day, true);
        }
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /**
     * @param allowUserSelection false keeps taps from selecting days; the month can still be
     *                           turned. This, not the view's enabled state (which its callers set
     *                           off during a search and never back, as a view group's it leaves the
     *                           days alone), locks the picking.
     */
    public void setAllowUserSelection(boolean allowUserSelection) {
        this.allowUserSelection = allowUserSelection;
    }

    public void setOnDateChangedListener(@Nullable OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(@Nullable OnMonthChangedListener listener) {
        this.monthChangedListener = listener;
    }

    /**
     * Selects the day of the given date and shows its month, without telling the listeners. Null
     * clears the selection.
     */
    public void setSelectedDate(@Nullable Date date) {
        if (date == null) {
            selectedDate = null;
        } else {
            selectedDate = new CalendarDay(date);
            currentMonth = firstOfMonth(selectedDate);
        }
        invalidateDecorators();
    }

    /**
     * @param selectionMode {@link #SELECTION_MODE_NONE} or {@link #SELECTION_MODE_SINGLE}; none
     *                      clears the selection.
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode == SELECTION_MODE_NONE && selectedDate != null) {
            selectedDate = null;
            invalidateDecorators();
        }
    }

    /**
     * Turns the calendar by the given number of months and tells the month listener.
     */
    public void showMonth(int monthDelta) {
        final Calendar calendar = CalendarUtils.getInstance();
        calendar.set(currentMonth.getYear(), currentMonth.getMonth(), 1);
        calendar.add(Calendar.MONTH, monthDelta);
        currentMonth = new CalendarDay(calendar);
        invalidateDecorators();
        if (monthChangedListener != null) {
            monthChangedListener.onMonthChanged(this, currentMonth);
        }
    }
}
