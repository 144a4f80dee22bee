/*
 * Call-log adapter built on IncrementalAdapterBase. The base receives the path
 * /action/fritzBoxLogGet, the strings "logrows" and "time", and null in the slot where the
 * event-log adapter passes a device-id lookup. createRow turns each JSON row into a CallLogEntry,
 * and the other overrides only forward to the base.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unused")
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class CallLogAdapter_2_18N extends IncrementalAdapterBase<ICallLogEntry> implements ICallLogAdapter {
  public CallLogAdapter_2_18N() {
    super("/action/fritzBoxLogGet", "logrows", "time", null);
  }

  @Nullable
  @Override
  public ICallLogEntry createRow(@NonNull JSONObject object) {
    return new CallLogEntry(
      object.optString("time", ""),
      object.optString("status", ""),
      object.optString("remote_no", ""),
      object.optString("local_no", ""),
      object.optInt("duration", 0)
    );
  }

  @Override
  @NonNull
  public List<ICallLogEntry> getEvents() {
    return super.getEvents();
  }

  /**
   * The annotation requires at least 20 messages; the limit itself is held by the base class.
   */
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
