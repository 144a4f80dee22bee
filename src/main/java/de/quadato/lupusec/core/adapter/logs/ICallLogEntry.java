/*
 * Read contract for one call-log row, with non-null time, status, remote number and local number,
 * plus a duration.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

public interface ICallLogEntry extends ILogEntryBase {
  @NonNull String getTime();
  @NonNull String getStatus();
  @NonNull String getRemote_no();
  @NonNull String getLocal_no();
  int getDuration();
}
