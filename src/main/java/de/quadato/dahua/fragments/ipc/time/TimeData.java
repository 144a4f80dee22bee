/*
 * Observable data-binding model for a device's time settings: time zone, NTP server settings,
 * daylight-saving start and end, and the device's current time, which is kept as an offset from
 * the local clock. While loading is true, several bindable getters return fixed placeholder values
 * instead of the stored fields, so the UI shows neutral values until setBusy(false). Setters
 * notify only the affected binding property, and only when the value really changes. The static
 * binding adapters connect the time-zone spinner and text views to these properties. copyTo moves
 * a whole state into another instance and then refreshes every binding at once.
 */
package de.quadato.dahua.fragments.ipc.time;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.collections.Comparators;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.weektimepicker.WeekTimePicker;
import de.quadato.dahua.BR;
import de.quadato.dahua.sdk.DahuaTimezone;
import de.quadato.dahua.sdk.DateUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TimeData extends BaseObservable
{
	/**
	 * Values held in dstMode; getDstMode reports 0, the off mode, while loading.
	 */
	public static final int DST_MODE_OFF  = 0;
	public static final int DST_MODE_DATE = 1;
	public static final int DST_MODE_WEEK = 2;

	/**
	 * Shared formatters used by the timeText and dateText binding adapters.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM. yyyy", Locale.ROOT);

	/**
	 * When true, getCurrentTime shows the local clock instead of clock plus timeOffset;
	 * synchronize sets it and setCurrentTime clears it when the offset changes.
	 */
	public boolean useLocalTime = false;
	/**
	 * Starts true, so the masked getters return placeholders until setBusy(false) is called.
	 */
	public boolean loading      = true;

	public int dstEndDay;
	public int dstEndHour;
	public int dstEndMinute;
	public int dstEndMonth;
	public int dstEndWeek;
	public int dstMode;
	public int dstStartDay;
	public int dstStartHour;
	public int dstStartMinute;
	public int dstStartMonth;
	public int dstStartWeek;
	public int ntpPort;
	public int ntpUpdatePeriod;

	/**
	 * Last clock value published by notifyTime; null before its first call.
	 */
	public Long              lastLocalTime;
	public DahuaTimezone     localTimeZone = DahuaTimezone.GetDefault();
	// Offset of the device time relative to the local time
	public long              timeOffset    = 0;
	public boolean           ntpEnable;
	public boolean           dstEnabled;
	public String            ntpHost       = "";
	public String            timeFormat    = "";
	public DahuaTimezone     timeZone;

	public OnDstModeChangedListener dstModeListener;
	public OnEnabledChangedListener enabledListener;

	/**
	 * Maps the spinner's selected index into DahuaTimezone.Timezones; with no spinner or no
	 * selection (index below 0) it falls back to MeanTime.
	 */
	@InverseBindingAdapter(attribute = "timeZone", event = "timeZoneAttrChanged")
	@NonNull public static DahuaTimezone GetTimeZone(CustomSpinner spinner)
	{
		if(spinner == null || spinner.getSelectedIndex() < 0)
		{
			return DahuaTimezone.MeanTime;
		}
		return DahuaTimezone.Timezones.get(spinner.getSelectedIndex());
	}

	@BindingAdapter("timeZoneAttrChanged")
	public static void SetTimeZone(CustomSpinner spinner, InverseBindingListener inverseBindingListener)
	{
		CustomSpinner.SetInverseBindingListener(spinner, inverseBindingListener);
	}

	/**
	 * Copies through the getters, so while this instance is loading the target receives
	 * placeholders (dstMode 0, empty host and format, port 123, period 10) rather than the stored
	 * values. useLocalTime is copied after setCurrentTime, which may have cleared it, so the
	 * source's mode wins.
	 */
	public void copyTo(TimeData other) throws IllegalArgumentException
	{
		if(other == null)
		{
			throw new IllegalArgumentException("other is null");
		}
		other.localTimeZone = this.getLocalTimeZone();
		other.setCurrentTime(this.getCurrentTime());
		other.setTimeZone(this.getTimeZone().getValue());
		other.setTimeFormat(this.getTimeFormat());
		other.dstStartHour = this.getDstStartHour();
		other.dstStartMinute = this.getDstStartMinute();
		other.dstStartDay = this.getDstStartDay();
		other.dstStartWeek = this.getDstStartWeek();
		other.dstStartMonth = this.getDstStartMonth();
		other.setDstMode(this.getDstMode());
		other.dstEnabled = this.dstEnabled;
		other.ntpHost = this.getNtpHost();
		other.ntpPort = this.getNtpPort();
		other.ntpUpdatePeriod = this.getNtpUpdatePeriod();
		other.ntpEnable = this.getNtpEnable();
		other.dstEndHour = this.getDstEndHour();
		other.dstEndMinute = this.getDstEndMinute();
		other.dstEndDay = this.getDstEndDay();
		other.dstEndWeek = this.getDstEndWeek();
		other.dstEndMonth = this.getDstEndMonth();
		other.setBusy(this.getLoading());
		other.useLocalTime = this.useLocalTime;
		// Many fields above are assigned directly without notification, so all bindings are
		// refreshed in one go here.
		other.notifyChange();
	}

	public int getDstEndDay()
	{
		return this.dstEndDay;
	}

	public int getDstEndHour()
	{
		return this.dstEndHour;
	}

	public int getDstEndMinute()
	{
		return this.dstEndMinute;
	}

	public int getDstEndMonth()
	{
		return this.dstEndMonth;
	}

	/**
	 * Deprecated Date constructor: year 0 means 1900 and months are zero-based, hence the minus
	 * one on the one-based dstEndMonth. For example, month 10, day 27, 03:00 gives 27 October 1900
	 * 03:00 local time. Only month, day and time matter for comparisons.
	 */
	@Bindable public Date getDstEndTime()
	{
		return new Date(0, this.dstEndMonth - 1, this.dstEndDay, this.dstEndHour, this.dstEndMinute, 0);
	}

	public int getDstEndWeek()
	{
		return this.dstEndWeek;
	}

	@Bindable public int getDstMode()
	{
		return (this.loading) ? 0 : this.dstMode;
	}

	public int getDstStartDay()
	{
		return this.dstStartDay;
	}

	public int getDstStartHour()
	{
		return this.dstStartHour;
	}

	public int getDstStartMinute()
	{
		return this.dstStartMinute;
	}

	public int getDstStartMonth()
	{
		return this.dstStartMonth;
	}

	@Bindable public Date getDstStartTime()
	{
		return new Date(0, this.dstStartMonth - 1, this.dstStartDay, this.dstStartHour, this.dstStartMinute, 0);
	}

	public int getDstStartWeek()
	{
		return this.dstStartWeek;
	}

	@Bindable public boolean getLoading()
	{
		return this.loading;
	}

	@Bindable public long getLocalTime()
	{
		return DateUtil.GetDateAndTime();
	}

	@Bindable public DahuaTimezone getLocalTimeZone()
	{
		return this.localTimeZone;
	}

	@Bindable public boolean getNtpEnable()
	{
		return !this.loading && this.ntpEnable;
	}

	@Bindable @NonNull public String getNtpHost()
	{
		return (this.loading) ? "" : this.ntpHost;
	}

	@Bindable public int getNtpPort()
	{
		return (this.loading) ? 123 : this.ntpPort;
	}

	@Bindable public int getNtpUpdatePeriod()
	{
		return (this.loading) ? 10 : this.ntpUpdatePeriod;
	}

	@Bindable @NonNull public String getTimeFormat()
	{
		return (this.loading) ? "" : this.timeFormat;
	}

	@Bindable @NonNull public DahuaTimezone getTimeZone()
	{
		return this.timeZone;
	}

	/**
	 * The picker expects a zero-based month, so dstStartMonth 3 is passed as 2. The time of day
	 * travels as a Date whose hours and minutes are the only meaningful parts.
	 */
	@Bindable public WeekTimePicker.WeekTimeValue getWeekStartValue()
	{
		return new WeekTimePicker.WeekTimeValue(this.getDstStartWeek(), this.getDstStartDay(),
		                                        this.getDstStartMonth() - 1,
		                                        new Date(0, 0, 0, this.getDstStartHour(), this.getDstStartMinute()));
	}

	/**
	 * Hashes the NTP details only when NTP is on and the DST times only when DST is on, matching
	 * equals, which additionally compares current time.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(this.ntpEnable, this.dstEnabled, this.timeZone,
		                    this.ntpEnable ? this.ntpHost : null, this.ntpEnable ? this.ntpPort : 0,
		                    this.ntpEnable ? this.ntpUpdatePeriod : 0,
		                    this.dstEnabled ? this.getDstStartTime().getTime() : 0L,
		                    this.dstEnabled ? this.getDstEndTime().getTime() : 0L);
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(!(o instanceof TimeData))
		{
			return false;
		}
		TimeData timeData = (TimeData) o;
		// Both current times are recomputed from the clock here, through each object's own offset
		// or local-time mode.
		if(this.getCurrentTime().getTime() != timeData.getCurrentTime().getTime())
		{
			return false;
		}
		if(!Objects.equals(this.timeZone, timeData.timeZone))
		{
			return false;
		}
		if(this.ntpEnable != timeData.ntpEnable)
		{
			return false;
		}
		if(this.ntpEnable)
		{
			if(this.ntpPort != timeData.ntpPort)
			{
				return false;
			}
			if(this.ntpUpdatePeriod != timeData.ntpUpdatePeriod)
			{
				return false;
			}
			if(!StringUtil.Equals(this.ntpHost, timeData.ntpHost))
			{
				return false;
			}
		}
		if(this.dstEnabled != timeData.dstEnabled)
		{
			return false;
		}
		if(this.dstEnabled)
		{
			if(this.getDstStartTime().getTime() != timeData.getDstStartTime().getTime())
			{
				return false;
			}
			if(this.getDstEndTime().getTime() != timeData.getDstEndTime().getTime())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Example: with useLocalTime false and timeOffset 3600000, the result is one hour ahead of the
	 * value from DateUtil.GetDateAndTime().
	 */
	@Bindable public Date getCurrentTime()
	{
		if(this.useLocalTime)
		{
			return new Date(this.getLocalTime());
		}
		else
		{
			return new Date(DateUtil.GetDateAndTime() + this.timeOffset);
		}
	}

	/**
	 * Month is one-based here. The old date is captured before the fields change, so dstEndTime is
	 * notified only when the resulting date actually differs.
	 */
	public void setDstEndParts(int month, int day, int hour, int minute)
	{
		@SuppressWarnings("deprecation") Date curTime = this.getDstEndTime();
		this.dstEndMonth = month;
		this.dstEndDay = day;
		this.dstEndHour = hour;
		this.dstEndMinute = minute;
		if(!Comparators.DateComparator.equals(this.getDstEndTime(), curTime))
		{
			this.notifyPropertyChanged(BR.dstEndTime);
		}
	}

	public void setDstStartParts(int month, int day, int hour, int minute)
	{
		@SuppressWarnings("deprecation") Date curTime = this.getDstStartTime();
		this.dstStartMonth = month;
		this.dstStartDay = day;
		this.dstStartHour = hour;
		this.dstStartMinute = minute;
		if(!Comparators.DateComparator.equals(this.getDstStartTime(), curTime))
		{
			this.notifyPropertyChanged(BR.dstStartTime);
		}
	}

	public void setBusy(boolean loading)
	{
		if(loading != this.loading)
		{
			this.loading = loading;
			this.notifyPropertyChanged(BR.loading);
		}
	}

	/**
	 * Month is one-based here, like dstStartMonth; setWeekStartValue adds one to the picker's
	 * zero-based month before calling this.
	 */
	public void setWeekStartParts(int week, int day, int month, int hour, int minute)
	{
		@SuppressWarnings("deprecation") WeekTimePicker.WeekTimeValue curTime = this.getWeekStartValue();
		this.dstStartWeek = week;
		this.dstStartDay = day;
		this.dstStartMonth = month;
		this.dstStartHour = hour;
		this.dstStartMinute = minute;
		if(!Objects.equals(this.getWeekStartValue(), curTime))
		{
			this.notifyPropertyChanged(BR.weekStartValue);
		}
	}

	/**
	 * The first call always publishes localTime and currentTime. Later calls publish them only
	 * when the clock reading differs from lastLocalTime.
	 */
	public void notifyTime()
	{
		if(this.lastLocalTime == null)
		{
			this.lastLocalTime = this.getLocalTime();
			this.notifyPropertyChanged(BR.localTime);
			this.notifyPropertyChanged(BR.currentTime);
		}
		else
		{
			long localTime = this.getLocalTime();
			if(!Objects.equals(localTime, this.lastLocalTime))
			{
				this.lastLocalTime = localTime;
				this.notifyPropertyChanged(BR.localTime);
				this.notifyPropertyChanged(BR.currentTime);
			}
		}
	}

	/**
	 * The offset is the difference between DateUtil.GetDateAndTime applied to the given time and
	 * DateUtil.GetDateAndTime() now. If both readings come out 300000 apart, the device is shown
	 * five minutes ahead. An unchanged offset leaves useLocalTime as it is. A null argument is
	 * ignored.
	 */
	public void setCurrentTime(Date toSet)
	{
		if(toSet != null)
		{
			long offset = DateUtil.GetDateAndTime(toSet.getTime()) - DateUtil.GetDateAndTime();
			if(offset != this.timeOffset)
			{
				this.useLocalTime = false;
				this.timeOffset = offset;
				this.notifyPropertyChanged(BR.currentTime);
			}
		}
	}

	@BindingAdapter("dateText")
	public static void SetDateText(CustomTextView view, long date)
	{
		if(view != null)
		{
			MiscUtil.UpdateText(view, DATE_FORMAT.format(date));
		}
	}

	/**
	 * Converts Date's zero-based month to the one-based month stored in dstEndMonth.
	 */
	public void setDstEndTime(Date toSet)
	{
		if(toSet != null)
		{
			this.setDstEndParts(toSet.getMonth() + 1, toSet.getDate(), toSet.getHours(), toSet.getMinutes());
		}
	}

	/**
	 * Notifies the binding first and then the optional listener with the new mode.
	 */
	public void setDstMode(int toSet)
	{
		if(this.dstMode != toSet)
		{
			this.dstMode = toSet;
			this.notifyPropertyChanged(BR.dstMode);
			if(this.dstModeListener != null)
			{
				this.dstModeListener.onDstModeChanged(this.dstMode);
			}
		}
	}

	public void setDstStartTime(Date toSet)
	{
		if(toSet != null)
		{
			this.setDstStartParts(toSet.getMonth() + 1, toSet.getDate(), toSet.getHours(), toSet.getMinutes());
		}
	}

	public void setNtpEnable(boolean toSet)
	{
		if(this.ntpEnable != toSet)
		{
			this.ntpEnable = toSet;
			this.notifyPropertyChanged(BR.ntpEnable);
		}
	}

	/**
	 * The value is passed through MiscUtil.GetValueOrDefault with "" as the default before
	 * comparing, so the stored host is the normalised value.
	 */
	public void setNtpHost(String toSet)
	{
		toSet = MiscUtil.GetValueOrDefault(toSet, "");
		if(!StringUtil.Equals(toSet, this.ntpHost))
		{
			this.ntpHost = toSet;
			this.notifyPropertyChanged(BR.ntpHost);
		}
	}

	public void setNtpPort(int port)
	{
		if(this.ntpPort != port)
		{
			this.ntpPort = port;
			this.notifyPropertyChanged(BR.ntpPort);
		}
	}

	public void setNtpUpdatePeriod(int updatePeriod)
	{
		if(this.ntpUpdatePeriod != updatePeriod)
		{
			this.ntpUpdatePeriod = updatePeriod;
			this.notifyPropertyChanged(BR.ntpUpdatePeriod);
		}
	}

	public void setTimeFormat(String toSet)
	{
		toSet = MiscUtil.GetValueOrDefault(toSet, "");
		if(!StringUtil.Equals(toSet, this.timeFormat))
		{
			this.timeFormat = toSet;
			this.notifyPropertyChanged(BR.timeFormat);
		}
	}

	/**
	 * Null is ignored. Zones are compared by getValue, so another instance with the same value
	 * counts as no change.
	 */
	public void setTimeZone(DahuaTimezone toSet)
	{
		if(toSet != null && (this.timeZone == null || this.timeZone.getValue() != toSet.getValue()))
		{
			this.timeZone = toSet;
			this.notifyPropertyChanged(BR.timeZone);
		}
	}

	/**
	 * A null zone selects MeanTime's index. Otherwise the spinner is updated only when its
	 * selection differs from the zone's index in Timezones.
	 */
	@BindingAdapter("timeZone")
	public static void SetTimeZone(CustomSpinner spinner, DahuaTimezone timeZone)
	{
		if(spinner == null)
		{
			return;
		}
		if(timeZone == null)
		{
			spinner.setSelectedIndex(
					CollectionsUtil.IndexOf(DahuaTimezone.Timezones.toArray(new DahuaTimezone[0]),
							DahuaTimezone.MeanTime));
		}
		else
		{
			int idx = CollectionsUtil.IndexOf(DahuaTimezone.Timezones.toArray(new DahuaTimezone[0]), timeZone);
			if(spinner.getSelectedIndex() != idx)
			{
				spinner.setSelectedIndex(idx);
			}
		}
	}

	@BindingAdapter(value = "selected")
	public static void SetSelected(View view, boolean selected)
	{
		if(view != null)
		{
			view.setSelected(selected);
		}
	}

	@BindingAdapter("timeText")
	public static void SetTimeText(CustomTextView view, long time)
	{
		if(view != null)
		{
			MiscUtil.UpdateText(view, TIME_FORMAT.format(time));
		}
	}

	/**
	 * Picker months are zero-based, so one is added before storing.
	 */
	public void setWeekStartValue(WeekTimePicker.WeekTimeValue toSet)
	{
		this.setWeekStartParts(toSet.week, toSet.day, toSet.month + 1, toSet.timeOfDay.getHours(),
		                       toSet.timeOfDay.getMinutes());
	}

	/**
	 * Looks the zone up by its numeric value and compares with Objects.equals, unlike the object
	 * overload, which compares getValue.
	 */
	public void setTimeZone(int toSet)
	{
		DahuaTimezone timezone = DahuaTimezone.GetByValue(toSet);
		if(!Objects.equals(timezone, this.timeZone))
		{
			this.timeZone = timezone;
			this.notifyPropertyChanged(BR.timeZone);
		}
	}

	public void setEnabledListener(@Nullable OnEnabledChangedListener onEnabledChangedListener)
	{
		this.enabledListener = onEnabledChangedListener;
	}

	/**
	 * Switches the displayed current time to the local clock and the zone to the local zone.
	 * currentTime is notified explicitly because useLocalTime is assigned directly.
	 */
	public void synchronize()
	{
		this.useLocalTime = true;
		this.setTimeZone(this.getLocalTimeZone());
		this.notifyPropertyChanged(BR.currentTime);
	}

	/**
	 * The enabled listener runs after every toggle, after the ntpEnable binding has been notified.
	 */
	public void toggleNtp()
	{
		this.setNtpEnable(!this.ntpEnable);
		if(this.enabledListener != null)
		{
			this.enabledListener.onEnabledChanged();
		}
	}

	@Retention(RetentionPolicy.SOURCE) public @interface DstMode {}

	public interface OnDstModeChangedListener
	{
		void onDstModeChanged(int dstMode);
	}

	public interface OnEnabledChangedListener
	{
		void onEnabledChanged();
	}
}
