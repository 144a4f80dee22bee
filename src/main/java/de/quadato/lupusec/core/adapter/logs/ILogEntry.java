/*
 * Read contract for one general log row, covering its time, date text, mode, source, message,
 * type, area, user and action, all declared non-null.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

public interface ILogEntry extends ILogEntryBase {
  @NonNull String getLogtime();
  @NonNull String getDateText();
  @NonNull String getMode();
  @NonNull String getSource();
  @NonNull String getMsg();
  @NonNull String getType();
  @NonNull String getArea();
  @NonNull String getUser();
  @NonNull String getAction();
}
