package de.quadato.lupusec.core.adapter.messages;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;

import java.util.Comparator;
import java.util.List;

/**
 * Contract for the message log adapter. It polls like other adapters and also posts read marks
 * back to the panel. getList holds the entries fetched on update, and getUnread is the part of
 * that list not yet marked read.
 */
public interface IMessagesAdapter extends IAdapter, IAdapter.Polling {

	/**
	 * Gets the comparator, used for sorting the current list of {@link MessageEntry}.
	 */
	@Nullable
	Comparator<MessageEntry> getComparator();

	/**
	 * Gets the active filter level for this {@link IMessagesAdapter}.
	 */
	@NonNull
	MessageFilterLevel getFilterLevel();

	/**
	 * Gets the internal instance of this {@link IMessagesAdapter}.
	 */
	@Override
	@NonNull
	IAdapter.Polling getInstance();

	/**
	 * Gets a {@link List} of all {@link MessageEntry} objects, fetched on update.
	 */
	@NonNull
	List<MessageEntry> getList();

	/**
	 * Gets max messages to fetch during update / polling.
	 */
	@IntRange(from = 10, to = 500)
	int getMaxMessages();

	/**
	 * Gets an {@link List} of all {@link MessageEntry} objects, <b>not</b> having been marked as read already.
	 */
	@NonNull
	List<MessageEntry> getUnread();

	@Override
	boolean isStarted();

	/**
	 * Marks all messages, matching the given ids as read.
	 *
	 * @param ids
	 * 		The Ids of {@link MessageEntry} objects to mark as read.
	 */
	void markRead(int... ids);

	/**
	 * Sets the comparator, used for sorting the current list of {@link MessageEntry}.<br>
	 * Internally only used when parsing a new {@link List} from received data.
	 *
	 * @param comparator
	 * 		Will be considered nullable.
	 */
	void setComparator(@Nullable Comparator<MessageEntry> comparator);

	/**
	 * Sets the filter level for this {@link IMessagesAdapter}.
	 *
	 * @param filterLevel
	 * 		Will be considered nullable.
	 */
	void setFilterLevel(@Nullable MessageFilterLevel filterLevel);

	/**
	 * Sets the max {@link MessageEntry} objects to be fetched within a GET operation.
	 *
	 * @param maxValue
	 *      Can be 10..500. Will be clamped in this range.
	 */
	void setMaxMessages(@IntRange(from = 10, to = 500) int maxValue);
}
