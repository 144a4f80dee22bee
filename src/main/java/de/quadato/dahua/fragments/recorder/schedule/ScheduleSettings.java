/*
 * Holds one recording schedule configuration read from the device together with the user's edits
 * to it. The constructor wraps each day's time sections twice, once as an untouched original and
 * once as the editable copy exposed by getSchedules. hasChanges compares the fragment's widgets
 * and the edited copies against these, and applyFragment writes them back into the same
 * CFG_RECORD_INFO the object was built from.
 */
package de.quadato.dahua.fragments.recorder.schedule;

import com.company.NetSDK.CFG_RECORD_INFO;

import de.quadato.dahua.types.ExtendedSchedulesDataSet;

class ScheduleSettings {
    public final int index;
    public final CFG_RECORD_INFO recordInfo;

    public ScheduleSettings(CFG_RECORD_INFO recordInfo, int index) {
        this.index = index;
        this.recordInfo = recordInfo;
        // Seven entries, one per day; only as many are filled as stuTimeSection has rows, and all
        // stay null when recordInfo is null.
        originalSchedules = new ExtendedSchedulesDataSet[7];
        schedules = new ExtendedSchedulesDataSet[7];

        if (this.recordInfo != null) {
            for (int i=0; i<this.recordInfo.stuTimeSection.length; i++)
            {
                originalSchedules[i] = new ExtendedSchedulesDataSet(this.recordInfo.stuTimeSection[i]);
                // The copy is built from the original so edits to schedules leave
                // originalSchedules intact for hasChanges.
                schedules[i] = new ExtendedSchedulesDataSet(originalSchedules[i]);
            }
        }
    }

    public CFG_RECORD_INFO applyFragment(RecorderScheduleFragment fragment) {

        if (fragment != null && recordInfo != null) {
            if (fragment.redundancySwitch != null) {
                recordInfo.bRedundancyEn = fragment.redundancySwitch.isChecked();
            }

            if (fragment.preAlarmPicker != null) {
                recordInfo.nPreRecTime = fragment.preAlarmPicker.getValue();
            }

            // Writes seven days of six sections each, so stuTimeSection must have at least that
            // many; seconds are written as 0 because only hour and minute are read from the
            // schedule.
            for (int i=0; i<7 ; i++)
            {
                for (int j=0; j<6; j++)
                {
                    recordInfo.stuTimeSection[i][j].dwRecordMask = schedules[i].getMask(j);

                    recordInfo.stuTimeSection[i][j].nBeginHour = schedules[i].getStartHour(j);
                    recordInfo.stuTimeSection[i][j].nBeginMin = schedules[i].getStartMin(j);
                    recordInfo.stuTimeSection[i][j].nBeginSec = 0;

                    recordInfo.stuTimeSection[i][j].nEndHour = schedules[i].getEndHour(j);
                    recordInfo.stuTimeSection[i][j].nEndMin = schedules[i].getEndMin(j);
                    recordInfo.stuTimeSection[i][j].nEndSec = 0;
                }
            }

            // Returns the mutated original object rather than a copy; the result is null when the
            // fragment or the record is missing.
            return recordInfo;
        }

        return null;
    }

    public boolean hasChanges(RecorderScheduleFragment fragment) {
        if (fragment != null && this.recordInfo != null) {
            if (fragment.redundancySwitch != null && this.recordInfo.bRedundancyEn != fragment.redundancySwitch.isChecked()) {
                return true;
            }

            if (fragment.preAlarmPicker != null && this.recordInfo.nPreRecTime != fragment.preAlarmPicker.getValue()) {
                return true;
            }

            for (int i=0; i<7; i++) {
                if (schedules[i].hasChanged(originalSchedules[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    public ExtendedSchedulesDataSet[] originalSchedules;
    public ExtendedSchedulesDataSet[] schedules;

    public int getIndex() {
        return index;
    }

    public ExtendedSchedulesDataSet[] getSchedules() {
        return this.schedules;
    }
}
