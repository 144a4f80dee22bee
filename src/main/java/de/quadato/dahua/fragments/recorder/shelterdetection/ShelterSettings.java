/*
 * Holds one shelter alarm configuration read from the device together with the user's edits to it.
 * The constructor snapshots every switch, latch and channel set into final fields and wraps each
 * day's time sections as an original and an editable copy. hasChanges compares the fragment's
 * widgets and edited schedules against these snapshots, and applyFragment writes widgets and
 * schedules back into the same CFG_SHELTER_INFO. Channel selections move between the device's bit
 * masks and plain channel arrays through channelsToMask and maskToChannels.
 */
package de.quadato.dahua.fragments.recorder.shelterdetection;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.types.AlarmChannel;
import de.quadato.dahua.types.RecorderChannel;
import de.quadato.dahua.types.SchedulesDataSet;

import java.util.ArrayList;
import java.util.List;

class ShelterSettings {
    public final CFG_SHELTER_INFO shelterInfo;
    public final int index;

    public final boolean enabled;
    public final boolean beepEnabled;
    public final boolean messageEnabled;
    public final boolean mailEnabled;
    public final boolean logEnabled;
    public final boolean snapshotEnabled;
    public final boolean recordEnabled;
    public final boolean alarmOutEnabled;
    public final int recordLatch;
    public final int alarmOutLatch;
    public final int[] recordChannels;
    public final int[] alarmOutChannels;

    /**
     * Seven days each; schedules is the editable copy and originalSchedules the baseline for
     * hasChanges.
     */
    public final SchedulesDataSet[] originalSchedules;
    public final SchedulesDataSet[] schedules;

    public ShelterSettings(int index, CFG_SHELTER_INFO shelterInfo, int minLatch, int maxLatch) {
        this.shelterInfo = shelterInfo;
        this.index = index;

        // These snapshots are final, so hasChanges always compares against the values read at
        // construction, not against later writes made by applyFragment.
        enabled = this.shelterInfo.bEnable;
        beepEnabled = this.shelterInfo.stuEventHandler.bBeepEnable;
        messageEnabled = this.shelterInfo.stuEventHandler.bMessageEnable;
        mailEnabled = this.shelterInfo.stuEventHandler.bMailEnable;
        logEnabled = this.shelterInfo.stuEventHandler.bLogEnable;
        snapshotEnabled = this.shelterInfo.stuEventHandler.bSnapshotEn;
        recordEnabled = this.shelterInfo.stuEventHandler.bRecordEnable;
        alarmOutEnabled = this.shelterInfo.stuEventHandler.bAlarmOutEn;
        // Latches are clamped into the range minLatch to maxLatch, so a stored 5 with bounds 10
        // and 300 becomes 10, and 600 becomes 300.
        recordLatch = Math.min(Math.max(shelterInfo.stuEventHandler.nRecordLatch, minLatch), maxLatch);
        alarmOutLatch = Math.min(Math.max(shelterInfo.stuEventHandler.nAlarmOutLatch, minLatch), maxLatch);
        recordChannels = maskToChannels(this.shelterInfo.stuEventHandler.dwRecordMask);
        alarmOutChannels = maskToChannels(this.shelterInfo.stuEventHandler.dwAlarmOutMask);

        originalSchedules = new SchedulesDataSet[7];
        schedules = new SchedulesDataSet[7];

        for (int i = 0; i < 7; i++) {
            originalSchedules[i] = new SchedulesDataSet(shelterInfo.stuTimeSection[i]);
            schedules[i] = new SchedulesDataSet(originalSchedules[i]);
        }
    }

    // Sets one bit per channel, 32 channels per mask word
    public static int [] channelsToMask(int [] channels) {
        // Sixteen words give room for channels 0 to 511; channel 40 lands in word 1 as bit 8, and
        // listing a channel twice sets the same bit again with no other effect.
        int [] masks = new int [16];

        for (int i=0; i<channels.length;i++) {
            int channel = channels[i];
            masks[channel / 32] |= 1 << channel % 32;
        }

        return masks;
    }

    public static int[] maskToChannels(int[] masks) {
        List<Integer> channels = new ArrayList<>();

        // Scans every bit of every word in order, so the result is ascending: masks[1] equal to 5
        // yields channels 32 and 34.
        for (int i=0; i<masks.length * 32; i++) {
            boolean value = (masks[i / 32] & (1 << i % 32)) != 0;

            if (value) {
                channels.add(i);
            }
        }

        // The boxed list is copied into a primitive array because the fields and mask helpers use
        // int[].
        int[] channelArr = new int [channels.size()];

        for (int i=0; i<channels.size(); i++) {
            channelArr[i] = channels.get(i);
        }

        return channelArr;
    }

    public CFG_SHELTER_INFO applyFragment(RecorderShelterFragment fragment) {
        // Every widget on the fragment is read without null checks, so all of them must exist
        // before this is called.
        shelterInfo.bEnable = fragment.shelterSwitch.isChecked();
        shelterInfo.stuEventHandler.bBeepEnable = fragment.buzzerSwitch.isChecked();
        shelterInfo.stuEventHandler.bMessageEnable = fragment.uploadSwitch.isChecked();
        shelterInfo.stuEventHandler.bMailEnable = fragment.emailSwitch.isChecked();
        shelterInfo.stuEventHandler.bLogEnable = fragment.logEntrySwitch.isChecked();
        shelterInfo.stuEventHandler.bSnapshotEn = fragment.snapshotSwitch.isChecked();
        shelterInfo.stuEventHandler.bAlarmOutEn = fragment.alarmSwitch.isChecked();
        shelterInfo.stuEventHandler.bRecordEnable = fragment.recordSwitch.isChecked();

        shelterInfo.stuEventHandler.nRecordLatch = fragment.recordLatchPicker.getValue();
        shelterInfo.stuEventHandler.nAlarmOutLatch = fragment.alarmLatchPicker.getValue();

        // The selected channels are sorted and reduced to their numbers before being packed into
        // the record mask.
        List<RecorderChannel> recordChannels = CollectionsUtil.Sort((List<RecorderChannel>) fragment.recordChannelList.getSelected(), RecorderChannel.GetComparator());
        int[] channels = new int[recordChannels.size()];
        for (int i=0; i<channels.length; i++) {
            channels[i] = recordChannels.get(i).getChannel();
        }
        shelterInfo.stuEventHandler.dwRecordMask = channelsToMask(channels);

        List<AlarmChannel> alarmChannels = CollectionsUtil.Sort((List<AlarmChannel>) fragment.alarmChannelList.getSelected(), AlarmChannel.GetComparator());
        channels = new int[alarmChannels.size()];
        for (int i=0; i<channels.length; i++) {
            channels[i] = alarmChannels.get(i).getChannel();
        }
        shelterInfo.stuEventHandler.dwAlarmOutMask = channelsToMask(channels);

        for (int i=0; i<7 ; i++)
        {
            CFG_TIME_SECTION[] sections = shelterInfo.stuTimeSection[i];
            for (int j=0; j<6; j++)
            {
                // Mask 1 marks an enabled section and 0 a disabled one; only enabled sections take
                // their times from the schedule.
                sections[j].dwRecordMask = schedules[i].getEnabled(j) ? 1 : 0;

                if (sections[j].dwRecordMask == 1) {
                    sections[j].nBeginHour = schedules[i].getStartHour(j);
                    sections[j].nBeginMin = schedules[i].getStartMin(j);
                    sections[j].nBeginSec = 0;

                    schedules[i].getEndHour(j);
                    schedules[i].getEndMin(j);

                    sections[j].nEndHour = schedules[i].getEndHour(j);
                    sections[j].nEndMin = schedules[i].getEndMin(j);
                    sections[j].nEndSec = 0;
                }
                else {
                    // Disabled sections are written as the full day, 0:00 to 24:00.
                    sections[j].nBeginHour = 0;
                    sections[j].nBeginMin = 0;
                    sections[j].nBeginSec = 0;

                    sections[j].nEndHour = 24;
                    sections[j].nEndMin = 0;
                    sections[j].nEndSec = 0;
                }
            }
        }

        return shelterInfo;
    }

    public boolean hasChanges(RecorderShelterFragment fragment) {
        // Any differing switch or latch picker ends the check at once.
        if (   fragment.shelterSwitch.isChecked() != enabled
            || fragment.buzzerSwitch.isChecked() != beepEnabled
            || fragment.uploadSwitch.isChecked() != messageEnabled
            || fragment.emailSwitch.isChecked() != mailEnabled
            || fragment.logEntrySwitch.isChecked() != logEnabled
            || fragment.snapshotSwitch.isChecked() != snapshotEnabled
            || fragment.alarmSwitch.isChecked() != alarmOutEnabled
            || fragment.recordSwitch.isChecked() != recordEnabled

            || fragment.recordLatchPicker.getValue() != recordLatch
            || fragment.alarmLatchPicker.getValue() != alarmOutLatch) {
            return true;
        }

        // Channel lists are compared position by position with the ascending arrays from
        // maskToChannels, so the sorted selection must hold the same channels in the same order to
        // count as unchanged; a size mismatch returns true first.
        List<RecorderChannel> recordChannels = CollectionsUtil.Sort((List<RecorderChannel>) fragment.recordChannelList.getSelected(), RecorderChannel.GetComparator());
        if(recordChannels.size() != this.recordChannels.length) {
            return true;
        }
        for (int i = 0; i < this.recordChannels.length; i++) {
            if (this.recordChannels[i] != recordChannels.get(i).getChannel())
            {
                return true;
            }
        }

        List<AlarmChannel> alarmChannels = CollectionsUtil.Sort((List<AlarmChannel>) fragment.alarmChannelList.getSelected(), AlarmChannel.GetComparator());
        if(alarmChannels.size() != this.alarmOutChannels.length) {
            return true;
        }
        for (int i = 0; i < alarmOutChannels.length; i++) {
            if (alarmOutChannels[i] != alarmChannels.get(i).getChannel())
            {
                return true;
            }
        }

        // Finally each day's edited schedule is checked against its original.
        for (int i=0; i<7; i++) {
            if (schedules[i].hasChanged(originalSchedules[i])) {
                return true;
            }
        }

        return false;
    }

    public int getIndex() {
        return index;
    }

    public SchedulesDataSet[] getSchedules() {
        return this.schedules;
    }
}
