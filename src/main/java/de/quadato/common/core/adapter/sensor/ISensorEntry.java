/*
 * Read-only view of a sensor's state: condition, motion, signal, bypass, tamper, battery, alarm
 * status, version and response modes. Several values come both as raw strings and as derived
 * booleans.
 */
package de.quadato.common.core.adapter.sensor;

import androidx.annotation.NonNull;

import de.quadato.common.types.ISensor;
import de.quadato.common.types.TimeOwner;

public interface ISensorEntry extends ISensor, TimeOwner {
    String getCond();

    /**
     * Redeclared from ISensor so the sensor entry contract lists area, zone and name together. The
     * name is additionally marked non-null.
     */
    @Override
    int getArea();

    boolean getMotion();

    @Override
    int getZone();

    @Override
    @NonNull
    String getName();

    String getRssi();

    String getBypass();

    boolean isBypassed();

    boolean getBypassTamper();

    String getStatus();

    String getTamper();

    boolean isTamperOk();

    String getBattery();

    boolean isBatteryOk();

    boolean isDoorbell();

    boolean isStatusEx();

    String getAlarmStatus();

    String getVersion();

    boolean isConditionOk();

    int[] getResponseModes();
}
