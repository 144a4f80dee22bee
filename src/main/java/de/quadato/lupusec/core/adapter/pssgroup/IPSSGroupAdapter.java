/*
 * Contract for an adapter that manages eight numbered, typed groups of sensors and sends
 * group-wide switching, dimming, colour and timed commands. Names, types and sensor assignments
 * are edited locally and pushed to the device with explicit send calls.
 */
package de.quadato.lupusec.core.adapter.pssgroup;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.types.SensorType;

import java.util.List;
import java.util.Map;

public interface IPSSGroupAdapter extends IAdapter
{
  @NonNull
  List<String> getGroupNames();

  @NonNull
  Map<String, String> getGroupSensors(int index);

  @NonNull
  SensorType.Type getGroupType(int index);

  @NonNull
  List<SensorType.Type> getGroupTypes();

  @NonNull
  String getGroupname(int index);

  void changeColor(Point point, int group);

  void changeColor(int hue, int saturation, int group);

  void changeColorTemperature(int colorTemperature, int group);

  /**
   * The parameter order is (level, group), while executePercentage takes (group, level).
   */
  void execute(int level, int group);

  void executeFor(int paramInt1, int paramInt2, TimeSpan paramTimeSpan);

  void executePercentage(int group, int level);

  void executeStop(int group);

  void executeTrigger(int group);

  /**
   * Returns null when no entry carries this sensor id.
   */
  @Nullable
  IPSSGroupEntry getById(String sensorId);

  @NonNull
  List<? extends IPSSGroupEntry> getList();

  void sendGroupAssignments();

  void sendGroupNames();

  /**
   * Only changes the local name; sendGroupNames must be called to push it to the device.
   */
  boolean setGroupName(int index, String name);
}
