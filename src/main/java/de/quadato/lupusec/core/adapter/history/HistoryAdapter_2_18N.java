/*
 * Requests a sensor history from the panel at "/action/historyGet" and turns the JSON reply into a
 * list of HistoryEntry objects kept in time order. setMode, setPeriod and setMaxMessages rebuild
 * the query string with createParamString and pass it to setGetParam; building the query also sets
 * minDate and maxDate when a period is set. The constructor picks one of two layouts: the
 * sensor-id constructor sends device_id and reads rows of one sensor (slim mode), while the
 * no-argument one sends a key per mode and reads rows with area, zone, name and device.
 * processData replaces the list contents and stores any exception, which onPostProcessData then
 * reports.
 */
package de.quadato.lupusec.core.adapter.history;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentSortedList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
public class HistoryAdapter_2_18N extends GeneralAdapter implements IHistoryAdapter
{
	/**
	 * Compares entries by getTime only, so the list holds them in time order whatever order the
	 * rows arrive in.
	 */
	private final static HistoryEntryComparator TimeComparator = new HistoryEntryComparator();
	private final String sensorId;
	private final ConcurrentSortedList<HistoryEntry> list;
	/**
	 * Fixed by the constructor: true only when a sensor id is given, which selects the device_id
	 * query, the slim parsing path and no key filtering in getList(mode).
	 */
	private final boolean slimMode;

	/**
	 * Initializes a new instance of the HistoryAdapter_2_18N class
	 */
	public HistoryAdapter_2_18N()
	{
		sensorId = null;
		list = new ConcurrentSortedList<>(TimeComparator);
		setGetPath("/action/historyGet");
		slimMode = false;
	}

	/**
	 * Initializes a new instance of the HistoryAdapter_2_18N class
	 *
	 * @param sensorId The sensor whose history is requested
	 */
	public HistoryAdapter_2_18N(String sensorId)
	{
		this.sensorId = sensorId;
		list = new ConcurrentSortedList<>(TimeComparator);
		setGetPath("/action/historyGet");
		slimMode = true;
	}

	/**
	 * Gets the localization key for the given mode
	 */
	private static @NonNull String GetKey (HistoryMode mode)
	{
		if (mode == null) return "";
		switch (mode)
		{
			case Power:
				return "{WEB_MSG_HISTORY_PSM_PWR}";
			case Rainfall:
				return "{WEB_MSG_HISTORY_SUM_RAIN}";
			case Temperature:
				return "{WEB_MSG_HISTORY_TS}";
			case Humidity:
				return "{WEB_MSG_HISTORY_RH_HUMI}";
			default:
				throw new IllegalArgumentException("mode not specified");
		}
	}

	/**
	 * Create Param-String for Request
	 */
	private @NonNull String createParamString()
	{
		String paramStr = "";
		if (mode != null)
		{
			if (slimMode)
			{
				paramStr = "device_id=" + sensorId;
			}
			else
			{
				switch (mode)
				{
					case Temperature:
						paramStr = "key=ts_temp";
						break;
					case Humidity:
						paramStr = "key=rh_humi";
						break;
					case Power:
						paramStr = "key=psm_power";
						break;
					case Rainfall:
						paramStr = "key=sum_rain";
						break;
				}
			}
		}

		if (period != null)
		{
			long timeDiff, timeTo, timeFrom;

			// The window ends now; for Day, timeTo is the current time in seconds, rounded, and
			// timeFrom is timeTo - 86400; minDate is timeFrom * 1000, so both dates are kept in
			// milliseconds while the query uses seconds.
			this.maxDate = System.currentTimeMillis();
			timeTo = Math.round(getMaximumDate() / 1000.0);
			paramStr += "&time_end=" + timeTo;

			switch (period)
			{
				case Hour:
					timeDiff = 3600;
					break;
				case Day:
					timeDiff = 3600 * 24;
					break;
				case Week:
					timeDiff = 3600 * 24 * 7;
					break;
				case Month:
					// A month is a fixed 30 days, 2,592,000 seconds.
					timeDiff = 3600 * 24 * 30;
					break;
				default:
					timeDiff = 3600;
					break;
			}
			timeFrom = timeTo - timeDiff;

			this.minDate = timeFrom * 1000;
			paramStr += "&time_begin=" + timeFrom;
		}

		// maxEntries stays 0 until setMaxMessages is called, so max_count is left out of the query
		// before that.
		if (maxEntries > 0)
		{
			paramStr += (paramStr.isEmpty() ? "" : "&") + "max_count=" + maxEntries;
		}

		return !paramStr.isEmpty() ? paramStr : "";
	}

	/**
	 * Written by processData and read by onPostProcessData; if nothing was recorded, a new
	 * IllegalStateException is reported instead.
	 */
	private Exception processingException;
	@Override
	public void onPostProcessData(boolean requestSuccessful)
	{
		if(requestSuccessful)
		{
			dispatchOnDataChanged();
		}
		else
		{
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
		}
	}
	/** {@inheritDoc} */
	@Override
	public boolean processData(JSONObject json)
	{
		// Cleared so that an exception from an earlier reply is not reported for this one.
		processingException = null;
		try
		{
			JSONObject obj;
			String key;
			JSONArray hisrows;
			int len;
			hisrows = json.getJSONArray("hisrows");
			len = hisrows.length();

			// An empty hisrows counts as success and leaves the previous entries in place.
			if (len <= 0) return true;

			List<HistoryEntry> tmpList = new ArrayList<HistoryEntry>();
			if (slimMode)
			{
				float value;
				long time;
				String valueString = null, prevValueString = null;

				String vKey = GetKey(mode);
				for (int i = 0; i < len; i++)
				{
					try
					{
						obj = (JSONObject) hisrows.get(i);
						valueString = obj.optString("value", "");
						// A row is skipped if its key differs from vKey, its value is empty, or
						// its value equals prevValueString, the trailing part kept from the last
						// row that passed this check.
						if (!vKey.equals(obj.optString("key", "")) || StringUtil.Equals(prevValueString, valueString) || StringUtil.IsNullOrEmpty(valueString))
							continue;
						prevValueString = StringUtil.AfterLast(valueString, "\t");

						// The part taken with StringUtil.AfterLast on a tab is parsed; text that
						// does not parse gives NaN, and NaN or a missing datetime (-1) drops the
						// row.
						value = StringUtil.TryParse(prevValueString, Float.NaN);
						time = obj.optLong("datetime", -1);

						if (!Float.isNaN(value) && time != -1)
						{
							tmpList.add(new HistoryEntry(this.sensorId, time, value));
						}
					} catch (JSONException e) {
						processingException = e;
						continue;
					}
				}

				// Clearing and refilling under the list's lock, which getList(mode) also takes,
				// keeps that reader from seeing a half-filled list.
				synchronized (list.getSynchronizingObject())
				{
					list.clear();
					list.addAll(tmpList);
				}
			}
			else
			{
				float value;
				long time;
				String area, zone, name, valueString, deviceId;

				for (int i = 0; i < len; i++)
				{
					value = Float.NaN;
					area = zone = name = key = deviceId = "";
					time = 0;

					try
					{
						obj = (JSONObject) hisrows.get(i);
						if (!obj.has("value"))
							continue;
						valueString = obj.getString("value");
						if (StringUtil.IsNullOrEmpty(valueString))
							continue;

						// A value counts as numeric only if it holds a tab and its trailing part
						// parses; otherwise the string constructor makes a text entry, using the
						// trimmed part if a tab was present.
						if (valueString.contains("\t"))
						{
							valueString = StringUtil.AfterLast(valueString, "\t");
							value = StringUtil.TryParse(valueString, Float.NaN);
						}

						if (obj.has("datetime"))
							time = obj.getLong("datetime");
						if (obj.has("area"))
							area = obj.getString("area");
						if (obj.has("zone"))
							zone = obj.getString("zone");
						if (obj.has("name"))
							name = obj.getString("name");
						if (obj.has("device_id"))
							deviceId = obj.getString("device_id");
						if (obj.has("key"))
							key = LanguageAdapter.Parse(obj.getString("key"));

						if (Float.isNaN(value))
							tmpList.add(new HistoryEntry(deviceId, time, area, zone, name, key, valueString));
						else
							tmpList.add(new HistoryEntry(deviceId, time, area, zone, name, key, value));
					} catch (JSONException e) {
						processingException = e;
						continue;
					}
				}
				synchronized (list.getSynchronizingObject())
				{
					list.clear();
					list.addAll(tmpList);
				}
			}
		}
		catch (Exception e)
		{
			processingException = e;
			return false;
		}
		return true;
	}

	@Override
	public int getMaxMessages()
	{
		return maxEntries;
	}

	@Override
	public void setMaxMessages(int maxEntries)
	{
		// Clamps the count to 20..500: 5 becomes 20 and 1000 becomes 500.
		this.maxEntries = Math.min(Math.max(20, maxEntries), 500);
		setGetParam(createParamString());
	}

	@Override
	public long getMaximumDate() { return maxDate; }

	@Override
	public long getMinimumDate()
	{
		return minDate;
	}

	@Override
	public @NonNull HistoryMode getMode()
	{
		return mode;
	}

	@Override
	public void setMode(@NonNull HistoryMode mode)
	{
		// Setting the same mode again neither rebuilds the query nor moves the date window.
		if (this.mode != mode)
		{
			this.mode = mode;
			setGetParam(createParamString());
		}
	}

	@Override
	public @NonNull HistoryPeriod getPeriod()
	{
		return period;
	}

	@Override
	public void setPeriod(@NonNull HistoryPeriod period)
	{
		if (this.period != period)
		{
			this.period = period;
			setGetParam(createParamString());
		}
	}

	@Override
	public @NonNull List<HistoryEntry> getList()
	{
		return CollectionsUtil.GetReadOnlyList( list.toList(new HistoryEntry[list.size()]) );
	}

	@Override
	public @Nullable List<HistoryEntry> getList(final @NonNull String sensorId)
	{
		// Rows are kept when StringUtil.Equals matches their sensor id; null items are dropped.
		return CollectionsUtil.Where( list.toList(new HistoryEntry[0]), item -> item != null && StringUtil.Equals(item.getSensorId(),sensorId) );
	}

	@Override
	public @Nullable List<HistoryEntry> getList(@NonNull HistoryMode mode)
	{
		List<HistoryEntry> tmp;
		synchronized (list.getSynchronizingObject())
		{
			tmp = new ArrayList<>(list);
		}

		// In slim mode every entry is returned, because processData already kept only rows with
		// the mode's key.
		if (!slimMode)
		{
			final String vKey = LanguageAdapter.Parse(GetKey(mode));
			tmp = CollectionsUtil.Where(tmp, item -> vKey.equals(item.getKey()));
		}


		return tmp;
	}

	private int maxEntries;
	/**
	 * mode and period stay null until their setters are called.
	 */
	private HistoryMode mode;
	private HistoryPeriod period;
	/**
	 * Both are in milliseconds and are set only by createParamString while a period is set; they
	 * are 0 before that.
	 */
	private long maxDate;
	private long minDate;

	public static class HistoryEntryComparator implements Comparator<HistoryEntry>
	{

		@Override
		public int compare(HistoryEntry o1, HistoryEntry o2)
		{
			return Comparators.LongComparator.compare(o1.getTime(), o2.getTime());
		}

	}
}
