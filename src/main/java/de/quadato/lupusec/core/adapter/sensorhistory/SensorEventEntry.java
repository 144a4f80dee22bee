/*
 * Holds one sensor history record built from the panel's device id, timestamp string and value.
 * The timestamp is parsed once in the constructor. The display text and the translated value are
 * computed on first use and cached in transient fields, so they are rebuilt after deserialization.
 * Equality compares parsed time, device and translated value.
 */
package de.quadato.lupusec.core.adapter.sensorhistory;

import androidx.annotation.NonNull;

import de.quadato.common.collections.Comparators;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Represents an entry in the SensorEventHistory.
 */
class SensorEventEntry implements ISensorEventEntry
{
	private static final long serialVersionUID = 61119310982541171L;

	private final String    deviceId;
	private final String    logtime;
	private final String    rawValue;
	private final Date      time;

	/**
	 * Transient, so after deserialization both caches start as null and are recomputed by their
	 * getters.
	 */
	public transient String cachedDateText;
	public transient String cachedValue;

	public SensorEventEntry(String deviceId, String logtime, String rawValue)
	{
		//Basic properties.
		this.deviceId = deviceId;
		this.logtime = logtime;
		this.rawValue = rawValue;

		//Parse time stamp into Date.
		Date tmp;
		try
		{
			// An unparseable timestamp leaves time null; getDateText() then falls back to the raw
			// logtime string.
			tmp = DateUtil.PanelString2Date(logtime);
		}
		catch(NumberFormatException ex)
		{
			tmp = null;
		}
		time = tmp;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		if(!(o instanceof ISensorEventEntry))
			return false;
		ISensorEventEntry entry = (ISensorEventEntry)o;

		// Uses the translated value rather than rawValue, so entries whose raw strings differ but
		// translate alike compare equal.
		return Comparators.DateComparator.equals(time, entry.getLogTime()) //Same time.
				&& StringUtil.Equals(deviceId, entry.getDeviceId())    //Same device.
				&& StringUtil.Equals(getValue(), entry.getValue());    //Same value.

	}

	@Override
	public @NonNull String getDateText()
	{
		if(cachedDateText == null)
			cachedDateText = time != null ? new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.ROOT).format(time) : StringUtil.GetNonEmpty(logtime, "");

		return cachedDateText;
	}

	@Override
	public @NonNull String getValue()
	{
		if(cachedValue == null)
			cachedValue = LanguageAdapter.Parse(rawValue);

		return cachedValue;
	}

	@Override
	public @NonNull String getDeviceId()
	{
		return deviceId;
	}

	@Override
	public Date getLogTime()
	{
		return time;
	}

	@Override
	public int hashCode()
	{
		// Hashes only deviceId, which stays consistent with equals() because equal entries must
		// share a device.
		return Objects.hash(deviceId);
	}

	@NonNull
	@Override
	public String toString()
	{

		return deviceId + ": " + getValue() + " (" + getDateText() + ")";
	}
}
