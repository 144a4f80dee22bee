package de.quadato.lupusec.core.adapter.pss;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.List;

/**
 * PSS interface for Lupus XT2/3
 *
 * @firmware 0.0.3.4L
 */
@Keep
@MinimumXT2Firmware("0.0.3.4L")
@MinimumXT3Firmware("0.1.3.4L")
@SuppressWarnings("unused")
public class PSSAdapter_3_4L extends PSSAdapter_3_3A implements IPSSAdapter_3_4L {

  /**
   * Minimum delay for Gardena state updates
   */
  private static final int GARDENA_DELAY = 15 * 1000 * 60;

  /**
   * Set the schedule status of a sensor
   * <p>
   * https://box/action/haExecutePost?a=0&z=13&sw=on|pause
   *
   * @param sensor Sensor to update
   * @param active Activate or deactivate schedule
   */
  @Override
  public void sendSchedule(ISensorDataSetter sensor, boolean active) {
    // Gardena sensors hold the schedule state for GARDENA_DELAY + 3500 = 903500; all other sensors
    // use 3500.
    final boolean useGardena = SensorType.GardenaProperty.isOwnedBy(sensor);
    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("sw", active ? "on" : "pause"));
    sensor.setScheduleOnOff(active, useGardena ? GARDENA_DELAY + 3500 : 3500);
    sendHaExecute(sensor, details);
  }

  /**
   * Activate / deactivate the selected lupus sensor
   * <p>
   * https://box/action/haExecutePost?a=0&z=13&sw=on|off
   *
   * @param sensor Sensor to use
   * @param on     True if it should be activated, false otherwise
   */
  @Override
  public void sendSwitch(ISensorDataSetter sensor, boolean on) {
    // A Gardena switch without a timeout is sent with a one hour duration.
    if (SensorType.GardenaProperty.isOwnedBy(sensor)) {
      sendSwitch(sensor, on, TimeSpan.FromHours(1.0));
    } else {
      super.sendSwitch(sensor, on);
    }
  }

  /**
   * Toggle the selected sensor
   *
   * @param sensor Sensor to use
   */
  @Override
  public void sendToggle(ISensorDataSetter sensor) {
    if (SensorType.GardenaProperty.isOwnedBy(sensor)) {
      sendToggle(sensor, TimeSpan.FromHours(1.0));
    } else {
      super.sendToggle(sensor);
    }
  }

  /**
   * Activate / deactivate the selected lupus sensor
   * <p>
   * https://box/action/haExecutePost?a=0&z=13&sw=on|off&pd=minutes|:seconds
   *
   * @param sensor  Sensor to use
   * @param on      True if it should be activated, false otherwise
   * @param timeout Timeout to use
   */
  @Override
  public void sendSwitch(ISensorDataSetter sensor, boolean on, @Nullable TimeSpan timeout) {
    if (SensorType.GardenaProperty.isOwnedBy(sensor)) {
      // Switching off ignores the timeout. Switching on with a null timeout uses one hour.
      TimeSpan time = on ? (timeout != null ? timeout : TimeSpan.FromHours(1.0)) : null;

      String pd = null;
      if (time != null && time.getTotalSeconds() != 0) {
        // Durations over 100 seconds are sent as whole minutes, truncated; shorter ones are sent
        // as ":" plus seconds. For example, 3600 s gives "60", 150 s gives "2" and 90 s gives
        // ":90". A zero duration sends no pd.
        if (time.getTotalSeconds() > 100) {
          pd = String.valueOf((int) time.getTotalMinutes());
        } else {
          pd = ":" + (int) time.getTotalSeconds();
        }
      }

      final List<BasicNameValuePair> details = new ArrayList<>();
      details.add(new BasicNameValuePair("sw", on ? "on" : "off"));
      if (pd != null) {
        details.add(new BasicNameValuePair("pd", pd));

        // pd is only set when switching on, so the local state is on. It is held for the longer of
        // the duration and 900000, so one hour gives 3600000.
        final int invertedDelay = Math.max(GARDENA_DELAY, (int) time.getTotalMilliseconds());
        sensor.setOnOff(Boolean.TRUE, invertedDelay);
        sensor.setStatusEx(true, invertedDelay);
      } else {
        // GARDENA_DELAY always exceeds 3500, so this hold is always 900000.
        final int delay = Math.max(GARDENA_DELAY, 3500);
        sensor.setOnOff(on, delay);
        sensor.setStatusEx(on, delay);
      }

      sendHaExecute(sensor, details);
    } else {
      super.sendSwitch(sensor, on, timeout);
    }
  }

  /**
   * Toggle the selected sensor
   *
   * @param sensor  Sensor to use
   * @param timeout Timout to use
   */
  @Override
  public void sendToggle(ISensorDataSetter sensor, @Nullable TimeSpan timeout) {
    if (SensorType.GardenaProperty.isOwnedBy(sensor)) {
      final Boolean onOff = sensor.getOnOff();
      // When the current state is unknown, the toggle sends nothing.
      if (onOff != null) {
        sendSwitch(sensor, !onOff, timeout);
      }
    } else {
      super.sendToggle(sensor, timeout);
    }
  }

}
