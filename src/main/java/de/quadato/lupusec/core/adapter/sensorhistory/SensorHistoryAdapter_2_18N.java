/*
 * Keeps a capped history of events for one sensor by polling the panel's history endpoint.
 * update() requests only events after the entry at index 0, or the last 360 days if the list is
 * empty. processData() merges the parsed rows in at the front without duplicates and trims the
 * tail. onPostProcessData() then reports changed, unchanged or failed from the flags that
 * processData() left behind.
 */
package de.quadato.lupusec.core.adapter.sensorhistory;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.SensorHistoryAdapterName;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class SensorHistoryAdapter_2_18N extends GeneralAdapter implements ISensorHistoryAdapter
{
	private final String                                  id;

	/**
	 * Index 0 anchors the next request's time_begin; new rows are inserted at the front and excess
	 * rows are removed from the end.
	 */
	private final LockableList<ISensorEventEntry>         list               = new ConcurrentArrayList<>();
	private final int                                     infiniteValue      = Integer.MAX_VALUE;

	private long                                          lastUpdateTime     = 0;
	/**
	 * Starting cap of 3 until setMaxMessages() changes it; it is also sent to the panel as
	 * max_count.
	 */
	private int                                           maxEntries         = 3;
	/**
	 * The changed flag and processingException are set by processData() and read by
	 * onPostProcessData(); update() clears both, so they describe only the latest response.
	 */
	private boolean                                       changed;
	private Exception                                     processingException;

	public SensorHistoryAdapter_2_18N(String id)
	{
		this.id = id;

		setGetPath("/action/historyGet");
		setUpdateInterval(5000);
	}

	public @Nullable SensorEventEntry createRow(@NonNull JSONObject json) throws Exception
	{
		String logtime = json.optString("datetime", "");
		String deviceId = json.optString("device_id", "");
		String rawValue = json.optString("value", "");

		// The value is translated here, before SensorEventEntry stores it as its raw value.
		rawValue = LanguageAdapter.Parse(rawValue);

		return new SensorEventEntry(deviceId, logtime, rawValue);
	}

	@Override
	public @NonNull List<ISensorEventEntry> getEvents()
	{
		synchronized(list.getSynchronizingObject())
		{
			// Returns the live list, not a copy; the lock covers only the return, so callers that
			// iterate should hold getSynchronizingObject() themselves.
			return list;
		}
	}

	@Override
	public @Nullable ISensorEventEntry getFirst()
	{
		synchronized(list.getSynchronizingObject())
		{
			// Returns the element at the highest index, the opposite end from getLast().
			ISensorEventEntry entry = null;
			if(list.size() > 0)
				entry = list.get(list.size() - 1);

			return entry;
		}
	}

	@Override
	public @Nullable ISensorEventEntry getLast()
	{
		synchronized(list.getSynchronizingObject())
		{
			return list.size() > 0 ? list.get(0) : null;
		}
	}

	@Override
	public void onPostProcessData(boolean success)
	{
		if(success)
		{
			lastUpdateTime = System.currentTimeMillis();

			if(changed)
				dispatchOnDataChanged();
			else
				dispatchDataUnchanged();
		}
		else
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
	}

	@Override
	public boolean processData(JSONObject json)
	{
		try
		{
			JSONArray array = json.getJSONArray("hisrows");
			array.toString();
			List<ISensorEventEntry> tmp = new ArrayList<>();

			if(array.length() > 0)
			{
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject entryToParse = array.getJSONObject(i);
					SensorEventEntry entry = createRow(entryToParse);
					// One bad row fails the whole batch before the shared list is touched, because
					// rows are first collected in tmp.
					if(entry == null)
						throw new DataFormatException("Unable to parse json: " + entryToParse.toString());
					tmp.add(entry);
				}

				synchronized(list.getSynchronizingObject())
				{
					// Inserting at i keeps the response order at the front: list [A, C] plus
					// response [A, B] skips the duplicate A and puts B at index 1, giving [A, B,
					// C].
					for(int i = 0; i < tmp.size(); i++)
					{
						ISensorEventEntry entry = tmp.get(i);
						if(!list.contains(entry))
							list.add(i, entry);
					}

					// Trims from the end, so the rows just inserted at the front survive.
					while(list.size() > maxEntries)
						list.remove(list.size() - 1);
				}

				// Set for any non-empty response, even if every row was a duplicate.
				changed = true;
			}

			return true;
		}
		catch(Exception ex)
		{
			processingException = ex;
		}

		return false;
	}

	@Override
	public void setMaxMessages(@IntRange(from = 1, to = Integer.MAX_VALUE) int value)
	{
		// Values below 1 become 1.
		value = Math.max(1, value);

		if(value != maxEntries)
		{
			if(value == Infinite)
				maxEntries = Integer.MAX_VALUE;
			else
				maxEntries = value;

			synchronized(list.getSynchronizingObject())
			{
				// Removing index maxEntries repeatedly drops the tail: a size of 5 with a cap of 3
				// removes two entries.
				if(list.size() != 0 && list.size() > maxEntries)
					do
					{
						list.remove(maxEntries);
					}
					while(list.size() > maxEntries);
			}
		}
	}

	@Override
	public void update()
	{
		changed = false;
		processingException = null;

		String timeEnd = DateUtil.Date2PanelString(new Date(System.currentTimeMillis()));
		// Adds 1 to the panel time value of entry 0 so that entry is not fetched again; an empty
		// list starts the window 360 days back.
		long timeBegin = list.size() > 0
				? DateUtil.Date2PanelLong(list.get(0).getLogTime()) + 1
				: DateUtil.Date2PanelLong(new Date(System.currentTimeMillis() - (long)TimeSpan.FromDays(360).getTotalMilliseconds()));

		super.update("device_id=" + id //
				+ "&max_count=" + maxEntries //
				+ "&time_end=" + timeEnd //
				+ "&time_begin=" + timeBegin);
	}

	@Override
	public @NonNull ReadOnlyCollection<ISensorEventEntry> getLast(@IntRange(from = 1) int count)
	{
		List<ISensorEventEntry> outList = new ArrayList<>();

		synchronized(list.getSynchronizingObject())
		{
			// Take runs under the lock; its result is then wrapped as read-only.
			outList = CollectionsUtil.Take(list, count);
		}

		return ReadOnlyCollection.fromIterable(outList);
	}

	@Override
	public @IntRange(from = 0) long getLastUpdate()
	{
		return lastUpdateTime;
	}

	@Override
	public @IntRange(from = 1, to = Integer.MAX_VALUE) int getMaxMessages()
	{
		return maxEntries == Integer.MAX_VALUE ? Infinite : maxEntries;
	}

	@Override
	public @NonNull String getSensorId()
	{
		return id;
	}

	@Override
	public String getValueGroup()
	{
		return SensorHistoryAdapterName.getAdapterName(this);
	}
}
