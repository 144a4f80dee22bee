/*
 * Builds one row of a schedule list: a header showing a from–to time range, an enable toggle, and
 * an expandable area with two 24-hour time pickers. Setters normalise a value, store it in the
 * public fields and push it into the matching picker. Picker callbacks go back through the same
 * setters and then rebuild the header text. The enabled state is held by the base View and gates
 * editing, expanding and the header format, so setEnabled must reach super before the header is
 * redrawn.
 */
package de.quadato.dahua.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;

import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.timepicker.TimePicker;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.dahua.R;

public class SimpleScheduleRow extends LinearLayout
        implements TimePicker.OnTimeChangedListener, View.OnClickListener {

    /**
     * Current range as shown in the header; hourTo may hold 24, which with minute 0 marks the end
     * of the day.
     */
    public int hourFrom;
    public int minuteFrom;
    public int hourTo;
    public int minuteTo;

    public final TimePicker24h timePickerFrom;
    public final TimePicker24h timePickerTo;
    public final ImageButton enabledButton;
    public final TextView headerText;
    public final ViewGroup expandedLayout;

    public SimpleScheduleRow(Context context) {
        super(context);

        // Inflates the row layout as children of this view. The pickers are null-checked
        // everywhere, while the row button and the enable button are used directly.
        inflate(context, R.layout.list_row_simplesched, this);
        this.timePickerFrom = (TimePicker24h) findViewById(R.id.tpvTimeFrom);
        if (this.timePickerFrom != null) {
            this.timePickerFrom.setOnTimeChangedListener(this);
        }
        this.timePickerTo = (TimePicker24h) findViewById(R.id.tpvTimeTo);
        if (this.timePickerTo != null) {
            this.timePickerTo.setOnTimeChangedListener(this);
        }


        ((LinearButtonLayout) findViewById(R.id.btlRow)).setOnClickListener(this);
        this.enabledButton = (ImageButton) findViewById(R.id.imbEnabled);
        this.enabledButton.setOnClickListener(this);
        this.headerText = (TextView) findViewById(R.id.txtHeaderTime);
        this.expandedLayout = (ViewGroup) findViewById(R.id.expandedLayout);
    }


    @SuppressLint("SetTextI18n")
    public SimpleScheduleRow(Context context, int hourFrom, int minuteFrom, int hourTo, int minuteTo) {
        this(context);


        // Each setter already pushes its value into its picker; the picker calls below set them
        // again from the stored values.
        this.setHourFrom(hourFrom);
        this.setMinuteFrom(minuteFrom);
        this.setHourTo(hourTo);
        this.setMinuteTo(minuteTo);

        if (this.timePickerFrom != null) {
            this.timePickerFrom.setCurrentHour(this.getHourFrom());
            this.timePickerFrom.setCurrentMinute(this.getMinuteFrom());
        }
        if (this.timePickerTo != null) {
            this.timePickerTo.setCurrentHour(this.getHourTo());
            this.timePickerTo.setCurrentMinute(this.getMinuteTo());
        }
        updateHeaderText();
    }


    public final void updateHeaderText() {
        if (this.isEnabled()) {
            if (this.headerText != null) {
                String from, to;

                from = StringUtil.PadLeft(String.valueOf(getHourFrom()), 2, '0') + ":" + StringUtil.PadLeft(String.valueOf(getMinuteFrom()), 2, '0');
                // Midnight as an end time is shown as end of day: from 7:05 to 0:00 gives "07:05 -
                // 24:00". A stored hourTo of 24 reaches the same text through the padded branch
                // below.
                if (this.hourTo == 0 && this.minuteTo == 0) {
                    to = "24:00";
                } else {
                    to = StringUtil.PadLeft(String.valueOf(getHourTo()), 2, '0') + ":" + StringUtil.PadLeft(String.valueOf(getMinuteTo()), 2, '0');
                }
                this.headerText.setText(String.format("%s - %s", from, to));
            }
        } else {
            // A disabled row shows a fixed placeholder label instead of the range.
            if (this.headerText != null)
                this.headerText.setText("Neuer Zeitraum");
        }
    }


    public void collapse() {
        if (expandedLayout != null)
            expandedLayout.setVisibility(GONE);
    }

    public void expand() {
        // Disabled rows never expand, so their pickers stay hidden.
        if (isEnabled()) {
            if (expandedLayout != null)
                expandedLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the row area is passed on as a click on this whole view, so listeners
        // registered on the row itself receive it. Any other clicked child, here the enable
        // button, toggles the enabled state.
        if (v.getId() == R.id.btlRow) {
            performClick();
        } else {
            this.setEnabled(!this.isEnabled());
        }
    }

    @Override
    public void onTimeChanged(TimePicker picker, int newHour, int newMinute) {
        // Picker changes made while the row is disabled are dropped and leave the stored range as
        // it was.
        if (this.isEnabled()) {
            if (picker == timePickerFrom) {

                this.setHourFrom(newHour);
                this.setMinuteFrom(newMinute);
            } else {

                // 0:00 on the end picker is stored as hour 24. setHourTo then sets that picker to
                // 24 % 24 = 0, so the picker keeps showing 0:00.
                if (newHour == 0 && newMinute == 0) {
                    this.setHourTo(24);
                    this.setMinuteTo(0);
                } else {
                    this.setHourTo(newHour);
                    this.setMinuteTo(newMinute);
                }
            }
            updateHeaderText();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.enabledButton != null) {
            this.enabledButton.setImageResource(enabled ? R.drawable.menu_check : R.drawable.menu_uncheck);
            this.enabledButton.postInvalidate();
        }
        // Disabling an open row collapses it. Enabling leaves it collapsed until expand is called.
        if (this.isExpanded()) {
            //collapse settings
            if (!enabled) {
                collapse();
            }
        }
        // super must run before updateHeaderText, which reads isEnabled() to choose between the
        // range and the placeholder.
        super.setEnabled(enabled);
        updateHeaderText();
    }


    @IntRange(from = 0, to = 23)
    public int getHourFrom() {
        return hourFrom;
    }

    @IntRange(from = 0, to = 24)
    public int getHourTo() {
        return hourTo;
    }

    @IntRange(from = 0, to = 59)
    public int getMinuteFrom() {
        return minuteFrom;
    }

    @IntRange(from = 0, to = 59)
    public int getMinuteTo() {
        return minuteTo;
    }


    public void setHourFrom(@IntRange(from = 0, to = 23) int hourFrom) {
        // Wraps into 0..23 and turns negatives into 0. For example, 25 becomes 1, and -5 gives -5
        // % 24 = -5, which becomes 0.
        this.hourFrom = Math.max(0, hourFrom % 24);
        if (this.timePickerFrom != null) {
            this.timePickerFrom.setCurrentHour(this.hourFrom % 24);
        }
    }


    public void setHourTo(@IntRange(from = 0, to = 24) int hourTo) {
        // Clamped rather than wrapped, so 24 survives as end of day: 30 becomes 24 and -1 becomes
        // 0. The picker receives 24 % 24 = 0.
        this.hourTo = Math.max(0, Math.min(hourTo, 24));
        if (this.timePickerTo != null) {
            this.timePickerTo.setCurrentHour(this.hourTo % 24);
        }
    }

    public void setMinuteFrom(@IntRange(from = 0, to = 59) int minuteFrom) {
        // Same wrap as the hours, modulo 60: 75 becomes 15, and negatives become 0.
        this.minuteFrom = Math.max(0, minuteFrom % 60);
        if (this.timePickerFrom != null) {
            this.timePickerFrom.setCurrentMinute(this.minuteFrom);
        }
    }

    public void setMinuteTo(@IntRange(from = 0, to = 59) int minuteTo) {
        this.minuteTo = Math.max(0, minuteTo % 60);
        if (this.timePickerTo != null) {
            this.timePickerTo.setCurrentMinute(this.minuteTo);
        }
    }

    public boolean isExpanded() {
        // A missing expanded layout counts as collapsed.
        return this.expandedLayout != null && this.expandedLayout.getVisibility() == VISIBLE;
    }
}
