/*
 * Shows one recording period of a schedule as a list row: a header with the time span, and an
 * expandable section with from/to 24-hour pickers and four recording-type checkboxes. Times are
 * kept in four int fields that the setters mirror into the pickers. Picker changes flow back
 * through onTimeChanged and refresh the header. Checkbox changes go through onCheckedChanged,
 * where motion alarm excludes motion and alarm. Clicks are handled only when they come from the
 * button layout inside the row, which forwards them to the row's own click listener.
 */
package de.quadato.dahua.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.timepicker.TimePicker;
import de.quadato.common.views.timepicker.TimePicker24h;
import de.quadato.dahua.R;

public class RecordScheduleRow extends LinearLayout implements TimePicker.OnTimeChangedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public TextView headerText;
    public ViewGroup expandedLayout;
    public AppCompatCheckBox nonstopCheck;
    public AppCompatCheckBox motionCheck;
    public AppCompatCheckBox alarmCheck;
    public AppCompatCheckBox motionAlarmCheck;

    /**
     * Times of the period; an end of 00:00 stands for midnight at the end of the day.
     */
    public int hourFrom;
    public int minuteFrom;
    public int hourTo;
    public int minuteTo;

    public TimePicker24h fromPicker;
    public TimePicker24h toPicker;

    public RecordScheduleRow(Context context) {
        super(context);

        // Inflates the layout into this row, then looks up its children. The pickers are optional
        // and null-checked, while the four checkboxes and the button layout are used directly and
        // must exist.
        inflate(context, R.layout.list_row_recordsched, this);

        this.fromPicker = (TimePicker24h) this.findViewById(R.id.tpvTimeFrom);
        if (this.fromPicker != null)
            this.fromPicker.setOnTimeChangedListener(this);

        this.toPicker = (TimePicker24h) this.findViewById(R.id.tpvTimeTo);
        if (this.toPicker != null)
            this.toPicker.setOnTimeChangedListener(this);

        LinearButtonLayout btlRowButton = this.findViewById(R.id.btlRow);
        btlRowButton.setOnClickListener(this);

        this.headerText = this.findViewById(R.id.txtHeaderTime);
        this.expandedLayout = this.findViewById(R.id.expandedLayout);

        this.nonstopCheck = this.findViewById(R.id.chkNonstop);
        this.motionCheck = this.findViewById(R.id.chkMotion);
        this.alarmCheck = this.findViewById(R.id.chkAlarm);
        this.motionAlarmCheck = this.findViewById(R.id.chlkMotionAlarm);

        this.nonstopCheck.setOnCheckedChangeListener(this);
        this.motionCheck.setOnCheckedChangeListener(this);
        this.alarmCheck.setOnCheckedChangeListener(this);
        this.motionAlarmCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Builds a row from explicit values. Motion alarm is set last, so when it is true its change
     * handler unchecks and disables motion and alarm, whatever was passed for them.
     */
    public RecordScheduleRow(Context context, int hourFrom, int minuteFrom, int hourTo, int minuteTo, boolean nonstop, boolean motion, boolean alarm, boolean motionAlarm) {
        this(context);

        // The pickers work in 24-hour time, so an end of 24:00 is stored as 00:00, and
        // updateHeaderText shows it as 24:00 again.
        if (hourTo == 24 && minuteTo == 0) {
            hourTo = 0;
            minuteTo = 0;
        }

        this.setHourFrom(hourFrom);
        this.setMinuteFrom(minuteFrom);

        this.setHourTo(hourTo);
        this.setMinuteTo(minuteTo);

        if (this.fromPicker != null) {
            this.fromPicker.setCurrentHour(this.getHourFrom());
            this.fromPicker.setCurrentMinute(this.getMinuteFrom());
        }

        if (this.toPicker!= null) {
            this.toPicker.setCurrentHour(this.getHourTo());
            this.toPicker.setCurrentMinute(this.getMinuteTo());
        }

        this.nonstopCheck.setChecked(nonstop);
        this.motionCheck.setChecked(motion);
        this.alarmCheck.setChecked(alarm);
        this.motionAlarmCheck.setChecked(motionAlarm);

        this.updateHeaderText();
    }

    /**
     * Same as the boolean constructor, but takes the types as bits: 1 motion, 2 alarm, 4 nonstop,
     * 8 motion alarm. E.g. 5 checks motion and nonstop; 9 ends with only motion alarm checked,
     * because setting it last unchecks motion.
     */
    @SuppressLint("SetTextI18n")
    public RecordScheduleRow(Context context, int hourFrom, int minuteFrom, int hourTo, int minuteTo, int recordingTypes) {
        this(context);

        if (hourTo == 24 && minuteTo == 0) {
            hourTo = 0;
            minuteTo = 0;
        }

        this.setHourFrom(hourFrom);
        this.setMinuteFrom(minuteFrom);

        this.setHourTo(hourTo);
        this.setMinuteTo(minuteTo);

        if (this.fromPicker != null) {
            this.fromPicker.setCurrentHour(this.getHourFrom());
            this.fromPicker.setCurrentMinute(this.getMinuteFrom());
        }

        if (this.toPicker != null) {
            this.toPicker.setCurrentHour(this.getHourTo());
            this.toPicker.setCurrentMinute(this.getMinuteTo());
        }

        this.motionCheck.setChecked((recordingTypes & 1) != 0);
        this.alarmCheck.setChecked((recordingTypes & 2) != 0);
        this.nonstopCheck.setChecked((recordingTypes & 4) != 0);
        this.motionAlarmCheck.setChecked((recordingTypes & 8) != 0);

        this.updateHeaderText();
    }

    /**
     * Builds "from - to" from the hour and minute fields, each passed through StringUtil.PadLeft
     * with width 2 and '0'. An end of 00:00 is written as the literal "24:00" instead, and a
     * disabled row shows a fixed placeholder label.
     */
    public final void updateHeaderText() {
        if (this.isEnabled()) {
            if (this.headerText != null) {
                String sFrom = StringUtil.PadLeft(String.valueOf(this.getHourFrom()), 2, '0')
                        + ":"
                        + StringUtil.PadLeft(String.valueOf(this.getMinuteFrom()), 2, '0');
                String sTo;
                if (this.hourTo == 0 && this.minuteTo == 0)
                    sTo = "24:00";
                else
                    sTo = StringUtil.PadLeft(String.valueOf(this.getHourTo()), 2, '0')
                        + ":"
                        + StringUtil.PadLeft(String.valueOf(this.getMinuteTo()), 2, '0');

                this.headerText.setText(String.format("%s - %s", sFrom, sTo));
            }
        } else {
            if (this.headerText != null)
                this.headerText.setText("Neuer Zeitraum");
        }
    }

    /**
     * Resets all times to 00:00 and unchecks every box; if motion alarm was checked, unchecking it
     * also re-enables motion and alarm.
     */
    public void clear() {
        this.setHourFrom(0);
        this.setMinuteFrom(0);
        this.setHourTo(0);
        this.setMinuteTo(0);
        this.setNonstop(false);
        this.setMotion(false);
        this.setAlarm(false);
        this.setMotionAlarm(false);
    }

    public void collapse() {
        if (this.expandedLayout != null)
            this.expandedLayout.setVisibility(GONE);
    }

    /**
     * A disabled row never expands, while collapse works in any state.
     */
    public void expand() {
        if (this.isEnabled() && this.expandedLayout != null)
            this.expandedLayout.setVisibility(VISIBLE);
    }

    public boolean getAlarm() {
        return this.alarmCheck.isChecked();
    }

    public int getHourFrom() {
        return this.hourFrom;
    }

    public int getHourTo() {
        return this.hourTo;
    }

    public int getMinuteFrom() {
        return this.minuteFrom;
    }

    public int getMinuteTo() {
        return this.minuteTo;
    }

    public boolean getMotion() {
        return this.motionCheck.isChecked();
    }

    public boolean getMotionAlarm() {
        return this.motionAlarmCheck.isChecked();
    }

    public boolean getNonstop() {
        return this.nonstopCheck.isChecked();
    }

    /**
     * Returns without the base behavior, so calling performClick on the row does not fire its
     * click listener; onClick below calls the base version directly.
     */
    @Override
    public boolean performClick() {
        return true;
    }

    public boolean isExpanded() {
        return (this.expandedLayout != null) && (this.expandedLayout.getVisibility() == VISIBLE);
    }

    public void setAlarm(boolean value) {
        this.alarmCheck.setChecked(value);
    }

    /**
     * Each time setter also moves the matching picker, so the fields and pickers stay in step.
     */
    public void setHourFrom(int value) {
        this.hourFrom = value;
        if (this.fromPicker != null)
            this.fromPicker.setCurrentHour(value);
    }

    public void setHourTo(int value) {
        this.hourTo = value;
        if (this.toPicker != null)
            this.toPicker.setCurrentHour(value);
    }

    public void setMinuteFrom(int value) {
        this.minuteFrom = value;
        if (this.fromPicker != null)
            this.fromPicker.setCurrentMinute(value);
    }

    public void setMinuteTo(int value) {
        this.minuteTo = value;
        if (this.toPicker != null)
            this.toPicker.setCurrentMinute(value);
    }

    public void setMotion(boolean value) {
        this.motionCheck.setChecked(value);
    }

    public void setMotionAlarm(boolean value) {
        this.motionAlarmCheck.setChecked(value);
    }

    public void setNonstop(boolean value) {
        this.nonstopCheck.setChecked(value);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Sets the activated state to match the checked state, which state-based drawables can
        // use.
        buttonView.setActivated(isChecked);

        // Motion alarm excludes the other two event types: checking it unchecks and locks motion
        // and alarm, while unchecking it only unlocks them and leaves them unchecked.
        if (buttonView.getId() == R.id.chlkMotionAlarm) {
            if (isChecked) {
                this.alarmCheck.setEnabled(false);
                this.alarmCheck.setChecked(false);
                this.motionCheck.setEnabled(false);
                this.motionCheck.setChecked(false);
            } else {
                this.alarmCheck.setEnabled(true);
                this.motionCheck.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click from the button layout is forwarded, through the base performClick, to the
        // row's click listener.
        if (v.getId() == R.id.btlRow)
            super.performClick();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
        // Picker changes on a disabled row are ignored, so its fields and header stay as they
        // were.
        if (!this.isEnabled())
            return;

        // Any picker other than fromPicker is treated as the end picker.
        if (view == this.fromPicker) {
            this.setHourFrom(hourOfDay);
            this.setMinuteFrom(minuteOfHour);
        } else {
            this.setHourTo(hourOfDay);
            this.setMinuteTo(minuteOfHour);
        }

        this.updateHeaderText();
    }
}
