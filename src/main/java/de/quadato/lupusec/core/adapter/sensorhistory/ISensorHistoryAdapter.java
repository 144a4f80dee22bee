/*
 * Contract for one sensor's event history. It keeps a list of event entries capped by a
 * configurable maximum, records when it was last refreshed, and gives access to the first entry,
 * the most recent entry or several recent entries.
 */
package de.quadato.lupusec.core.adapter.sensorhistory;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;

import java.util.List;

public interface ISensorHistoryAdapter extends IEditAdapter, IAdapter
{
	public static final int Never = 0;
	
	/**
	 * Sentinel for an unbounded cap; it equals Integer.MAX_VALUE, so it also works as an ordinary
	 * upper limit.
	 */
	public static final int Infinite = Integer.MAX_VALUE;
	
	public void setMaxMessages(@IntRange(from = 20, to = Integer.MAX_VALUE) int value);
	
	public @IntRange(from = 20, to = Integer.MAX_VALUE) int getMaxMessages();
	
	public @IntRange(from = 0) long getLastUpdate();
	
	public @NonNull ReadOnlyCollection<ISensorEventEntry> getLast(int count);
	
	public @Nullable ISensorEventEntry getLast();
	
	public @NonNull List<ISensorEventEntry> getEvents();
	
	public @Override String getValueGroup();
	
	public @Nullable ISensorEventEntry getFirst();
}
