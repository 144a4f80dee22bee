/*
 * Holds one recording configuration read from a device together with two parallel seven-entry
 * arrays of schedule sets per weekday, an untouched baseline and an editable copy. Edits go into
 * editedSets. hasChanges compares them with the baseline and with the current pre-record value in
 * the fragment's picker. applyFragment writes the edited sections and that picker value back into
 * the same configuration object for sending.
 */
package de.quadato.dahua.fragments.ipc.schedule;

import com.company.NetSDK.CFG_RECORD_INFO;

import de.quadato.dahua.types.ExtendedSchedulesDataSet;

class ScheduleSettings
{
	public final CFG_RECORD_INFO recordInfo;
	public       ExtendedSchedulesDataSet[] originalSets;
	public       ExtendedSchedulesDataSet[] editedSets;

	/**
	 * With a null recordInfo both arrays stay filled with nulls, so hasChanges then returns false
	 * and applyFragment must not be called.
	 */
	public ScheduleSettings(final CFG_RECORD_INFO recordInfo)
	{
		this.recordInfo = recordInfo;
		this.originalSets = new ExtendedSchedulesDataSet[7];
		this.editedSets = new ExtendedSchedulesDataSet[7];
		if(this.recordInfo != null)
		{
			for(int i = 0; i < this.recordInfo.stuTimeSection.length; i++)
			{
				this.originalSets[i] = new ExtendedSchedulesDataSet(this.recordInfo.stuTimeSection[i]);
				// Copy-constructed from the baseline so that editing this entry leaves
				// originalSets intact for comparison.
				this.editedSets[i] = new ExtendedSchedulesDataSet(this.originalSets[i]);
			}
		}
	}

	/**
	 * Mutates and returns the held recordInfo itself rather than a new object, filling all 7 days
	 * by 6 sections from editedSets. originalSets is not refreshed here, so section differences
	 * still count as changes afterwards.
	 */
	public CFG_RECORD_INFO applyFragment(IpcScheduleFragment frag)
	{
		if(frag != null)
		{
			if(frag.m_preAlarmPicker != null)
			{
				this.recordInfo.nPreRecTime = frag.m_preAlarmPicker.getValue();
			}
			for(int i = 0; i < 7; i++)
			{
				for(int j = 0; j < 6; j++)
				{
					this.recordInfo.stuTimeSection[i][j].dwRecordMask = this.editedSets[i].getMask(j);
					this.recordInfo.stuTimeSection[i][j].nBeginHour = this.editedSets[i].getStartHour(j);
					this.recordInfo.stuTimeSection[i][j].nBeginMin = this.editedSets[i].getStartMin(j);
					// Only hours and minutes are editable, so seconds are forced to 0 for both
					// ends of each section.
					this.recordInfo.stuTimeSection[i][j].nBeginSec = 0;
					this.recordInfo.stuTimeSection[i][j].nEndHour = this.editedSets[i].getEndHour(j);
					this.recordInfo.stuTimeSection[i][j].nEndMin = this.editedSets[i].getEndMin(j);
					this.recordInfo.stuTimeSection[i][j].nEndSec = 0;
				}
			}
			return this.recordInfo;
		}

		return null;
	}

	public boolean hasChanges(final IpcScheduleFragment frag)
	{
		if(frag != null && this.recordInfo != null)
		{
			if(frag.m_preAlarmPicker != null)
			{
				if(this.recordInfo.nPreRecTime != frag.m_preAlarmPicker.getValue())
				{
					return true;
				}
			}
			for(int i = 0; i < 7; i++)
			{
				if(this.editedSets[i].hasChanged(this.originalSets[i]))
				{
					return true;
				}
			}
		}

		return false;
	}

	public ExtendedSchedulesDataSet[] getEditedSets()
	{
		return this.editedSets;
	}
}
