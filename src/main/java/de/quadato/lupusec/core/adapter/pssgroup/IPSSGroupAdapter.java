package de.quadato.lupusec.core.adapter.pssgroup;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.types.SensorType;

import java.util.List;
import java.util.Map;

/**
 * Group-level access and control. Names, types and sensors are looked up by group index, while the
 * execute and colour methods take the group value that is sent to the device.
 */
public interface IPSSGroupAdapter extends IAdapter
{
  @NonNull
  List<String> getGroupNames();

  @NonNull
  Map<String, String> getGroupSensors(int paramInt);

  @NonNull
  SensorType.Type getGroupType(int paramInt);

  @NonNull
  List<SensorType.Type> getGroupTypes();

  @NonNull
  String getGroupname(int paramInt);

  void changeColor(Point paramPoint, int paramInt);

  void changeColor(int paramInt1, int paramInt2, int paramInt3);

  void changeColorTemperature(int paramInt1, int paramInt2);

  void execute(int paramInt1, int paramInt2);

  void executeFor(int paramInt1, int paramInt2, TimeSpan paramTimeSpan);

  void executePercentage(int paramInt1, int paramInt2);

  void executeStop(int paramInt);

  void executeTrigger(int paramInt);

  /**
   * Returns null when no entry has the given sensor id.
   */
  @Nullable
  IPSSGroupEntry getById(String paramString);

  @NonNull
  List<? extends IPSSGroupEntry> getList();

  void sendGroupAssignments();

  void sendGroupNames();

  /**
   * Changes the name locally only; sendGroupNames posts it.
   */
  boolean setGroupName(int paramInt, String paramString);
}
