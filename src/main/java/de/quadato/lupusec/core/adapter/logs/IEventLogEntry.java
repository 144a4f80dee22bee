/*
 * Read contract for one event-log row. Every getter is declared non-null except getComment, which
 * carries no nullness annotation.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

public interface IEventLogEntry extends ILogEntryBase {
  @NonNull String getZoneUser();
  @NonNull String getNewEvent();
  @NonNull String getMessage();
  @NonNull String getStatus();
  @NonNull String getCIDEvent();
  @NonNull String getLogTime();
  @NonNull String getDateText();
  @NonNull String getArea();
  @NonNull String getDeviceId();
  String getComment();
}
