/*
 * Polls the panel's record list and turns each "logrows" row whose type reaches the filter level
 * into a MessageEntry. New entries are merged by uid into a shared list, which is re-sorted when a
 * comparator is set. Marking messages read queues uids in sendList and posts them one at a time:
 * markRead sends the first, and onPostFinished sends each next one until the queue is empty, then
 * forwards the result to the outside listener. update clears changed, processData sets it when the
 * raw rows text differs from the last response, and onPostProcessData uses it to choose the
 * changed or unchanged dispatch.
 */
package de.quadato.lupusec.core.adapter.messages;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Predicate;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class MessagesAdapter_2_18N extends GeneralAdapter implements IMessagesAdapter, IAdapter.OnPostListener {

	// region STATIC FIELDS
	private static final Comparator<MessageEntry> priorityComparator = (m1, m2) -> compareByTypeDescending(m1, m2);
	/**
	 * Used by getUnread; a null entry is never counted as unread.
	 */
	private static final Predicate<MessageEntry> UnreadPredicate = (m) -> isUnread(m);
	// endregion


	// region INSTANCE FIELDS
	private final ConcurrentArrayList<MessageEntry> list = new ConcurrentArrayList<MessageEntry>();
	/**
	 * Uids waiting for a mark-read post. It is read and changed under its own synchronizing
	 * object, together with the posting flag.
	 */
	private final ConcurrentArrayList<Integer> sendList = new ConcurrentArrayList<>();

	private int maxEntries;
	public boolean changed = false;
	/**
	 * Text of the last "logrows" array. A poll with identical text skips parsing, and it is reset
	 * to null on failure so the next poll parses again.
	 */
	public String oldResultString;
	public Exception processingException;

	private Comparator<MessageEntry> comp;
	private MessageFilterLevel filterLevel;
	private IAdapter.OnPostListener postListener;
	/**
	 * True while a mark-read post is in flight, which keeps markRead from starting a second post
	 * chain.
	 */
	private boolean posting;
	// endregion


	// region CTOR
	public MessagesAdapter_2_18N() {
		super();
		// The base adapter reports post results to this object, while the overridden
		// setOnPostListener only stores the caller's listener in postListener. Every post result
		// therefore passes through onPostFinished first.
		super.setOnPostListener(this);
		setGetPath("/action/recordListGet");
		setPostPath("/action/recordListPost");
		// Also sets the max_count GET parameter and the timeout.
		setMaxMessages(500);
		filterLevel = MessageFilterLevel.Default;
		comp = null;
	}
	// endregion


	// region IMPL -> GeneralAdapter
	@Override
	public void cancel() {
		super.cancel();
		// Queued uids are dropped and posting is reset, so the next markRead starts a new chain.
		synchronized (sendList.getSynchronizingObject()) {
			sendList.clear();
		}
		posting = false;
	}
	// endregion


	// region IMPL -> Polling
	@Override
	public boolean isStarted() {
		return super.isStarted();
	}

	@Override
	public void poll() {
		super.poll();
	}
	// endregion


	// region IMPL -> IMessagesAdapter
	@Nullable
	@Override
	public Comparator<MessageEntry> getComparator() {
		return comp;
	}

	@NonNull
	@Override
	public MessageFilterLevel getFilterLevel() {
		return filterLevel;
	}

	@Override
	@NonNull
	public IAdapter.Polling getInstance() {
		return super.getInstance();
	}

	@NonNull
	@Override
	public List<MessageEntry> getList() {
		return list;
	}

	@Override
	@IntRange(from = 10, to = 500)
	public int getMaxMessages() {
		return maxEntries;
	}

	@NonNull
	@Override
	public synchronized List<MessageEntry> getUnread() {
		synchronized (list.getSynchronizingObject()) {
			return CollectionsUtil.Where(list, UnreadPredicate);
		}
	}

	@Override
	public void markRead(int... ids) {
		synchronized (sendList.getSynchronizingObject()) {
			final List<Integer> idList = CollectionsUtil.GetIntegerList(ids);
			// Only ids not already queued are appended; for example markRead(3, 4) with 4 queued
			// adds just 3.
			sendList.addAll(CollectionsUtil.Except(idList, sendList));
			// If a post is already running, the appended ids are sent later by onPostFinished.
			if (sendList.size() > 0 && !posting) {
				posting = true;
				// Each post carries a single uid.
				final String data = "uid=" + sendList.remove(0) + "&mark_read=1";
				sendData(data);
			}
		}
	}

	@Override
	public void setComparator(@Nullable Comparator<MessageEntry> comparator) {
		comp = comparator;
	}

	@Override
	public void setFilterLevel(@Nullable MessageFilterLevel filterLevel) {
		this.filterLevel = (filterLevel == null ? MessageFilterLevel.Default : filterLevel);
	}

	@Override
	public void setMaxMessages(@IntRange(from = 10, to = 500) int value) {
		// Clamps to 10..500; for example 5 becomes 10 and 800 becomes 500.
		final int max = Math.min(500, Math.max(10, value));
		this.maxEntries = max;
		setGetParam("max_count=" + max);
		final int minTimeout = XMPPAdapter.DEFAULT_TIMEOUT;
		// The timeout scales as max/500 of DEFAULT_TIMEOUT, with DEFAULT_TIMEOUT as the floor; for
		// example max 100 gives one fifth, so the floor applies.
		final int newTimeout = Math.round(max / 500.0f * minTimeout);
		setTimeout(Math.max(minTimeout, newTimeout));
	}


	@Override
	public void setOnPostListener(IAdapter.OnPostListener listener) {
		postListener = listener;
	}

	@Override
	public void setStarted(boolean isStarted) {
		super.setStarted(isStarted);
	}

	@Override
	public void setUpdateInterval(int interval) {
		super.setUpdateInterval(interval);
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void update() {
		// Cleared before fetching, so only processData decides whether this update counts as
		// changed.
		changed = false;
		super.update();
	}
	// endregion


	// region IMPL -> OnPostListener
	@Override
	public void onBeforePost() {
		if (postListener != null) {
			postListener.onBeforePost();
		}
	}

	@Override
	public void onPostFinished(int statusCode, String content) {
		synchronized (sendList.getSynchronizingObject()) {
			// The outside listener is told only once the queue is empty, and it receives the
			// status of the last post.
			posting = (sendList.size() > 0);
			if (posting) {
				final String data = "uid=" + sendList.remove(0) + "&mark_read=1";
				sendData(data);
			} else if (postListener != null) {
				postListener.onPostFinished(statusCode, content);
			}
		}
	}
	// endregion

	// region IMPL -> GeneralAdapter
	@Override
	public void onPostProcessData(boolean success) {
		if (success) {
			if (changed) {
				dispatchOnDataChanged();
			} else {
				dispatchDataUnchanged();
			}
		} else {
			// An IllegalStateException is used when processData recorded no exception.
			Exception exception = MiscUtil.GetValueOrDefault(processingException, new IllegalStateException());
			dispatchProcessingFailed(exception);
		}
	}

	@Override
	public boolean processData(final JSONObject rootObj) {
		processingException = null;

		JSONObject rowObj;
		final List<MessageEntry> newMessages = new ArrayList<>();
		int uid, type, markRead;
		String time, area, zone, sid, sname, user, event;
		MessageEntry item;
		final int filterLevelValue = filterLevel.getValue();

		try {
			final JSONArray rowList = rootObj.getJSONArray("logrows");
			final String resString = rowList.toString();
			// Identical text leaves changed false, which leads to dispatchDataUnchanged.
			if (!StringUtil.Equals(resString, oldResultString)) {
				oldResultString = resString;
				changed = true;

				for (int i = 0; i < rowList.length(); i++) {
					rowObj = rowList.getJSONObject(i);
					// A row without a type reads as 0 and is kept only if the filter value is 0 or
					// lower.
					type = (rowObj.has("type") ? rowObj.getInt("type") : 0);
					if (type >= filterLevelValue) {
						uid = (rowObj.has("uid") ? rowObj.getInt("uid") : 0);
						time = (rowObj.has("time") ? rowObj.getString("time") : "");
						area = (rowObj.has("area") ? rowObj.getString("area") : "");
						zone = (rowObj.has("zone") ? rowObj.getString("zone") : "");
						sid = (rowObj.has("sid") ? rowObj.getString("sid") : "");
						markRead = (rowObj.has("mark_read") ? rowObj.getInt("mark_read") : 0);
						// Falls back to the "name" key, then to an empty string.
						sname = (rowObj.has("sname") ? rowObj.getString("sname") : rowObj.has("name") ? rowObj.getString("name") : "");

						user = (rowObj.has("user") ? LanguageAdapter.Parse(rowObj.getString("user")) : "");
						event = (rowObj.has("event") ? LanguageAdapter.Parse(rowObj.getString("event")) : "");
						item = new MessageEntry(uid, time, area, zone, sid, sname, type, user, event);
						// Only a mark_read value of exactly 1 marks the entry read.
						item.setRead(markRead == 1);

						newMessages.add(item);
					}
				}

				// Rows whose uid is already listed are skipped, so existing entries keep their old
				// fields and read flag. Entries no longer returned by the panel stay in the list.
				final List<MessageEntry> addItems = CollectionsUtil.Except(newMessages, list);
				if (!addItems.isEmpty()) {
					list.addAll(addItems);
					if (comp != null) {
						// Sorting happens only when something was added.
						Collections.sort(list, comp);
					}
				}

				oldResultString = resString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the cached text makes the next poll parse the rows again instead of
			// treating them as unchanged.
			oldResultString = null;
			processingException = e;
			return false;
		}

		return true;
	}
	// endregion


	// region HELPERS
	public static Comparator<MessageEntry> PriorityComparator() {
		return priorityComparator;
	}

	private static int compareByTypeDescending(MessageEntry m1, MessageEntry m2) {
		// Higher types sort first: comparing type 1 with type 3 gives 2, so the type 3 entry comes
		// before the type 1 entry.
		return m2.getType() - m1.getType();
	}

	private static boolean isUnread(MessageEntry m) {
		return ((m != null) && (!m.isRead()));
	}
	// endregion
}
