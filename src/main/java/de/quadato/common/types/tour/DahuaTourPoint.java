/*
 * One stop of a tour: a preset index, a dwell duration and a speed that starts at 5. setSpeed
 * changes the final speed object in place. clear sets the preset to -1 and leaves duration and
 * speed as they are.
 */
package de.quadato.common.types.tour;

import androidx.annotation.NonNull;

import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;

public final class DahuaTourPoint implements CamView.TourPoint {

    public TimeSpan duration = new TimeSpan(0L);
    public int presetIndex;
    public final DahuaSpeed speed = new DahuaSpeed(5);

    public DahuaTourPoint(int presetIndex) {
        setPresetPointIndex(presetIndex);
    }

    public void setDuration(TimeSpan timeSpan) {
        if (timeSpan == null) {
            // Null durations are rejected with IllegalArgumentException.
            throw new IllegalArgumentException("value is null.");
        }
        // Stores the result of FromMilliseconds on the argument's total milliseconds, not the
        // argument itself.
        duration = TimeSpan.FromMilliseconds(timeSpan.getTotalMilliseconds());
    }

    public void clear() {
        presetIndex = -1;
    }

    @Override
    public @NonNull TimeSpan getDuration() {
        return duration;
    }

    @Override
    public int getIndex() {
        return presetIndex;
    }

    @Override
    public CamView.Speed getSpeed() {
        return speed;
    }

    public void setPresetPointIndex(int value) {
        presetIndex = value;
    }

    public void setSpeed(int value) {
        speed.setValue(value);
    }
}
