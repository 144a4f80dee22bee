/*
 * Polls GET /action/deviceLrList with an update interval of 1000 and rebuilds the learned-device
 * list from the "learnings" array of each response. On a successful parse, onPostProcessData
 * notifies listeners; on failure, nothing is dispatched. The remaining overrides only forward to
 * GeneralAdapter.
 */
package de.quadato.lupusec.core.adapter.learnlist;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class LearnListAdapter_2_18N extends GeneralAdapter implements ILearnListAdapter {
  /**
   * getList hands out this same object, so callers see it cleared and refilled in place on each
   * parse rather than receiving a snapshot.
   */
  private final List<LearnEntry> list = new ConcurrentArrayList<>();

  public LearnListAdapter_2_18N() {
    setGetPath("/action/deviceLrList");
    setUpdateInterval(1000);
  }

  @Override
  public boolean processData(JSONObject result) {
    try {
      // If "learnings" is missing or not an array, this throws before the clear, so the previous
      // list survives and false is returned.
      JSONArray learnings = result.getJSONArray("learnings");
      list.clear();
      // Walks the array from last to first, so the list holds the entries in reverse order. For
      // example, a response of [A, B, C] yields the list [C, B, A]. If an element is not an
      // object, the exception leaves the list partly refilled.
      for (int i = learnings.length() - 1; i >= 0; --i) {
        JSONObject delta = learnings.getJSONObject(i);
        // Missing fields fall back to "" or 0 instead of failing the row.
        final LearnEntry entry = new LearnEntry(
          delta.optString("time", ""),
          delta.optInt("type", 0),
          delta.optString("type_f", ""),
          delta.optString("mac", ""),
          delta.optString("id", ""),
          delta.optString("rssi", "")
        );
        list.add(entry);
      }
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  @Override
  @NonNull
  public IAdapter.Polling getInstance() {
    return super.getInstance();
  }

  @Override
  public List<LearnEntry> getList() {
    return list;
  }

  @Override
  public boolean isStarted() {
    return super.isStarted();
  }

  /**
   * Listeners hear about a change only when processData returned true.
   */
  @Override
  public void onPostProcessData(boolean success) {
    if (success) dispatchOnDataChanged();
  }

  @Override
  public void poll() {
    super.poll();
  }

  @Override
  public void setStarted(boolean started) {
    super.setStarted(started);
  }

  @Override
  public void setUpdateInterval(int interval) {
    super.setUpdateInterval(interval);
  }

  @Override
  public void start() {
    super.start();
  }

  @Override
  public void stop() {
    super.stop();
  }
}
