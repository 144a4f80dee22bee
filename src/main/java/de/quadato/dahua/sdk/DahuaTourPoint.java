/*
 * One stop of a tour: a preset index, a speed that starts at 5 and a duration that starts at zero.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;

import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;

public final class DahuaTourPoint implements CamView.TourPoint {
    public final DahuaSpeed speed = new DahuaSpeed(5);
    public TimeSpan duration = new TimeSpan(0L);
    public int presetPointIndex;

    public DahuaTourPoint(int initPresetPointIndex) {
        setPresetPointIndex(initPresetPointIndex);
    }

    public void setDuration(@NonNull TimeSpan value) {
        // Null is rejected at run time, even though the parameter is annotated @NonNull.
        if (value == null) {
            throw new IllegalArgumentException("value is null.");
        }

        // The stored duration is rebuilt from the value's total milliseconds.
        duration = TimeSpan.FromMilliseconds(value.getTotalMilliseconds());
    }

    public void clear() {
        // Marks the point with preset index -1 and leaves the speed and duration as they are.
        presetPointIndex = -1;
    }

    @NonNull
    @Override
    public TimeSpan getDuration() {
        return duration;
    }

    @Override
    public int getIndex() {
        return presetPointIndex;
    }

    @Override
    public CamView.Speed getSpeed() {
        return speed;
    }

    public void setPresetPointIndex(int presetPointIndex) {
        this.presetPointIndex = presetPointIndex;
    }

    public void setSpeed(int speed) {
        // The speed object is final, so only its value changes.
        this.speed.setValue(speed);
    }
}
