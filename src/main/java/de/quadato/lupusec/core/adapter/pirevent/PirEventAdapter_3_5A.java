/*
 * Keeps a local copy of PIR camera capture events from the panel's captureEventListGet endpoint,
 * along with the latest entry per sensor and the entries still marked waiting. update() first runs
 * the nested SubAdapter, which reads the uid of the first returned row. Its onPostProcessData
 * either starts the parent's own fetch for the uid difference or reports back directly.
 * processData merges the rows into backList, rebuilds list from it and advances lastUid only when
 * nothing is waiting. processNotifyData applies pushed rows the same way, but patches waiting
 * instead of replacing it. Shared collections are locked with list's synchronizing object taken
 * outermost.
 */
package de.quadato.lupusec.core.adapter.pirevent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.collections.concurrency.LockableSortedList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.core.adapter.pirevent.EventImage;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.3.5A")
@MinimumXT3Firmware("0.1.3.5A")
@Keep
public class PirEventAdapter_3_5A extends GeneralAdapter implements IPirEventAdapter_3_5A, IPirEventAdapter, IAdapter.OnErrorListener {
	private static final String TAG 															= PirEventAdapter_3_5A.class.getSimpleName();

	/**
	 * Reset to false by update() and set to true by updateInternal() and processData, so
	 * onPostProcessData can choose between the data-changed and data-unchanged dispatch.
	 */
	public boolean changed 																		= false;
	/**
	 * Notifying is switched off in the constructor and is enabled only after the first successful
	 * full fetch, so pushes never arrive before an initial list exists.
	 */
	private boolean notRegistered 																= true;

	/**
	 * Highest uid already fully loaded, or -1 before any load. update() and SubAdapter use it to
	 * work out how many new rows to request.
	 */
	private int lastUid 																		= -1;
	public final ConcurrentArrayList<EventEntry> list 											= new ConcurrentArrayList<>();
	/**
	 * Ordered by the numeric value of each entry's uid string, so "10" sorts after "9". It
	 * accumulates across fetches and is the source from which list is rebuilt.
	 */
	public final LockableSortedList<EventEntry> backList 										= new LockableSortedList<>(Comparators.IntegerComparator, x -> Integer.parseInt(x.getUid()));

	/**
	 * One entry per sensor id, filled from the per-response maps in processData and
	 * processNotifyData.
	 */
	private final LockableMap<String, EventEntry> lastImages 									= new ConcurrentDoubleLinkedHashMap<>();
	private final LockableList<EventEntry> waiting 												= new ConcurrentArrayList<>();

	public Exception processingException 														= null;

	private final SubAdapter subAdapter 														= new SubAdapter(this);

	public PirEventAdapter_3_5A() {
		setGetPath("/action/captureEventListGet");
		setGetParam("max_count=100");
		setPostPath("/action/captureEventListDel");
		addNotifyGroup("action/captureEventListGet");
		setNotifying(false);
	}

	// <editor-fold desc="IPirEventAdapter">
	@NonNull
	@Override
	public List<EventEntry> getList() {
		return list;
	}

	@Override
	public List<EventEntry> getWaiting() {
		return waiting;
	}

	@Override
	public boolean hasWaiting() {
		synchronized (waiting.getSynchronizingObject()) {
			return waiting.size() > 0;
		}
	}
	// </editor-fold>

	// <editor-fold desc="GeneralAdapter - overrides">
	@Override
	public void onPostProcessData(final boolean result) {
		// A failed fetch skips both the notify switch-on and the changed dispatch, and only
		// reports the stored exception.
		if (result) {
			if (notRegistered) {
				notRegistered = false;
				setNotifying(true);
			}

			if (changed) {
				dispatchOnDataChanged();
			} else {
				dispatchDataUnchanged();
			}
		} else {
			// Reports the exception saved by processData, or a new IllegalStateException if none
			// was saved.
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
		}
	}

	@Override
	public void onPostProcessNotifyData(final Object result) {
		// Only an actual Boolean TRUE counts as success. Boolean.FALSE, null or any other object
		// is reported as a processing failure.
		if (result instanceof Boolean && (Boolean) result == Boolean.TRUE) {
			dispatchOnDataChanged();
		} else {
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
		}
	}

	@Override
	public boolean processData(final JSONObject data) {
		// Cleared first so that a failure report never carries an exception from an earlier call.
		processingException = null;
		try {
			final JSONArray rows = data.getJSONArray("caprows");
			final List<EventEntry> entries = new ArrayList<>();
			final Map<String, EventEntry> lastImages = new HashMap<>();
			final List<EventEntry> waiting = new ArrayList<>();
			// Tracks the largest uid seen in this response. It starts at 0, so a response with no
			// rows leaves lastUid unchanged.
			int uid = 0;
			for (int i = 0; i < rows.length(); i++) {
				final JSONObject root = rows.getJSONObject(i);

				final JSONArray files = root.getJSONArray("files");
				final int current_uid = root.getInt("uid");
				final String uidStr = String.valueOf(current_uid);
				final String timeStr = root.getString("time");
				final EventImage[] images = new EventImage[files.length()];
				for (int j = 0; j < files.length(); j++) {
					final String url = files.getString(j);
					images[j] = new EventImage(timeStr, uidStr, url);
				}
				final EventEntry entry = new EventEntry(uidStr, root.getString("device_id"), root.getString("area"), root.getString("zone"), timeStr, root.getString("status"), root.getString("type"), root.getString("comment"), images);
				if (current_uid > uid) {
					uid = current_uid;
				}
				// Within one response, the first row for a sensor becomes its last image. A later
				// row replaces it only if its waiting state differs. Every row whose sensor is new
				// to this response sets changed, so any non-empty response ends with changed true.
				if (!lastImages.containsKey(entry.getSensorId())) {
					lastImages.put(entry.getSensorId(), entry);
					changed = true;
				} else {
					final EventEntry last = lastImages.get(entry.getSensorId());
					if (last != null && last.isWaiting() != entry.isWaiting()) {
						lastImages.put(entry.getSensorId(), entry);
						changed = true;
					}
				}
				if (entry.isWaiting()) {
					waiting.add(entry);
				}
				entries.add(entry);
			}
			// An empty response leaves list, lastImages, waiting and lastUid untouched.
			if (entries.size() > 0) {
				synchronized (list.getSynchronizingObject()) {
					// New rows are merged into the persistent sorted store, and list is then
					// rebuilt wholesale from it while list's lock is held.
					backList.putAll(entries);
					list.clear();
					list.addAll(backList.toList());
					synchronized (this.lastImages.getSynchronizingObject()) {
						for (final EventEntry lastImage : lastImages.values()) {
							this.lastImages.put(lastImage.getSensorId(), lastImage);
						}
					}
					// A full fetch replaces the waiting set completely with this response's
					// waiting entries.
					synchronized (this.waiting.getSynchronizingObject()) {
						this.waiting.clear();
						this.waiting.addAll(waiting);
					}
					// lastUid is advanced only when nothing is waiting. While entries wait, the
					// next update keeps requesting from the old lastUid, so those rows are fetched
					// again and their state is refreshed.
					if (this.waiting.size() == 0) {
						lastUid = uid;
					}
				}
				new StringBuilder().append("NumEntries=").append(list.size());
				new StringBuilder().append("LastImages=[").append(StringUtil.Join(", ", lastImages.values())).append("]");
				new StringBuilder().append("Waiting=[").append(StringUtil.Join(", ", waiting)).append("]");
			}
		} catch (Exception e) {
			// Any parse error, such as a missing key or a non-numeric uid, stops the whole batch
			// and nothing is applied, because the shared collections are only written after the
			// loop finishes.
			processingException = e;
			e.printStackTrace();
			return false;
		}

		return true;
	}
	// </editor-fold>

	// <editor-fold desc="GeneralAdapter - notifying">
	@Override
	public Object processNotifyData(final JSONObject data) {
		processingException = null;
		try {
			final JSONArray rows = data.getJSONArray("caprows");
			final List<EventEntry> entries = new ArrayList<>();
			final Map<String, EventEntry> lastImages = new HashMap<>();
			final List<EventEntry> waiting = new ArrayList<>();
			final List<EventEntry> waitingRemove = new ArrayList<>();
			for (int i = 0; i < rows.length(); i++) {
				final JSONObject root = rows.getJSONObject(i);

				final JSONArray files = root.getJSONArray("files");
				final int current_uid = root.getInt("uid");
				final String uidStr = String.valueOf(current_uid);
				final String timeStr = root.getString("time");
				final EventImage[] images = new EventImage[files.length()];
				for (int j = 0; j < files.length(); j++) {
					final String url = files.getString(j);
					images[j] = new EventImage(timeStr, uidStr, url);
				}
				final EventEntry entry = new EventEntry(uidStr, root.getString("device_id"), root.getString("area"), root.getString("zone"), timeStr, root.getString("status"), root.getString("type"), root.getString("comment"), images);
				if (!lastImages.containsKey(entry.getSensorId())) {
					lastImages.put(entry.getSensorId(), entry);
				} else {
					final EventEntry last = lastImages.get(entry.getSensorId());
					if (last != null && last.isWaiting() != entry.isWaiting()) {
						lastImages.put(entry.getSensorId(), entry);
					}
				}
				// Unlike processData, pushed rows patch the waiting set. Rows that are no longer
				// waiting and are found in the current set (by EventEntry equality) are removed,
				// and waiting rows are added. Entries not mentioned in the push stay as they were.
				if (entry.isWaiting()) {
					waiting.add(entry);
				} else if (this.waiting.contains(entry)) {
					waitingRemove.add(entry);
				}
				entries.add(entry);
			}
			// This runs even for an empty push, which still rebuilds list from backList. lastUid
			// and changed are never touched on this path.
			synchronized (list.getSynchronizingObject()) {
				backList.putAll(entries);
				list.clear();
				list.addAll(backList.toList());
				synchronized (this.lastImages.getSynchronizingObject()) {
					for (final EventEntry lastImage : lastImages.values()) {
						this.lastImages.put(lastImage.getSensorId(), lastImage);
					}
				}
				synchronized (this.waiting.getSynchronizingObject()) {
					this.waiting.removeAll(waitingRemove);
					this.waiting.addAll(waiting);
				}
			}
			new StringBuilder().append("Notifying about ").append(rows.length()).append("events...");
			new StringBuilder().append("NumEntries=").append(list.size());
			new StringBuilder().append("LastImages=[").append(StringUtil.Join(", ", lastImages.values())).append("]");
			new StringBuilder().append("Waiting=[").append(StringUtil.Join(", ", waiting)).append("]");
		} catch (Exception e) {
			processingException = e;
			e.printStackTrace();
			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}
	// </editor-fold>

	// <editor-fold desc="HelperMethods">
	private void updateInternal() {
		// Marks the result as changed before the fetch, so the parent's onPostProcessData
		// dispatches a data change even if processData finds nothing new.
		changed = true;
		super.update();
	}

	// </editor-fold>

	// <editor-fold desc="GeneralAdapter - other methods">
	@Override
	public void update() {
		changed = false;
		// Asks the SubAdapter for at least one row. On the first call firstUid=0 and lastUid=-1
		// give max(1,1)=1. If a previous fetch left firstUid=57 and lastUid=57, the result is
		// still max(0,1)=1.
		subAdapter.setGetParam("max_count=" + Math.max(subAdapter.firstUid - lastUid, 1));
		subAdapter.update();
	}

	// </editor-fold>

	// <editor-fold desc="IPirEventAdapter">
	@Override
	public synchronized List<EventEntry> getList(final String sensorId) {
		synchronized (list.getSynchronizingObject()) {
			return CollectionsUtil.GetReadOnlyList(CollectionsUtil.SortReversed(CollectionsUtil.Where(list, x -> x != null && sensorId.equals(x.getSensorId())), Comparators.EventEntryComparator));
		}
	}

	@Override
	public synchronized List<EventEntry> getWaiting(final String sensorId) {
		if (sensorId == null) {
			throw new IllegalArgumentException("sensorId is null");
		}
		synchronized (waiting.getSynchronizingObject()) {
			return CollectionsUtil.GetReadOnlyList(CollectionsUtil.Where(waiting, x -> x != null && sensorId.equals(x.getSensorId())));
		}
	}

	@Override
	public synchronized List<EventEntry> getList(final int cameraIndex) {
		if (cameraIndex < 0) {
			throw new IllegalArgumentException("cameraIndex < 0");
		}
		if (cameraIndex >= getProfile().getDeviceType().getCameraCount()) {
			throw new IllegalArgumentException("cameraIndex > cameraCount");
		}
		// Camera indexes are zero-based while sensor ids start at 1, so index 0 maps to "CAM1".
		// Indexes outside 0..cameraCount-1 were rejected above.
		final String sensorId = "CAM" + (cameraIndex + 1);
		synchronized (list.getSynchronizingObject()) {
			// Returns a read-only snapshot of matching entries, sorted in reverse by
			// EventEntryComparator and taken under list's lock.
			return CollectionsUtil.GetReadOnlyList(CollectionsUtil.SortReversed(CollectionsUtil.Where(list, x -> x != null && sensorId.equals(x.getSensorId())), Comparators.EventEntryComparator));
		}
	}

	@Override
	public synchronized Map<String, EventEntry> getLastEvents() {
		// Returns the live field map itself, so callers see later updates and share its locking.
		return lastImages;
	}

	// </editor-fold>

	public static class SubAdapter extends GeneralAdapter {
		/**
		 * Uid of the first row in the most recent non-empty probe response. It stays 0 until a
		 * probe returns a row, and an empty response keeps the previous value.
		 */
		public int firstUid 																		= 0;
		public Exception processingError 															= null;
		public final PirEventAdapter_3_5A parent;

		public SubAdapter(final PirEventAdapter_3_5A parent) {
			super(parent.getProfile());
			this.parent = parent;
			setGetPath("/action/captureEventListGet");
		}

		@Override
		public void onPostProcessData(final boolean result) {
			if (result) {
				if (firstUid != 0) {
					// The parent's initial -1 is clamped to 0. For example, firstUid=57 with
					// nothing loaded gives count 57, and firstUid=60 with lastUid=57 gives count
					// 3. That count becomes the parent's max_count.
					final int lastUid = Math.max(parent.lastUid, 0);
					final int count = firstUid - lastUid;
					// With no positive gap, no second fetch is made. The parent is told to finish
					// with changed still false from update(), so it dispatches data unchanged.
					if (count > 0) {
						parent.setGetParam("max_count=" + count);
						parent.updateInternal();
					} else {
						parent.onPostProcessData(true);
					}
				} else {
					parent.onPostProcessData(true);
				}
			} else {
				// Probe failures are reported through the parent, using the probe's own stored
				// error.
				parent.dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingError, new IllegalStateException()));
			}
		}

		@Override
		public boolean processData(final JSONObject data) {
			processingError = null;
			try {
				final JSONArray rows = data.getJSONArray("caprows");
				// Only the uid of the first row is read. An empty response leaves firstUid as it
				// was and still counts as success.
				if (rows.length() > 0) {
					final JSONObject root = rows.getJSONObject(0);
					final JSONArray files = root.getJSONArray("files");
					firstUid = root.getInt("uid");
				}
			} catch (Exception e) {
				processingError = e;
				return false;
			}
			return true;
		}
	}

	// <editor-fold desc="Overrides for visibility">
	@Override
	public void addNotifyGroup(final String group) {
		super.addNotifyGroup(group);
	}

	@NonNull
	@Override
	public ReadOnlyCollection<String> getNotifyGroups() {
		return super.getNotifyGroups();
	}

	@Override
	public boolean getNotifying() {
		return super.getNotifying();
	}

	@Override
	public void onGetFailed(final int requestCode, @NonNull final String cmd, @Nullable final String error, @Nullable final String errorMsg) {
		dispatchGetFailed(requestCode, cmd, error, errorMsg);
	}

	@Override
	public void onPostFailed(final int requestCode, @NonNull final String cmd, @Nullable final String error, @Nullable final String errorMsg) {
		dispatchPostFailed(requestCode, cmd, error, errorMsg);
	}

	@Override
	public void onProcessingFailed(final Exception e) {
		// Forwards the adapter's stored processingException rather than the parameter it receives.
		dispatchProcessingFailed(processingException);
	}

	@Override
	public void removeNotifyGroup(final String group) {
		super.removeNotifyGroup(group);
	}

	@Override
	public void setNotifying(final boolean notifying) {
		super.setNotifying(notifying);
	}

	@Override
	public void setOnPartialDataChangedListener(@Nullable final IAdapter.Notifying.OnPartialDataChanged listener) {
		super.setOnPartialDataChangedListener(listener);
	}
	// </editor-fold>
}
