/*
 * Sends smart-light color commands to the box's home automation endpoint, choosing between
 * hue/saturation, CIE xy and color temperature. The two public color overloads turn their input
 * into either a hue/saturation pair or an xy point, based on the sensor's capabilities, and pass
 * it to the five-argument sendColor. That method builds a comma-separated hue string and posts it
 * through sendHaExecute using placeholder substitution. Before posting, it sets optimistic values
 * on the sensor with a hold time and mirrors them into the cached entry from getEntryById. Both
 * update overloads only report unchanged data.
 */
package de.quadato.lupusec.core.adapter.pss;

import android.graphics.Point;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.LightCapability;
import de.quadato.lupusec.types.SmartlightCapabilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * PSS interface for Lupus XT2/3
 *
 * @firmware 0.0.3.3A
 */
@Keep
@MinimumXT2Firmware("0.0.3.3A")
@MinimumXT3Firmware("0.1.3.3A")
@SuppressWarnings("unused")
public class PSSAdapter_3_3A extends PSSAdapter_3_2G implements IPSSAdapter_3_3A {

  /**
   * Placeholder that is replaced by the hue values after the post string was built
   */
  private static final String PLACEHOLDER = "PLACEHOLDER";

  /**
   * Set the sensors color from an internal value class
   * <p>
   * Gives priority to HSV
   *
   * @param sensor Sensor to use
   * @param color  Sensors value
   */
  @Override
  public void sendColor(ISensorDataSetter sensor, HueColor color) {
    // Nothing is sent for a null sensor, or for a color that is empty or is not a color.
    if (sensor == null) {
      return;
    } else if (color == null || color.isEmpty() || !color.isColor()) {
      return;
    }

    // HSV-capable lights take precedence over CIE xy; a light with neither capability gets no
    // command at all.
    if (sensor.getSmartlightCapabilities().has(LightCapability.Default, LightCapability.EnhancedHSV)) {
      final Integer hue = color.getHue();
      final Integer sat = color.getSaturation();
      // A color missing either component is dropped rather than sent half-filled.
      if (hue == null || sat == null) {
        return;
      }
      sendColor(sensor, null, hue, sat, null);
    } else if (sensor.getSmartlightCapabilities().has(LightCapability.CieXY)) {
      final Integer posX = color.getX();
      final Integer posY = color.getY();
      if (posX == null || posY == null) {
        return;
      }

      sendColor(sensor, new Point(posX, posY), null, null, null);
    }
  }

  /**
   * Send home automation command
   * <p>
   * https://box/action/haExecutePost?exec=...
   *
   * @param area        Area
   * @param zone        Zone
   * @param details     Details to send
   * @param placeholder Placeholder to replace
   * @param value       Value to set
   */
  @SuppressWarnings("SameParameterValue")
  public void sendHaExecute(int area, int zone, Collection<BasicNameValuePair> details, @Nullable String placeholder, @Nullable String value) {
    // Area and zone come first, followed by the caller's details, so the post string begins with a
    // and z.
    final List<BasicNameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("a", String.valueOf(area)));
    params.add(new BasicNameValuePair("z", String.valueOf(zone)));
    params.addAll(details);
    final String postDetails = buildPostString(params);

    // The substitution path runs only when both strings are non-blank and the placeholder occurs
    // in the built string; otherwise the plain overload sends the details unchanged, placeholder
    // included.
    if (!StringUtil.IsNullOrWhitespace(placeholder) && !StringUtil.IsNullOrWhitespace(value) &&
      postDetails.contains(placeholder)) {
      try {
        // The placeholder must survive URL encoding unchanged, or the later Replace on the built
        // string could miss it; the IllegalArgumentException propagates to the caller.
        if (!StringUtil.Equals(URLEncoder.encode(placeholder, "UTF-8"), placeholder)) {
          throw new IllegalArgumentException("Invalid placeholder");
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      try {
        // The value is put into the already built string, so buildPostString never processes it;
        // the whole result is then URL-encoded once and sent as the single exec parameter, e.g.
        // hue=PLACEHOLDER becoming hue=-1,-1,-1,120,340 inside exec.
        final String data = "exec=" + URLEncoder.encode(StringUtil.Replace(buildPostString(params), placeholder, value), "UTF-8");
        sendDataSilently("/action/haExecutePost", data);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    } else {
      sendHaExecute(area, zone, details);
    }
  }

  /**
   * Both update overloads fetch nothing and only notify the dispatcher that data is unchanged.
   */
  @Override
  public void update() {
    dispatcher.dispatchDataUnchanged();
  }

  @Override
  public void update(String refSensor) {
    // The refSensor argument is ignored; behaves exactly like update().
    dispatcher.dispatchDataUnchanged();
  }

  /**
   * Set the sensors color from an android color
   * <p>
   * Gives priority to HSV
   *
   * @param sensor Sensor to use
   * @param color  Sensors value
   */
  @Override
  public void sendColor(ISensorDataSetter sensor, @ColorInt int color) {
    if (sensor == null) {
      return;
    }

    // Same capability order as the HueColor overload: HSV first, then CIE xy, otherwise nothing is
    // sent.
    final SmartlightCapabilities caps = sensor.getSmartlightCapabilities();
    if (caps.has(LightCapability.Default, LightCapability.EnhancedHSV)) {
      // Converts the Android color int; if the conversion leaves hue or saturation null, the call
      // aborts.
      final HueColor hue = HueColor.CreateColorHSV(color);
      final Integer hueValue = hue.getHue();
      final Integer satValue = hue.getSaturation();
      if (hueValue == null || satValue == null) {
        return;
      }
      sendColor(sensor, null, hueValue, satValue, null);
    } else if (caps.has(LightCapability.CieXY)) {
      // Converted to CIE xy only for lights lacking HSV support.
      final HueColor xy = HueColor.CreateColorXY(color);
      final Integer posX = xy.getX();
      final Integer posY = xy.getY();
      if (posX == null || posY == null) {
        return;
      }

      sendColor(sensor, new Point(posX, posY), null, null, null);
    }
  }

  /**
   * Set the current color
   *
   * @param sensor    Sensor to set the color of
   * @param xy        XY position
   * @param hue       Hue value
   * @param sat       Saturation value
   * @param colorTemp Ct value
   */
  public void sendColor(ISensorDataSetter sensor, Point xy, Integer hue, Integer sat, Integer colorTemp) {
    if (sensor == null) {
      return;
    }

    // -1 stands for an unknown level; only 0 and 1 select the switch-on branch below.
    final int lvl = MiscUtil.GetValueOrDefault(sensor.getLevel(), -1);
    final boolean isDimmingXY = (xy != null);
    final boolean isDimmingHS = (hue != null && sat != null);
    final boolean isDimmingCt = (colorTemp != null);

    int hValue = -1;
    int xValue, sValue, tValue, yValue;
    // Only one color model is sent: xy beats hue/saturation, which beats color temperature; unused
    // slots stay -1, and with no model given nothing happens.
    if (isDimmingXY) { //Priority #1
      xValue = xy.x;
      yValue = xy.y;
      sValue = tValue = -1;
    } else if (isDimmingHS) { //Priority #2
      hValue = hue;
      sValue = sat;
      tValue = xValue = yValue = -1;
    } else if (isDimmingCt) { //Priority #3
      xValue = yValue = sValue = -1;
      tValue = colorTemp;
    } else {
      return;
    }

    // Order is hue, saturation, temperature, x, y; e.g. hue 120 and saturation 200 give
    // "120,200,-1,-1,-1". Locale.ROOT keeps the digits ASCII on any device locale.
    final String hueInfo = String.format(Locale.ROOT, "%d,%d,%d,%d,%d", hValue, sValue, tValue, xValue, yValue);

    //Send hueInfo
    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("dimmer", "on"));
    // PLACEHOLDER is replaced by hueInfo inside sendHaExecute, after the post string is built, so
    // the commas are not run through buildPostString.
    details.add(new BasicNameValuePair("hue", PLACEHOLDER));
    details.add(new BasicNameValuePair("pd", ""));

    // Light already on (any level but 0 or 1, unknown -1 included): only the color is sent, and
    // optimistic sensor values are held for 7250 ms.
    if (lvl != 0 && lvl != 1) {
      if (isDimmingXY) {
        sensor.setCurrentColor(new Point(xValue, yValue), 7250);
      } else if (isDimmingHS) {
        sensor.setCurrentColor(Integer.valueOf(hValue), Integer.valueOf(sValue), 7250);
      } else {
        sensor.setCurrentColor(Integer.valueOf(tValue), 7250);
      }

      sensor.setOnOff(Boolean.TRUE, 7250);
      sensor.setStatusEx(true, 7250);
      sendHaExecute(sensor.getArea(), sensor.getZone(), details, PLACEHOLDER, hueInfo);

      // The cached entry is updated as well, so a read before the next poll shows the new state;
      // entries not implementing the setter interfaces are left alone.
      final IPSSEntry entry = getEntryById(sensor.getSensorId());
      if (entry instanceof IPSSEntrySetters) {
        ((IPSSEntrySetters) entry).setStatusEx(true);
      }
      if (isDimmingXY && entry instanceof IPSSEntrySetters_3_1Q) {
        ((IPSSEntrySetters_3_1Q) entry).setHueXY(new Point(xy));
      }
    } else {
      // Light off or at level 1: level is forced to 100 along with the color, and values are held
      // for 10875 ms (7250 + 3625) to cover both commands.
      sensor.setLevel(100, 7250 + 3625);
      sensor.setOnOff(Boolean.TRUE, 7250 + 3625);
      sensor.setStatusEx(true, 7250 + 3625);

      if (isDimmingXY) {
        sensor.setCurrentColor(new Point(xValue, yValue), 7250 + 3625);
      } else if (isDimmingHS) {
        sensor.setCurrentColor(Integer.valueOf(hValue), Integer.valueOf(sValue), 7250 + 3625);
      } else {
        sensor.setCurrentColor(Integer.valueOf(tValue), 7250 + 3625);
      }

      // Color is posted first, then the dimmer level of 100 in a separate command.
      sendHaExecute(sensor.getArea(), sensor.getZone(), details, PLACEHOLDER, hueInfo);
      //Set the dimmer level after the color
      sendHaExecute(sensor, CollectionsUtil.GetList(new BasicNameValuePair("dimmer", "100")));

      final IPSSEntry entry = getEntryById(sensor.getSensorId());
      if (entry instanceof IPSSEntrySetters) {
        final IPSSEntrySetters entrySetters = (IPSSEntrySetters) entry;
        entrySetters.setLevel(100);
        entrySetters.setStatusEx(true);
      }

      if (isDimmingXY && entry instanceof IPSSEntrySetters_3_1Q) {
        ((IPSSEntrySetters_3_1Q) entry).setHueXY(new Point(xy));
      }
    }
  }

  /**
   * Set the current color
   *
   * @param sensor Sensor to set the color of
   * @param xy     XY position
   */
  @Override
  public void sendColorXY(ISensorDataSetter sensor, Point xy) {
    // Equivalent to sendColor with only an xy point, so it gets xy priority and the same on/off
    // handling.
    sendColor(sensor, xy, null, null, null);
  }

}
