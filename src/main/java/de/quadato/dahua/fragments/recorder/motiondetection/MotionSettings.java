/*
 * Holds one channel's motion-detection settings read from the SDK struct, keeping an unedited
 * snapshot (switch flags, clamped latches, channel lists, regions and weekly schedules) next to
 * editable copies of the regions and schedules. The UI changes editedRegions and editedSchedules.
 * hasChanged compares the fragment's controls and those copies with the snapshot. applyFragment
 * writes them back into the same CFG_MOTION_INFO the object was built from and returns it. Channel
 * selections are bitmasks in the struct and ascending index arrays here, converted by
 * bitmaskToChannels and channelsToBitmask.
 */
package de.quadato.dahua.fragments.recorder.motiondetection;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.types.AlarmChannel;
import de.quadato.dahua.types.RecorderChannel;
import de.quadato.dahua.types.SchedulesDataSet;

import java.util.ArrayList;
import java.util.List;

class MotionSettings {
	public final int channel;
	/**
	 * The caller's struct itself is kept, not a copy, so applyFragment changes that same object.
	 */
	public final CFG_MOTION_INFO motionInfo;
	/**
	 * Ascending channel indices from dwRecordMask; hasChanged compares them index by index with
	 * the sorted UI selection.
	 */
	public final int[] recordChannels;
	public final int[] alarmOutChannels;
	public final boolean enabled;
	public final boolean beepEnabled;
	public final boolean messageEnabled;
	public final boolean mailEnabled;
	public final boolean logEnabled;
	public final boolean snapshotEnabled;
	public final boolean recordEnabled;
	public final boolean alarmOutEnabled;
	/**
	 * Both latches are clamped into the record-latch range, so hasChanged compares the pickers
	 * with the clamped values rather than the raw device values.
	 */
	public final int recordLatch;
	public final int alarmOutLatch;
	public final SchedulesDataSet[] schedules;
	/**
	 * regions and schedules stay as read from the device; the edited fields are independent copies
	 * the UI changes, and hasChanged compares the two.
	 */
	public final RegionsDataSet regions;

	public final RegionsDataSet editedRegions;
	public final SchedulesDataSet[] editedSchedules;

	/**
	 * Expects stuRegion to have at least one entry even when nRegionCount is zero, and
	 * stuTimeSection to hold at least seven days.
	 */
	public MotionSettings(final int _activeChannel, final CFG_MOTION_INFO _currentMotion, final int _recordLatchMin, final int _recordLatchMax) {
		this.motionInfo = _currentMotion;
		this.channel = _activeChannel;
		this.enabled = this.motionInfo.bEnable;
		final CFG_ALARM_MSG_HANDLE eventHandler = this.motionInfo.stuEventHandler;
		this.beepEnabled = eventHandler.bBeepEnable;
		this.messageEnabled = eventHandler.bMessageEnable;
		this.mailEnabled = eventHandler.bMailEnable;
		this.logEnabled = eventHandler.bLogEnable;
		this.snapshotEnabled = eventHandler.bSnapshotEn;
		this.recordEnabled = eventHandler.bRecordEnable;
		this.alarmOutEnabled = eventHandler.bAlarmOutEn;
		// Clamping example: with bounds 10 and 300, a device value of 5 becomes max(5, 10) = 10
		// and 600 becomes min(600, 300) = 300.
		this.recordLatch = Math.min(Math.max(eventHandler.nRecordLatch, _recordLatchMin), _recordLatchMax);
		this.alarmOutLatch = Math.min(Math.max(this.motionInfo.stuEventHandler.nAlarmOutLatch, _recordLatchMin), _recordLatchMax);

		this.recordChannels = MotionSettings.bitmaskToChannels(this.motionInfo.stuEventHandler.dwRecordMask);
		this.alarmOutChannels = MotionSettings.bitmaskToChannels(this.motionInfo.stuEventHandler.dwAlarmOutMask);

		// Row and column counts come from region 0 and are used for every region, so setMask
		// copies only that many rows and columns from each region.
		this.regions = new RegionsDataSet(this.motionInfo.nRegionCount, this.motionInfo.stuRegion[0].nMotionRow, this.motionInfo.stuRegion[0].nMotionCol);
		for (int i = 0; i < this.motionInfo.nRegionCount; ++i) {
			this.regions.setMask(i, this.motionInfo.stuRegion[i].byRegion);
			this.regions.setSensitivity(i, this.motionInfo.stuRegion[i].nSenseLevel);
			this.regions.setThreshold(i, this.motionInfo.stuRegion[i].nThreshold);
		}

		// A deep copy, so UI edits never reach the snapshot that hasChanged compares against.
		this.editedRegions = new RegionsDataSet(this.regions);
		this.schedules = new SchedulesDataSet[7];
		this.editedSchedules = new SchedulesDataSet[7];

		for (int day = 0; day < 7; ++day) {
			this.schedules[day] = new SchedulesDataSet(this.motionInfo.stuTimeSection[day]);
			this.editedSchedules[day] = new SchedulesDataSet(this.schedules[day]);
		}
	}

	// Returns the indices of all set bits, in ascending order
	public static int[] bitmaskToChannels(final int[] _mask) {
		final List<Integer> selected = new ArrayList<>();
		// Bit b sits in word b / 32 at position b % 32; for the mask {0, 5}, word 1 has bits 0 and
		// 2 set, giving channels 32 and 34. Testing against zero also catches bit 31, whose mask
		// is negative.
		for (int bit = 0; bit < _mask.length * 32; ++bit) {
			if ((_mask[bit / 32] & 1 << bit % 32) != 0) {
				selected.add(bit);
			}
		}
		return CollectionsUtil.ToArray(selected);
	}

	public static int[] channelsToBitmask(final int[] _channels) {
		// The result always has 16 words, covering channels 0 to 511; a channel of 512 or more
		// indexes past the array. Duplicates set the same bit again, and {0, 33} gives word 0 = 1
		// and word 1 = 2.
		final int[] ints = new int[16];
		for (final int channel : _channels) {
			ints[channel / 32] |= 1 << channel % 32;
		}
		return ints;
	}

	/**
	 * Writes switches, pickers, channel selections, edited regions and edited schedules into
	 * motionInfo and returns that same object; the final snapshot fields are not updated, so
	 * hasChanged still compares against the values read at construction.
	 */
	public CFG_MOTION_INFO applyFragment(final RecorderMotionFragment _fragment) {
		this.motionInfo.bEnable = _fragment.motionSwitch.isChecked();
		this.motionInfo.stuEventHandler.bBeepEnable = _fragment.buzzerSwitch.isChecked();
		this.motionInfo.stuEventHandler.bMessageEnable = _fragment.uploadSwitch.isChecked();
		this.motionInfo.stuEventHandler.bMailEnable = _fragment.emailSwitch.isChecked();
		this.motionInfo.stuEventHandler.bLogEnable = _fragment.logEntrySwitch.isChecked();
		this.motionInfo.stuEventHandler.bSnapshotEn = _fragment.snapshotSwitch.isChecked();
		this.motionInfo.stuEventHandler.bAlarmOutEn = _fragment.alarmSwitch.isChecked();
		this.motionInfo.stuEventHandler.bRecordEnable = _fragment.recordSwitch.isChecked();
		// Picker values are written as they are, without the clamping the constructor applies.
		this.motionInfo.stuEventHandler.nRecordLatch = _fragment.recordLatchPicker.getValue();
		this.motionInfo.stuEventHandler.nAlarmOutLatch = _fragment.alarmLatchPicker.getValue();

		// The unchecked cast relies on the list holding RecorderChannel items; the resulting mask
		// depends only on which channels are set, not on their order.
		final List<RecorderChannel> recordSelected = CollectionsUtil.Sort((List<RecorderChannel>) _fragment.recordChannelsList.getSelected(), RecorderChannel.GetComparator());
		final int[] recordChannels = new int[recordSelected.size()];
		for (int i = 0; i < recordChannels.length; ++i) {
			recordChannels[i] = recordSelected.get(i).getChannel();
		}
		this.motionInfo.stuEventHandler.dwRecordMask = channelsToBitmask(recordChannels);

		final List<AlarmChannel> alarmSelected = CollectionsUtil.Sort((List<AlarmChannel>) _fragment.alarmChannelsList.getSelected(), AlarmChannel.GetComparator());
		final int[] alarmChannels = new int[alarmSelected.size()];
		for (int i = 0; i < alarmChannels.length; ++i) {
			alarmChannels[i] = alarmSelected.get(i).getChannel();
		}
		this.motionInfo.stuEventHandler.dwAlarmOutMask = channelsToBitmask(alarmChannels);

		for (int i = 0; i < this.regions.getRegionCount(); ++i) {
			this.motionInfo.stuRegion[i].nSenseLevel = this.editedRegions.getSensitivity(i);
			this.motionInfo.stuRegion[i].nThreshold = this.editedRegions.getThreshold(i);
			final byte[][] mask = this.editedRegions.getMask(i);
			for (int row = 0; row < this.motionInfo.stuRegion[i].nMotionRow; ++row) {
				// A negative column count would make arraycopy throw, so such rows are skipped.
				if (this.motionInfo.stuRegion[i].nMotionCol >= 0) {
					System.arraycopy(mask[row], 0, this.motionInfo.stuRegion[i].byRegion[row], 0, this.motionInfo.stuRegion[i].nMotionCol);
				}
			}
		}

		// Only the first six time sections of each day are written from the edited schedule.
		for (int day = 0; day < 7; ++day) {
			final CFG_TIME_SECTION[] timeSection = this.motionInfo.stuTimeSection[day];
			for (int h = 0; h < 6; ++h) {
				// An enabled section gets dwRecordMask 1 and the edited start and end times; a
				// disabled one gets 0 and a full-day span from 00:00 to 24:00.
				timeSection[h].dwRecordMask = (this.editedSchedules[day].getEnabled(h) ? 1 : 0);
				if (timeSection[h].dwRecordMask == 1) {
					timeSection[h].nBeginHour = this.editedSchedules[day].getStartHour(h);
					timeSection[h].nBeginMin = this.editedSchedules[day].getStartMin(h);
					// The schedules carry only hours and minutes, so begin and end seconds are
					// always zero.
					timeSection[h].nBeginSec = 0;
					final int nEndHour = this.editedSchedules[day].getEndHour(h);
					final int nEndMin = this.editedSchedules[day].getEndMin(h);
					timeSection[h].nEndHour = this.editedSchedules[day].getEndHour(h);
					timeSection[h].nEndMin = this.editedSchedules[day].getEndMin(h);
				} else {
					timeSection[h].nBeginHour = 0;
					timeSection[h].nBeginMin = 0;
					timeSection[h].nBeginSec = 0;
					timeSection[h].nEndHour = 24;
					timeSection[h].nEndMin = 0;
				}
				timeSection[h].nEndSec = 0;
			}
		}

		return this.motionInfo;
	}

	/**
	 * Returns true at the first difference: switches and pickers first, then record and alarm
	 * channel selections, then each region's sensitivity, threshold and mask cells, then the seven
	 * day schedules.
	 */
	public boolean hasChanged(final RecorderMotionFragment _fragment) {
		if (_fragment.motionSwitch.isChecked() == this.enabled
				&& _fragment.buzzerSwitch.isChecked() == this.beepEnabled
				&& _fragment.uploadSwitch.isChecked() == this.messageEnabled
				&& _fragment.emailSwitch.isChecked() == this.mailEnabled
				&& _fragment.logEntrySwitch.isChecked() == this.logEnabled
				&& _fragment.snapshotSwitch.isChecked() == this.snapshotEnabled
				&& _fragment.alarmSwitch.isChecked() == this.alarmOutEnabled
				&& _fragment.recordSwitch.isChecked() == this.recordEnabled
				&& _fragment.recordLatchPicker.getValue() == this.recordLatch
				&& _fragment.alarmLatchPicker.getValue() == this.alarmOutLatch) {

			// The selection is sorted before being compared index by index with recordChannels; a
			// size mismatch alone already counts as a change.
			final List<RecorderChannel> list = CollectionsUtil.Sort((List<RecorderChannel>) _fragment.recordChannelsList.getSelected(), RecorderChannel.GetComparator());
			if (list.size() != this.recordChannels.length) {
				return true;
			}
			for (int i = 0; i < this.recordChannels.length; ++i) {
				if (this.recordChannels[i] != list.get(i).getChannel()) {
					return true;
				}
			}

			final List<AlarmChannel> alarmList = CollectionsUtil.Sort((List<AlarmChannel>) _fragment.alarmChannelsList.getSelected(), AlarmChannel.GetComparator());
			if (alarmList.size() != this.alarmOutChannels.length) {
				return true;
			}
			for (int i = 0; i < this.alarmOutChannels.length; ++i) {
				if (this.alarmOutChannels[i] != alarmList.get(i).getChannel()) {
					return true;
				}
			}

			for (int r = 0; r < this.regions.getRegionCount(); ++r) {
				if (this.editedRegions.getSensitivity(r) != this.regions.getSensitivity(r))
					return true;
				if (this.editedRegions.getThreshold(r) != this.regions.getThreshold(r))
					return true;

				final byte[][] allValues = this.regions.getMask(r);
				final byte[][] editedMask = this.editedRegions.getMask(r);

				// Mask cells are compared over the snapshot's grid size, which the edited copy
				// shares.
				for (int i = 0; i < this.regions.getRowCount(); ++i) {
					for (int j = 0; j < this.regions.getColumnCount(); ++j) {
						if (allValues[i][j] != editedMask[i][j])
							return true;
					}
				}
			}

			for (int i = 0; i < 7; ++i) {
				if (this.editedSchedules[i].hasChanged(this.schedules[i]))
					return true;
			}

			return false;
		}

		// Reached when any switch or picker differs from the snapshot.
		return true;
	}

	public int getChannel() {
		return this.channel;
	}

	public RegionsDataSet getEditedRegions() {
		return this.editedRegions;
	}

	public SchedulesDataSet[] getEditedSchedules() {
		return this.editedSchedules;
	}

	public int getRegionCount() {
		return this.regions.getRegionCount();
	}
}
