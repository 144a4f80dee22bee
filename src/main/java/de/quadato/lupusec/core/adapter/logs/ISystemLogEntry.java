/*
 * Read contract for one system-log row, with time, date text, priority, source, message, log class
 * and action, all declared non-null.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

public interface ISystemLogEntry extends ILogEntryBase {
  @NonNull String getLogtime();
  @NonNull String getDateText();
  @NonNull String getPrio();
  @NonNull String getSource();
  @NonNull String getMsg();
  @NonNull String getLogClass();
  @NonNull String getAction();
}
