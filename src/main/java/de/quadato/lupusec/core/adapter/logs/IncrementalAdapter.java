/*
 * Shared contract for log adapters: a message cap of at least 20 and the current list of entries.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.List;

public interface IncrementalAdapter<T extends ILogEntryBase> {
  /**
   * Integer.MAX_VALUE serves as the upper bound of the message-cap range.
   */
  int Infinite = Integer.MAX_VALUE;
  @IntRange(from = 20)
  int getMaxMessages();
  void setMaxMessages(@IntRange(from = 20, to = Infinite) int maxMessages);
  @NonNull List<T> getEvents();
}
