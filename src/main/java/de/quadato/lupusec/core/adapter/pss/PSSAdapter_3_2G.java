package de.quadato.lupusec.core.adapter.pss;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * PSS interface for Lupus XT2/3
 *
 * @firmware 0.0.3.2G
 */
@MinimumXT2Firmware("0.0.3.2G")
@MinimumXT3Firmware("0.1.3.2G")
@Keep
@SuppressWarnings("unused")
public class PSSAdapter_3_2G extends PSSAdapter_3_1Q implements IPSSAdapter_3_2G {
  /**
   * Fill the entry from the PSS result
   *
   * @param entry  Entry to fill
   * @param result PSS result
   * @throws Exception If the result cannot be read
   */
  @Override
  public void fillEntry(PSSEntry entry, JSONObject result) throws Exception {
    super.fillEntry(entry, result);
    if (result.has("shutter_turn")) {
      // Only the value 1 turns raffstore handling on; a non-numeric value counts as 0. Without the
      // key, the entry keeps whatever flag it already had.
      entry.setUseRaffstores(result.optInt("shutter_turn", 0) == 1);
    }
  }

  /**
   * Send the shutter angle to the raffstore sensor using the current raffstore level
   * <p>
   * https://box/action/haExecutePost?a=0&z=6&shutter=...&turn=angle
   *
   * @param sensor Sensor to use
   * @param angle  Shutter angle to set
   */
  @Override
  public void sendShutterAngle(ISensorDataSetter sensor, int angle) {
    if (sensor == null) {
      return;
    }

    // The angle is clamped to 0..100, so 130 is sent as 100 and -5 as 0.
    if (angle < 0) {
      angle = 0;
    } else if (angle > 100) {
      angle = 100;
    }
    //Send raffstore level and angle
    final int level = MiscUtil.GetValueOrDefault(sensor.getLevel(), -1);
    // The angle is sent together with the current level. If the level is unknown (null or -1),
    // nothing is sent at all.
    if (level != -1) {
      sendShutterLevelAndAngle(sensor, level, angle);
    }
  }

  /**
   * https://box/action/haExecutePost?a=0&z=6&shutter=...&turn=angle
   *
   * @param sensor Sensor to use
   * @param level  Shutter level to set
   * @param angle  Shutter angle to set (Ignored if null)
   */
  public void sendShutterLevelAndAngle(ISensorDataSetter sensor, int level, @Nullable final Integer angle) {
    sensor.getArea();
    sensor.getZone();

    // Level 0 is never sent; it is replaced by 1. When an up time is known, the local level 1 is
    // held for that time divided by 100, plus 500. For example, 20000 total milliseconds gives 200
    // + 500 = 700.
    if (level == 0) {
      if (sensor.getShutterTimeUp() != null) {
        final int time = (int) Math.round(sensor.getShutterTimeUp().getTotalMilliseconds() / 100.0);
        sensor.setLevel(1, time + 500);

        final IPSSEntry entry = getEntryById(sensor.getSensorId());
        if (entry instanceof IPSSEntrySetters) {
          ((IPSSEntrySetters) entry).setLevel(1);
        }
      }

      level = 1;
    }

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("shutter", String.valueOf(level)));
    // With a null angle only the shutter level is sent.
    if (angle != null) {
      details.add(new BasicNameValuePair("turn", String.valueOf(angle)));
    }
    sendHaExecute(sensor, details);
  }
}
