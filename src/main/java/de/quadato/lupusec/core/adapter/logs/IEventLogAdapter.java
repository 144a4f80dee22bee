/*
 * Event-log adapter contract that adds lookups for the first entry and for the latest entries of
 * one device.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.IAdapter;

public interface IEventLogAdapter extends IncrementalAdapter<IEventLogEntry>, IAdapter {
  @Nullable IEventLogEntry getLast(String deviceId);
  /**
   * maxCount must be at least 1. The result is read-only and never null, even when no entries
   * match.
   */
  @NonNull ReadOnlyCollection<IEventLogEntry> getLast(String deviceId, @IntRange(from = 1) int maxCount);
  @Nullable IEventLogEntry getFirst();
}
