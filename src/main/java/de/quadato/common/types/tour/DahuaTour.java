/*
 * Holds one camera tour: its slot index, display name, enabled flag and ordered preset points,
 * plus device-dependent limits on point count and minimum dwell time. The constructor fixes those
 * limits from the device type. add turns raw preset, speed and seconds into a DahuaTourPoint, and
 * copy rebuilds a tour point by point through that same path.
 */
package de.quadato.common.types.tour;

import androidx.annotation.NonNull;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.MiscUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DahuaTour implements CamView.NamedTour {

    public boolean enabled;
    public final int index;
    public final int maxPoints;
    public final int minDuration;
    public String name = "";
    public final List<DahuaTourPoint> points;

    public DahuaTour(int index, int defaultTourCount, DeviceType deviceType) {
        points = new ArrayList<>();
        this.index = index;
        // The number after the tour label is shifted by the count of default tours. For example,
        // index 4 with defaultTourCount 2 gives 3, and with defaultTourCount 0 the number is index
        // + 1.
        name = Strings.Get(R.string.tour) + ((index + 1) - defaultTourCount);
        // LE281 allows 32 points with at least 15 seconds per point. LE203 and every other type
        // get 16 points and no minimum.
        if (deviceType == DeviceType.LE281) {
            minDuration = 15;
            maxPoints = 32;
        } else if (deviceType == DeviceType.LE203) {
            maxPoints = 16;
            minDuration = 0;
        } else {
            maxPoints = 16;
            minDuration = 0;
        }
    }

    @Override
    public void add(int presetIndex, int speed, int duration) {
        // The constructor receives the tour index, but setPresetPointIndex below overwrites it, so
        // the point ends up holding presetIndex.
        DahuaTourPoint point = new DahuaTourPoint(index);
        point.setDuration(TimeSpan.FromSeconds(duration));
        point.setSpeed(speed);
        point.setPresetPointIndex(presetIndex);
        add(point);
    }

    public DahuaTour copy(int defaultTourCount, DeviceType deviceType) {
        // The name built here is replaced by setName just below, so the copy keeps the source's
        // display name whatever offset is passed.
        DahuaTour tour = new DahuaTour(index, 0, deviceType);
        tour.setName(name);
        tour.setEnabled(enabled);
        for (DahuaTourPoint point : points) {
            // Durations are cast to whole int seconds, so any fractional part is dropped when a
            // tour is copied.
            tour.add(point.getIndex(), point.getSpeed().getValue(), (int) point.getDuration().getTotalSeconds());
        }
        return tour;
    }

    @Override
    public TimeSpan getDefaultDuration() {
        return TimeSpan.FromSeconds(60.0);
    }

    @Override
    public CamView.Speed getDefaultSpeed() {
        return new DahuaSpeed(5);
    }

    @Override
    public @NonNull TimeSpan getDurationMax() {
        return TimeSpan.FromSeconds(3600.0);
    }

    @Override
    public @NonNull TimeSpan getDurationMin() {
        // This is 15 seconds on LE281 and zero on other devices.
        return TimeSpan.FromSeconds(minDuration);
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getMaxTourPoints() {
        return maxPoints;
    }

    @Override
    public @NonNull String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    @Override
    public Iterator<CamView.TourPoint> iterator() {
        // Iterates over a snapshot copy of points, so adding or clearing points during the loop
        // does not disturb the iteration, and iterator removal does not touch the tour.
        return new ArrayList<CamView.TourPoint>(points).iterator();
    }

    public void add(DahuaTourPoint point) {
        points.add(point);
    }

    @Override
    public void clear() {
        points.clear();
    }

    @Override
    public void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public void setName(String value) {
        name = MiscUtil.GetValueOrDefault(value, "");
    }

    @NonNull
    @Override
    public String toString() {
        return getName();
    }
}
