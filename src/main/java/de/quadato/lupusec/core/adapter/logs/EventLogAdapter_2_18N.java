/*
 * Event-log adapter built on IncrementalAdapterBase. The base receives the path
 * /action/reportEventListGet, the strings "rptrows" and "uid", and a lambda that reads an entry's
 * device id. createRow converts a JSON row into an EventLogEntry, passing three text fields
 * through LanguageAdapter.Parse. The getters forward to the base, which adds lookup of the first
 * entry and of the latest entries per device.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unused")
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class EventLogAdapter_2_18N extends IncrementalAdapterBase<IEventLogEntry> implements IEventLogAdapter {
  public EventLogAdapter_2_18N() {
    // Returns null for a null entry, so getDeviceId is never called on null.
    super("/action/reportEventListGet", "rptrows", "uid",
        (e) -> e != null ? e.getDeviceId() : null);
  }

  @Nullable
  @Override
  public EventLogEntry createRow(@NonNull JSONObject object) {
    try {
      String uid = object.optString("uid", "");
      String deviceId = object.optString("device_id", "");
      String time = object.optString("time", "");
      String area = object.optString("area", "");
      // The JSON key "zone_user" feeds the zone-user value of the entry.
      String zone_usr = object.optString("zone_user", "");
      // Only new_event, status and message go through LanguageAdapter.Parse; uid, device id, time,
      // area, zone user, cid_event and comment are kept raw.
      String newEvent = LanguageAdapter.Parse(object.optString("new_event", ""));
      String cidEvent = object.optString("cid_event", "");
      String status = LanguageAdapter.Parse(object.optString("status", ""));
      String message = LanguageAdapter.Parse(object.optString("message", ""));
      String comment = object.optString("comment", "");

      return new EventLogEntry(uid, deviceId, time, area, zone_usr, newEvent, cidEvent, status, message, comment);
    } catch (Throwable e){
      e.printStackTrace();
    }
    return null;
  }

  @Override
  @Nullable
  public IEventLogEntry getFirst() {
    return super.getFirst();
  }

  @Override
  @Nullable
  public IEventLogEntry getLast(String deviceId) {
    return super.getLast(deviceId);
  }

  /**
   * The interface requires maxCount to be at least 1, and the result is non-null.
   */
  @Override
  @NonNull
  public ReadOnlyCollection<IEventLogEntry> getLast(String deviceId, int maxCount) {
    return super.getLast(deviceId, maxCount);
  }

  @Override
  @NonNull
  public List<IEventLogEntry> getEvents() {
    return super.getEvents();
  }

  @Override
  @IntRange(from = 20L)
  public int getMaxMessages() {
    return super.getMaxMessages();
  }

  @Override
  public void setMaxMessages(@IntRange(from = 20L, to = 2147483647L) int maxMessages) {
    super.setMaxMessages(maxMessages);
  }
}
