/*
 * Holds one channel's video-loss alarm configuration as read from the device, so that a recorder
 * fragment's controls can be compared with it and written back into it. The constructor copies the
 * struct's flags and clamped latch times into final fields and decodes its output bitmasks into
 * channel lists. hasChanges compares the fragment's current widgets against those load-time values
 * and against the unedited schedule copies. applyFragment then writes widget state and the
 * editable schedules into the same struct and returns it. It does not refresh the final fields, so
 * hasChanges keeps measuring against the values seen at construction.
 */
package de.quadato.dahua.fragments.recorder.videolossdetection;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.CFG_VIDEOLOST_INFO;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.types.AlarmChannel;
import de.quadato.dahua.types.RecorderChannel;
import de.quadato.dahua.types.SchedulesDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one channel and one CFG_VIDEOLOST_INFO, which applyFragment mutates in
 * place.
 */
class VideoLossSettings {
	public final int													channel;

	/**
	 * The struct that applyFragment overwrites and returns; it is kept by reference, not copied.
	 */
	public final CFG_VIDEOLOST_INFO										videoLossInfo;
	public final boolean												enabled;
	public final boolean												beepEnabled;
	public final boolean												messageEnabled;
	public final boolean												mailEnabled;
	public final boolean												logEnabled;
	public final boolean												snapshotEnabled;
	public final boolean												recordEnabled;
	public final boolean												alarmOutEnabled;
	public final int													recordLatch;
	public final int													alarmOutLatch;
	public final int[]													recordChannels;
	public final int[]													alarmOutChannels;
	/**
	 * Schedules as loaded, one per day index 0 to 6; hasChanges compares the working schedules
	 * against these to detect edits.
	 */
	public final SchedulesDataSet[]										originalSchedules;
	/**
	 * Working schedules built from originalSchedules; they are reached through getSchedules and
	 * written to the device struct by applyFragment.
	 */
	public final SchedulesDataSet[]										schedules;

	public VideoLossSettings(final int channel, final CFG_VIDEOLOST_INFO videoLossInfo, final int minAlarmLatch, final int maxAlarmLatch) {
		this.videoLossInfo = videoLossInfo;
		this.channel = channel;
		this.enabled = videoLossInfo.bEnable;
		final CFG_ALARM_MSG_HANDLE stuEventHandler = videoLossInfo.stuEventHandler;
		this.beepEnabled = stuEventHandler.bBeepEnable;
		this.messageEnabled = stuEventHandler.bMessageEnable;
		this.mailEnabled = stuEventHandler.bMailEnable;
		this.logEnabled = stuEventHandler.bLogEnable;
		this.snapshotEnabled = stuEventHandler.bSnapshotEn;
		this.recordEnabled = stuEventHandler.bRecordEnable;
		this.alarmOutEnabled = stuEventHandler.bAlarmOutEn;
		// The device latch is clamped into minAlarmLatch..maxAlarmLatch, e.g. with 10..300 a
		// stored 5 becomes 10 and 600 becomes 300; if min exceeds max the result is max.
		// hasChanges compares against this clamped value, not the raw one.
		this.recordLatch = Math.min(Math.max(stuEventHandler.nRecordLatch, minAlarmLatch), maxAlarmLatch);
		this.alarmOutLatch = Math.min(Math.max(videoLossInfo.stuEventHandler.nAlarmOutLatch, minAlarmLatch), maxAlarmLatch);
		// The masks decode to ascending channel indices, e.g. {5} gives {0, 2}.
		this.recordChannels = bitsToIndices(videoLossInfo.stuEventHandler.dwRecordMask);
		this.alarmOutChannels = bitsToIndices(videoLossInfo.stuEventHandler.dwAlarmOutMask);
		this.originalSchedules = new SchedulesDataSet[7];
		this.schedules = new SchedulesDataSet[7];
		// Seven day rows are read from stuTimeSection, so it needs at least seven entries.
		for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
			this.originalSchedules[dayIndex] = new SchedulesDataSet(videoLossInfo.stuTimeSection[dayIndex]);
			this.schedules[dayIndex] = new SchedulesDataSet(this.originalSchedules[dayIndex]);
		}
	}

	/**
	 * Scans every bit of every word, low bit first, so the result is ascending: bit 1 of bits[1]
	 * is index 33. An empty array gives an empty result.
	 */
	public static int[] bitsToIndices(final int[] bits) {

		final List<Integer> indices = new ArrayList<Integer>();
		for (int index = 0; index < (bits.length * Integer.SIZE); index++) {
			// index / Integer.SIZE picks the word and index % Integer.SIZE picks the bit within
			// it.
			if ((bits[index / Integer.SIZE] & (1 << (index % Integer.SIZE))) != 0) {
				indices.add(Integer.valueOf(index));
			}
		}
		final int[] indexArray = new int[indices.size()];
		for (int indexArrayIndex = 0; indexArrayIndex < indices.size(); indexArrayIndex++) {
			indexArray[indexArrayIndex] = indices.get(indexArrayIndex).intValue();
		}
		return indexArray;
	}

	/**
	 * Reverses bitsToIndices but always returns 16 words, so indices must lie in 0..511; larger or
	 * negative values throw ArrayIndexOutOfBoundsException. A duplicate index just sets the same
	 * bit again. Example: {0, 33} gives word 0 = 1 and word 1 = 2.
	 */
	public static int[] indicesToBits(final int[] indices) {

		final int[] bitresult = new int[16];
		for (int i = 0; i < indices.length; i++) {
			bitresult[indices[i] / Integer.SIZE] = bitresult[indices[i] / Integer.SIZE] | (1 << (indices[i] % Integer.SIZE));
		}
		return bitresult;
	}

	/**
	 * Writes each switch and picker value into videoLossInfo in place and returns that same
	 * object.
	 */
	public CFG_VIDEOLOST_INFO applyFragment(final RecorderVideolossFragment fragment) {
		this.videoLossInfo.bEnable = fragment.videolossSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bBeepEnable = fragment.buzzerSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bMessageEnable = fragment.uploadSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bMailEnable = fragment.emailSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bLogEnable = fragment.logEntrySwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bSnapshotEn = fragment.snapshotSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bAlarmOutEn = fragment.alarmSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.bRecordEnable = fragment.recordSwitch.isChecked();
		this.videoLossInfo.stuEventHandler.nRecordLatch = fragment.recordLatchPicker.getValue();
		this.videoLossInfo.stuEventHandler.nAlarmOutLatch = fragment.alarmLatchPicker.getValue();
		// The selection is sorted before encoding; the order does not change the mask, but it
		// keeps this step in step with hasChanges.
		final List<RecorderChannel> recordChannels = CollectionsUtil.Sort((List<RecorderChannel>) fragment.recordChannelsList.getSelected(), RecorderChannel.GetComparator());
		final int[] recordChannelIndices = new int[recordChannels.size()];
		for (int recordChannelIndex = 0; recordChannelIndex < recordChannelIndices.length; recordChannelIndex++) {
			recordChannelIndices[recordChannelIndex] = recordChannels.get(recordChannelIndex).getChannel();
		}
		this.videoLossInfo.stuEventHandler.dwRecordMask = indicesToBits(recordChannelIndices);
		final List<AlarmChannel> alarmChannels = CollectionsUtil.Sort((List<AlarmChannel>) fragment.alarmChannelsList.getSelected(), AlarmChannel.GetComparator());
		final int[] alarmChannelIndices = new int[alarmChannels.size()];
		for (int alarmChannelIndex = 0; alarmChannelIndex < alarmChannelIndices.length; alarmChannelIndex++) {
			alarmChannelIndices[alarmChannelIndex] = alarmChannels.get(alarmChannelIndex).getChannel();
		}
		this.videoLossInfo.stuEventHandler.dwAlarmOutMask = indicesToBits(alarmChannelIndices);
		// Six time sections are written per day; each enabled one takes its begin and end from
		// schedules, with the seconds set to zero.
		for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
			final CFG_TIME_SECTION[] timesections = this.videoLossInfo.stuTimeSection[dayIndex];
			for (int timesectionIndex = 0; timesectionIndex < 6; timesectionIndex++) {
				timesections[timesectionIndex].dwRecordMask = this.schedules[dayIndex].getEnabled(timesectionIndex) ? 1 : 0;
				if (timesections[timesectionIndex].dwRecordMask == 1) {
					timesections[timesectionIndex].nBeginHour = this.schedules[dayIndex].getStartHour(timesectionIndex);
					timesections[timesectionIndex].nBeginMin = this.schedules[dayIndex].getStartMin(timesectionIndex);
					timesections[timesectionIndex].nBeginSec = 0;
					this.schedules[dayIndex].getEndHour(timesectionIndex);
					this.schedules[dayIndex].getEndMin(timesectionIndex);
					timesections[timesectionIndex].nEndHour = this.schedules[dayIndex].getEndHour(timesectionIndex);
					timesections[timesectionIndex].nEndMin = this.schedules[dayIndex].getEndMin(timesectionIndex);
					timesections[timesectionIndex].nEndSec = 0;
				} else {
					timesections[timesectionIndex].nBeginHour = 0;
					timesections[timesectionIndex].nBeginMin = 0;
					timesections[timesectionIndex].nBeginSec = 0;
					timesections[timesectionIndex].nEndHour = 24;
					timesections[timesectionIndex].nEndMin = 0;
					timesections[timesectionIndex].nEndSec = 0;
				}
			}

		}
		return this.videoLossInfo;
	}

	/**
	 * Returns true at the first difference it finds: flags and latches first, then the channel
	 * lists, then the schedules.
	 */
	public boolean hasChanges(final RecorderVideolossFragment fragment) {
		if ((fragment.videolossSwitch.isChecked() != this.enabled) ||
				(fragment.buzzerSwitch.isChecked() != this.beepEnabled) ||
				(fragment.uploadSwitch.isChecked() != this.messageEnabled) ||
				(fragment.emailSwitch.isChecked() != this.mailEnabled) ||
				(fragment.logEntrySwitch.isChecked() != this.logEnabled) ||
				(fragment.snapshotSwitch.isChecked() != this.snapshotEnabled) ||
				(fragment.alarmSwitch.isChecked() != this.alarmOutEnabled) ||
				(fragment.recordSwitch.isChecked() != this.recordEnabled) ||
				(fragment.recordLatchPicker.getValue() != this.recordLatch) ||
				(fragment.alarmLatchPicker.getValue() != this.alarmOutLatch)) {

			return true;
		}

		final List<RecorderChannel> recordChannels = CollectionsUtil.Sort((List<RecorderChannel>) fragment.recordChannelsList.getSelected(), RecorderChannel.GetComparator());
		// The lengths are checked first, so the positional loop cannot run past the end of the
		// selection.
		if (recordChannels.size() != this.recordChannels.length) {
			return true;
		}
		// Compares position by position against the ascending indices from the constructor. It
		// reports no change only if the sorted selection lists the same channels in that same
		// order.
		for (int index = 0; index < this.recordChannels.length; index++) {
			if (this.recordChannels[index] != recordChannels.get(index).getChannel()) {
				return true;
			}
		}
		final List<AlarmChannel> alarmChannels = CollectionsUtil.Sort((List<AlarmChannel>) fragment.alarmChannelsList.getSelected(), AlarmChannel.GetComparator());
		if (alarmChannels.size() != this.alarmOutChannels.length) {
			return true;
		}
		for (int index = 0; index < this.alarmOutChannels.length; index++) {
			if (this.alarmOutChannels[index] != alarmChannels.get(index).getChannel()) {
				return true;
			}
		}
		// Schedules are judged by comparing the working copies with the originals, not against the
		// fragment.
		for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
			if (this.schedules[dayIndex].hasChanged(this.originalSchedules[dayIndex])) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Returns the value of field 'schedules'.
	 * 
	 * @return the value of field 'schedules'.
	 */
	public SchedulesDataSet[] getSchedules() {
		// Returns the field's own array, so edits made through it change what applyFragment
		// writes.
		return this.schedules;
	}

	/**
	 * Returns the value of field 'channel'.
	 * 
	 * @return the value of field 'channel'.
	 */
	public int getChannel() {
		return this.channel;
	}
}
