/*
 * Holds one sensor's state as read from a PSS result: adapters' fillEntry methods call the plain
 * setters, and after sending commands they update cached entries through the setter interfaces.
 * The constructor sets defaults where -1 marks absent level, hue capabilities and hue mode, and
 * strings start empty instead of null. Most getters return fields directly; lock state and hue
 * mode are converted to enums on each read, and color temperature is converted when set.
 */
package de.quadato.lupusec.core.adapter.pss;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.Sensor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.types.DoorlockState;
import de.quadato.lupusec.types.HueMode;

/**
 * PSS sensor entry
 */
public class PSSEntry extends Sensor implements IPSSEntry,
  IPSSEntrySetters,
  IPSSEntry_3_1Q,
  IPSSEntrySetters_3_1Q,
  IPSSEntry_3_2G,
  IPSSEntry_3_3A {

  //--- PSSEntry ----------------------------------------------------------
  private final long time;
  //--- IPSSEntry --------------------------------------------------------
  private int area;
  private int zone;
  private int type;
  private String type_f;
  private String name;
  private String id;
  private boolean su;
  private String status;
  /**
   * -1 until a level is set; adapters read it as "unknown" and skip level-dependent commands.
   */
  private int level;
  private boolean always_off;
  /**
   * Starts at 0; only a value of -1 makes getLockState return null.
   */
  private int lockState;
  private int hueCaps;
  private int hueMode;
  private boolean useRaffstores;
  private Point hueXY;
  /**
   * Color temperature, hue and saturation are not set in the constructor and so start at 0.
   */
  private int cTemp;
  private int hue;
  private int saturation;
  private boolean statusEx;

  public PSSEntry(long time) {
    this.time = time;
    this.area = 0;
    this.zone = 0;
    this.type = 0;
    this.type_f = "";
    this.name = "";
    this.id = "";
    this.su = false;
    this.status = "";
    this.level = -1;
    this.always_off = false;
    this.lockState = 0;
    this.hueCaps = -1;
    this.hueMode = -1;
    this.useRaffstores = false;
    this.hueXY = null;
  }

  @Nullable
  @Override
  public DoorlockState getLockState() {
    // -1 maps to null; every other value, including the default 0, goes through FromInteger.
    if (lockState == -1) {
      return null;
    }

    return DoorlockState.FromInteger(lockState);
  }

  /**
   * Set the color temperature which is represented
   * by the passed integer value, rounded to 100.
   *
   * @param degree The color temperature value, -1 for none.
   */
  @Override
  public void setColorTemp(int degree) {
    if (degree == -1) {
      cTemp = -1;
    } else {
      // Linear map with slope -4300/331 and offset 2200; e.g. degree 400 gives 100 * 4300 / 331 +
      // 2200 ≈ 3499.1.
      final float temp = (500.0f - degree) * (6500.0f - 2200.0f) / (831.0f - 500.0f) + 2200.0f;

      // Rounds to the nearest hundred, so 3499.1 becomes 35 * 100 = 3500.
      cTemp = Math.round(temp / 100.0f) * 100;
    }
  }

  @Override
  public int getArea() {
    return area;
  }

  @Override
  public int getColorTemp() {
    return cTemp;
  }

  @Override
  public int getHue() {
    return hue;
  }

  @Override
  public int getHueCaps() {
    return hueCaps;
  }

  @NonNull
  @Override
  public HueMode getHueMode() {
    // The stored int, -1 when the result had no mode, is converted anew on every call.
    return HueMode.FromInteger(hueMode);
  }

  @Nullable
  @Override
  public Point getHueXY() {
    return hueXY;
  }

  @NonNull
  @Override
  public Integer getLevel() {
    // The int is boxed, so the result is never null even when the level is -1.
    return level;
  }

  @NonNull
  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getSaturation() {
    return saturation;
  }

  @NonNull
  @Override
  public String getSensorId() {
    return id;
  }

  @Override
  public boolean getShutterTurnEnabled() {
    return useRaffstores;
  }

  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public long getTime() {
    return time;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public int getZone() {
    return zone;
  }

  @Override
  public boolean isAlwaysOff() {
    return always_off;
  }

  @Override
  public boolean isStatusEx() {
    return statusEx;
  }

  public void setAlwaysOff(boolean always_off) {
    this.always_off = always_off;
  }

  public void setArea(int area) {
    this.area = area;
  }

  @Override
  public void setDoorlockState(int lockState) {
    this.lockState = lockState;
  }

  @Override
  public void setHue(int hueValue) {
    hue = hueValue;
  }

  public void setHueCaps(int hueCaps) {
    this.hueCaps = hueCaps;
  }

  public void setHueMode(int hueMode) {
    this.hueMode = hueMode;
  }

  @Override
  public void setHueXY(Point pos) {
    this.hueXY = pos;
  }

  public void setId(@NonNull String id) {
    this.id = id;
  }

  @Override
  public void setLevel(int level) {
    this.level = level;
  }

  public void setName(String name) {
    // A null name becomes "", keeping getName non-null as annotated.
    this.name = MiscUtil.GetValueOrDefault(name, "");
  }

  @Override
  public void setSaturation(int saturationValue) {
    saturation = saturationValue;
  }

  public void setStatus(String status) {
    // A null status is stored as "", so getStatus never returns null.
    this.status = MiscUtil.GetValueOrDefault(status, "");
  }

  @Override
  public void setStatusEx(boolean value) {
    statusEx = value;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setUseRaffstores(boolean use) {
    useRaffstores = use;
  }

  public void setZone(int zone) {
    this.zone = zone;
  }

  @NonNull
  @Override
  public String toString() {
    // Falls back to the inherited text when no name has been set.
    return StringUtil.IsNullOrEmpty(name) ? super.toString() : name;
  }
}
