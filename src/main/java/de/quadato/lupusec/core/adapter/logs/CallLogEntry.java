/*
 * Immutable record of one call: time, status, remote and local number, and duration. The time
 * string is both the id and the sole basis of equality and hashing, so two calls logged with the
 * same time are treated as the same entry.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;

import java.util.Objects;

class CallLogEntry implements ICallLogEntry {
  public final String time;
  public final String status;
  public final String remoteNo;
  public final String localNo;
  public final int duration;

  public CallLogEntry(String time, String status, String remoteNo, String localNo, int duration) {
    this.time = time;
    this.status = status;
    this.remoteNo = remoteNo;
    this.localNo = localNo;
    this.duration = duration;
  }

  @Override
  @NonNull
  public String getId() {
    return time;
  }

  @Override
  @NonNull
  public String getTime() {
    return time;
  }

  @Override
  @NonNull
  public String getStatus() {
    return status;
  }

  @Override
  @NonNull
  public String getRemote_no() {
    return remoteNo;
  }

  @Override
  @NonNull
  public String getLocal_no() {
    return localNo;
  }

  @Override
  public int getDuration() {
    return duration;
  }

  /**
   * Compares only the time through StringUtil.Equals; status, numbers and duration are ignored.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CallLogEntry)) return false;
    CallLogEntry that = (CallLogEntry) o;
    return StringUtil.Equals(this.time, that.time);
  }

  /**
   * Hashes the time alone, matching equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(time);
  }
}
