package de.quadato.lupusec.core.adapter.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;

import java.util.List;

/**
 * Requests history data from the panel for one mode and period, and keeps the latest result.
 * Changing the mode or period changes the next request. HistoryAdapter_2_18N clamps max messages
 * to 20..500. The mode and sensor lists are filtered copies, while getList() returns a read-only
 * snapshot.
 */
public interface IHistoryAdapter extends IAdapter
{
	/**
	 * The maximum amount of history data sets requested from the panel
	 *
	 * @return The maximum value
	 */
	int getMaxMessages();

	/**
	 * Set the maximum amount of history data sets requested from the panel
	 *
	 * @param value The maximum value
	 */
	void setMaxMessages(int value);

	/**
	 * The latest timestamp for history data
	 *
	 * @return The timestamp
	 */
	long getMaximumDate();

	/**
	 * The earliest timestamp for history data
	 *
	 * @return The timestamp
	 */
	long getMinimumDate();

	/**
	 * The mode which is used to request history data
	 *
	 * @return The mode
	 */
	@NonNull
	HistoryMode getMode();

	/**
	 * Set the mode which is used to request history data
	 *
	 * @param value The mode to use
	 */
	void setMode(@NonNull HistoryMode value);

	/**
	 * The period which will be used to request history data
	 *
	 * @return The period
	 */
	@NonNull
	HistoryPeriod getPeriod();

	/**
	 * The period which will be used to request history data
	 *
	 * @param value The period to use
	 */
	void setPeriod(@NonNull HistoryPeriod value);

	/**
	 * The list of history data currently stored in the adapter.
	 * If none available, the list is empty, never null.
	 *
	 * @return The history list
	 */
	@NonNull
	List<HistoryEntry> getList();

	/**
	 * A list of all HistoryEntry with the given mode.
	 *
	 * @param mode The mode
	 */
	@Nullable
	List<HistoryEntry> getList(@NonNull HistoryMode mode);

	/**
	 * A list of all HistoryEntry of the given sensor.
	 *
	 * @param sensorId The sensor to filter by
	 */
	@Nullable
	List<HistoryEntry> getList(@NonNull String sensorId);
}
