/*
 * A sensor that carries one membership flag for each of the eight groups, in addition to its area,
 * zone and name.
 */
package de.quadato.lupusec.core.adapter.pssgroup;

import androidx.annotation.NonNull;

import de.quadato.common.types.ISensor;

public interface IPSSGroupEntry extends ISensor
{
  @Override
  int getArea();

  @Override
  @NonNull
  String getName();

  @Override
  int getZone();

  /**
   * Flags 1 to 8 map to group indexes 0 to 7; PSSGroupAdapter_2_18N posts them as g<n>_1 to
   * g<n>_8.
   */
  boolean isGroup1();

  boolean isGroup2();

  boolean isGroup3();

  boolean isGroup4();

  boolean isGroup5();

  boolean isGroup6();

  boolean isGroup7();

  boolean isGroup8();

  void setGroup1(boolean value);

  void setGroup2(boolean value);

  void setGroup3(boolean value);

  void setGroup4(boolean value);

  void setGroup5(boolean value);

  void setGroup6(boolean value);

  void setGroup7(boolean value);

  void setGroup8(boolean value);
}
