/*
 * Holds one history reading of a sensor: a timestamp and either a float or a text value, with
 * optional area, zone, name and key. A null value marks a text entry, and getValue and
 * getValueString choose their output from that. Equality and hash code depend only on the sensor
 * id and the time, and the date text is formatted on first use and then cached.
 */
package de.quadato.lupusec.core.adapter.history;

import androidx.annotation.NonNull;

import de.quadato.common.types.EqualityComparator;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryEntry implements EqualityComparator
{
	private final String sensorId;
	private long time;
	private String area, zone, name, valueString, key, dateText;
	/**
	 * Boxed so that null can mark an entry built from a text value.
	 */
	private Float value;

	public HistoryEntry(String sensorId)
	{
		// Every constructor chains here, so sensorId is never null, which equals and hashCode rely
		// on.
		if (sensorId == null) throw new IllegalArgumentException("id is null");
		this.sensorId = sensorId;
	}

	public HistoryEntry(@NonNull String sensorId, long time, float value)
	{
		this(sensorId);
		this.time = time;
		this.value = value;
	}

	public HistoryEntry(String sensorId, long time, String key, float value)
	{
		this(sensorId);
		this.time = time;
		this.key = key;
		this.value = value;
	}

	public HistoryEntry(String sensorId, long time, String area, String zone, String name, String key, String value)
	{
		this(sensorId);
		if (value == null) throw new IllegalArgumentException("value is null");
		this.time = time;
		this.area = area;
		this.zone = zone;
		this.name = name;
		this.key = key;
		this.value = null;
		// The text is translated with LanguageAdapter.Get only once the language file is loaded;
		// before that the raw text is stored.
		if (LanguageAdapter.FileLoaded)
		{
			this.valueString = LanguageAdapter.Get(value);
		} else
		{
			this.valueString = value;
		}
	}

	public HistoryEntry(String sensorId, long time, String area, String zone, String name, String key, float value)
	{
		this(sensorId);
		this.time = time;
		this.area = area;
		this.zone = zone;
		this.name = name;
		this.key = key;
		this.value = value;
	}

	public String getArea()
	{
		return area;
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	@NonNull
	public String getSensorId()
	{
		return sensorId;
	}

	public long getTime()
	{
		return time;
	}

	public float getValue()
	{
		// Text entries report 0f.
		return MiscUtil.GetValueOrDefault(value, 0f);
	}

	public String getValueString()
	{
		if (value == null)
		{
			return MiscUtil.GetValueOrDefault(valueString, "");
		} else
		{
			// For numeric entries the float is printed and valueString is ignored, so 21.5f gives
			// "21.5".
			return String.valueOf(value);
		}
	}

	public String getDateText()
	{
		// The time is passed as its decimal string to DateUtil.PanelString2Date and formatted with
		// Locale.ROOT; setDateText replaces the cached text.
		if (dateText == null)
		{
			String result = Long.toString(time);
			result = String.valueOf(time);
			Date date = DateUtil.PanelString2Date(result);
			dateText = new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.ROOT).format(date);
		}
		return dateText;
	}

	public String getZone()
	{
		return zone;
	}

	public void setArea(String area)
	{
		this.area = area;
	}

	public void setDateText(String date)
	{
		this.dateText = date;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setValue(float value)
	{
		this.value = value;
	}

	public void setZone(String zone)
	{
		this.zone = zone;
	}

	@Override
	public boolean deepEquals(Object a, Object b)
	{
		return DeepEqualityHelper.alwaysEqual(this, a, b);
	}

	@NonNull
	@Override
	public String toString()
	{
		return sensorId + " | " + getDateText() + " -> " + getValueString();
	}

	// region Equals and Hashcode

	@Override
	public int hashCode()
	{
		int result = sensorId.hashCode();
		// Folds the upper and lower 32 bits of time into the sensor id's hash, matching the fields
		// that equals compares.
		result = 31 * result + (int) (time ^ (time >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof HistoryEntry))
		{
			return false;
		}

		HistoryEntry other = (HistoryEntry) obj;
		// Two entries of the same sensor at the same time are equal even when their values or keys
		// differ.
		if (time != other.time)
		{
			return false;
		}
		if (!sensorId.equals(other.sensorId))
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean equals(Object a, Object b)
	{
		// Both arguments are cast, so anything that is not a HistoryEntry or null throws
		// ClassCastException.
		return equals((HistoryEntry) a, (HistoryEntry) b);
	}

	public boolean equals(HistoryEntry a, HistoryEntry b)
	{
		// Two nulls count as equal; a null and an entry do not.
		if (a == null)
		{
			return b == null;
		} else
		{
			return a.equals(b);
		}
	}

	// endregion
}
