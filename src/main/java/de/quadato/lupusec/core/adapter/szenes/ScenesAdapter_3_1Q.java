/*
 * Loads the scene form and turns it into numbered scene entries, and runs a scene by posting its
 * number. processData rebuilds the entries only when the form's JSON text differs from the last
 * one, keyed by number in a map. invalidateList then copies the non-empty entries, sorted by
 * number, into the list that getList returns. onPostProcessData reports changed, unchanged or
 * failed from the result flag, the changed flag and any exception that processData stored.
 */
package de.quadato.lupusec.core.adapter.szenes;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.common.collections.SortedList;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.collections.concurrency.SyncObj;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@MinimumXT3Firmware("0.1.3.1.Q")
@MinimumXT2Firmware("0.0.3.1.Q")
@Keep
public class ScenesAdapter_3_1Q extends GeneralAdapter implements IScenesAdapter {

	/**
	 * Orders entries by ascending number for invalidateList.
	 */
	private static final ScenesEntryComparator Comparator = new ScenesEntryComparator();
	/**
	 * Lock objects come from the list and the map themselves, and the code that reads or replaces
	 * either one synchronizes on the matching lock.
	 */
	private final SyncObj listLock;
	private final SyncObj mapLock;
	public boolean changed;
	private final LockableList<IScenesEntry> list = new ConcurrentArrayList<>();
	private final LockableMap<Integer, ScenesEntry> map = new ConcurrentLinkedHashMap<>();
	/**
	 * JSON text of the last scform that parsed successfully; an identical response skips the
	 * rebuild.
	 */
	public String oldResultString;
	private static final String ActionPrefix = "exec";
	private static final String NamePrefix = "name";
	public Exception processingException;

	public ScenesAdapter_3_1Q() {
		this.listLock = list.getSynchronizingObject();
		this.mapLock = this.map.getSynchronizingObject();
		setGetPath("/action/sceneGet");
		setPostPath("/action/sceneApplyPost");
	}

	/**
	 * Copies the non-empty entries into a list sorted by number while holding the map lock, then
	 * swaps them into the public list under the list lock, so the two locks are never held at the
	 * same time.
	 */
	private synchronized void invalidateList() {
		final SortedList<ScenesEntry> sortedList = new SortedList<>(Comparator);
		synchronized (mapLock) {
			for (ScenesEntry entry : map.values()) {
				if (!entry.isEmpty())
					sortedList.add(entry);
			}
		}
		synchronized (listLock) {
			list.clear();
			list.addAll(sortedList.toList(ScenesEntry.class));
		}
	}

	@Override
	public IScenesEntry get(int i) {
		synchronized (mapLock) {
			ScenesEntry entry = map.get(i);
			if (entry == null || entry.isEmpty())
				entry = null;
			return entry;
		}
	}

	@Override
	public List<IScenesEntry> getList() {
		// Hands out the live list object itself, which invalidateList clears and refills in place.
		synchronized (listLock) {
			return list;
		}
	}

	@Override
	public void onPostProcessData(boolean success) {
		if (success) {
			if (changed)
				dispatchOnDataChanged();
			else
				dispatchDataUnchanged();
		} else
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
	}

	@Override
	public boolean processData(final JSONObject jobj) {
		processingException = null;
		try {
			JSONObject jsonObject = jobj.getJSONObject("forms").getJSONObject("scform");
			final String newResultString = jsonObject.toString();
			if (!StringUtil.Equals(oldResultString, newResultString)) {
				changed = true;

				//create an entry for every named scene
				List<ScenesEntry> sceneList = new ArrayList<>();
				// Scene numbers run from 1 to n, where n is the count of name keys, whatever their
				// order in the JSON.
				int i = 0;
				for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
					final String key = it.next().toString();
					if (key.startsWith(NamePrefix))
						sceneList.add(new ScenesEntry(++i));
				}

				for (Iterator<String> it = jsonObject.keys(); it.hasNext();) {
					final String key = it.next().toString();
					String sceneNumber = StringUtil.GetNumericEnding(key);
					if (sceneNumber != null) {
						// Key endings are 1-based: exec3 maps to index 2, which holds scene 3. An
						// ending of 0 or an unparsable one gives -1 and is skipped. An ending
						// above n makes get throw, so processData fails.
						int num = StringUtil.TryParse(sceneNumber, 0) - 1;
						if (num < 0)
							continue;
						final ScenesEntry entry = sceneList.get(num);
						final String value = jsonObject.optString(key, "");
						// An exec value that is blank or made only of semicolons, such as ";;",
						// leaves the scene empty.
						if (key.startsWith(ActionPrefix) && !IsEmptyAction(value)) {
							entry.setEmpty(false);
						} else if (key.startsWith(NamePrefix)) {
							if (!StringUtil.IsNullOrWhitespace(value))
								entry.setName(value);
						}
					}
				}

				synchronized (mapLock) {
					map.clear();
					for (ScenesEntry x : sceneList) {
						map.put(x.getNum(), x);
					}
				}

				// Stored only after the map is rebuilt, so after a failed parse the next identical
				// response is parsed again.
				oldResultString = newResultString;
				invalidateList();
			}
			return true;
		} catch (Exception e) {
			processingException = e;
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void update() {
		// Clearing changed here means it becomes true only when processData sees different content
		// after this call.
		changed = false;
		super.update();
	}

	private static boolean IsEmptyAction(@Nullable String s) {
		return StringUtil.IsNullOrWhitespace(s) || StringUtil.ContainsOnly(s, new char[]{';'});
	}

	@Override
	public void execute(int sceneId) {
		sendData("scene=" + sceneId);
	}

	public static class ScenesEntryComparator implements Comparator<ScenesEntry> {
		@Override
		public int compare(ScenesEntry entry, ScenesEntry entry2) {
			return Integer.compare(entry.getNum(), entry2.getNum());
		}
	}
}
