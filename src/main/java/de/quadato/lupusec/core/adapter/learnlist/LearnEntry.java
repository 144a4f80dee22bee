/*
 * Holds one device reported while learn mode is active: its time, numeric and text type, mac, id
 * and signal string, stored exactly as given. Equality and hashing use only the mac, while the
 * display name is derived from the entry and zone and area are fixed at 0. The two-argument
 * comparison overloads hand off to shared sensor helpers.
 */
package de.quadato.lupusec.core.adapter.learnlist;

import androidx.annotation.NonNull;

import de.quadato.common.types.ISensor;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.SensorEquality;
import de.quadato.lupusec.types.SensorType;

import java.util.Objects;

@SuppressWarnings("unused")
public final class LearnEntry implements ISensor {
  private String time;
  private int type;
  private String type_f;
  private String mac;
  private String id;
  private String rssi;

  public LearnEntry(String time, int type, String type_f, String mac, String id, String rssi) {
    this.time = time;
    this.type = type;
    this.type_f = type_f;
    this.mac = mac;
    this.id = id;
    this.rssi = rssi;
  }

  public String getId() {
    return id;
  }

  public String getMac() {
    return mac;
  }

  /**
   * The name is not stored; it is computed on every call by passing this entry to
   * SensorType.Type.From.
   */
  @NonNull
  @Override
  public String getName() {
    return SensorType.Type.From(this).toString();
  }

  public String getRssi() {
    return rssi;
  }

  /**
   * Returns the same id field as getId.
   */
  @Override
  @NonNull
  public String getSensorId() {
    return id;
  }

  public String getTime() {
    return time;
  }

  @Override
  public int getType() {
    return type;
  }

  public String getType_f() {
    return type_f;
  }

  /**
   * A learn entry has no zone or area assignment, so both report 0.
   */
  @Override
  public int getZone() {
    return 0;
  }

  @Override
  public int getArea() {
    return 0;
  }

  /**
   * Only the mac is compared, so entries with different id, time or rssi but the same mac are
   * equal. LearnListAdapter_2_18N fills a missing mac with "", so all entries lacking one compare
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LearnEntry)) return false;
    LearnEntry that = (LearnEntry) o;
    return Objects.equals(mac, that.mac);
  }

  /**
   * Hashes the mac alone so that it agrees with equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(mac);
  }

  @Override
  public boolean deepEquals(Object other, Object context) {
    return DeepEqualityHelper.alwaysEqual(this, other, context);
  }
  @Override
  public boolean equals(ISensor other, ISensor status) {
    return SensorEquality.equalOrNullSensor(this, other, status);
  }
  @Override
  public boolean equals(Object other, Object status) {
    return SensorEquality.equalsWithComparator(this, other, status);
  }

}
