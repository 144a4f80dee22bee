/*
 * Write side of ISensorData: adds setters for readings that change at runtime, each tagged with
 * the id of the handler making the change. Code holding only an ISensorData reference cannot call
 * them, so the types keep read and write access apart. Some readings accept more than one form,
 * such as a colour given as a Point, as hue and saturation, or as a single Integer.
 */
package de.quadato.lupusec.core;

import android.graphics.Point;

import androidx.annotation.IntRange;

import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.lupusec.types.DoorlockState;

public interface ISensorDataSetter extends ISensorData {
    void setStatus(String status, @IntRange(from = 1) int handlerId);

    void setStatusEx(boolean status, @IntRange(from = 1) int handlerId);

    void setBypass(String status, @IntRange(from = 1) int handlerId);

    void setCurrentAction(String status, @IntRange(from = 1) int handlerId);

    void setLevel(Integer level, @IntRange(from = 1) int handlerId);

    void setCurrentColor(Point value, @IntRange(from = 1) int handlerId);

    void setCurrentColor(Integer hue, Integer saturation, @IntRange(from = 1) int handlerId);

    void setCurrentColor(Integer value, @IntRange(from = 1) int handlerId);

    /**
     * int and Float overloads coexist: a literal such as 5 picks the int version, while a Float or
     * null argument picks the boxed one.
     */
    void setCompensation(int value, @IntRange(from = 1) int handlerId);

    void setCompensation(Float value, @IntRange(from = 1) int handlerId);

    void setTitle(CurrentMusicTitle title, @IntRange(from = 1) int handlerId);

    void setCurrentTrack(Integer status, @IntRange(from = 1) int handlerId);

    void setVolume(Integer status, @IntRange(from = 1) int handlerId);

    void setBypassTamper(boolean status, @IntRange(from = 1) int handlerId);

    /**
     * Sets the flag AggregationType reads to class a switchable device as Trigger instead of
     * Switch.
     */
    void setAlwaysOff(boolean alwaysOff, @IntRange(from = 1) int handlerId);

    public void setScheduleOnOff(Boolean status, @IntRange(from = 1) int handlerId);

    void setOverride(Boolean status, @IntRange(from = 1) int handlerId);

    void setOnOff(Boolean status, @IntRange(from = 1) int handlerId);

    void setSetpoint(Float setpoint, @IntRange(from = 1) int handlerId);

    void setSetpoint(int setpoint, @IntRange(from = 1) int handlerId);

    void setSonosMaster(boolean master, @IntRange(from = 1) int handlerId);

    void setSonosMasterId(String id, @IntRange(from = 1) int handlerId);

    void setAutoTemperature(Boolean status, @IntRange(from = 1) int handlerId);

    void setAutoTemperatureScheduleEnabled(Boolean status, @IntRange(from = 1) int handlerId);

    void setBoost(Boolean status, @IntRange(from = 1) int handlerId);

    void setPlaystate(PlayState status, @IntRange(from = 1) int handlerId);

    void setError(String value, @IntRange(from = 1) int handlerId);

    void setLockState(DoorlockState status, @IntRange(from = 1) int handlerId);
}
