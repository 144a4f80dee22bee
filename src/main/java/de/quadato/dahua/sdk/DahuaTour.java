/*
 * Models one numbered camera tour as an ordered list of tour points, each holding a preset index,
 * a speed and a dwell duration, exposed through CamView.NamedTour. The constructor builds the
 * display name from the index and an offset, and picks the minimum duration and the point limit
 * from the device type. Points are added directly or built from preset, speed and seconds.
 * Iteration runs over a snapshot copy, so changing the tour while iterating does not disturb the
 * iterator.
 */
package de.quadato.dahua.sdk;

import androidx.annotation.NonNull;

import de.quadato.common.Strings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.MiscUtil;
import de.quadato.dahua.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DahuaTour implements CamView.NamedTour {
    public final int index;
    public final List<DahuaTourPoint> points = new ArrayList<>();
    public final int maxTourPoints;
    public final int minDuration;
    public String name = "";
    public boolean enabled;

    public DahuaTour(int index, int indexOffset, DeviceType deviceType) {
        this.index = index;
        // The name is the R.string.tour text followed by index + 1 - indexOffset; for example,
        // index 2 with offset 1 gives the suffix 2.
        name = Strings.Get(R.string.tour) + (index + 1 - indexOffset);

        // LE281 needs at least 15 s per point and allows 32 points; LE203 and every other type get
        // 0 s and 16 points.
        if (deviceType == DeviceType.LE281) {
            minDuration = 15; maxTourPoints = 32;
        }
        else if (deviceType == DeviceType.LE203) {
            minDuration = 0; maxTourPoints = 16;
        }
        else {
            minDuration = 0; maxTourPoints = 16;
        }
    }

    @Override
    public void add(int presetIndex, int speed, int duration) {
        // The constructor argument becomes the preset index, but setPresetPointIndex below
        // overwrites it with presetIndex.
        final DahuaTourPoint tourPoint = new DahuaTourPoint(index);
                // The duration argument is taken as seconds.
                tourPoint.setDuration(TimeSpan.FromSeconds(duration));
                tourPoint.setSpeed(speed);
                tourPoint.setPresetPointIndex(presetIndex);
                add(tourPoint);
    }

    public void add(DahuaTourPoint tourPoint) {
        points.add(tourPoint);
    }

    @Override
    public void clear() {
        points.clear();
    }

    @Override
    public TimeSpan getDefaultDuration() {
        return TimeSpan.FromSeconds(60.0);
    }

    @Override
    public CamView.Speed getDefaultSpeed() {
        return new DahuaSpeed(5);
    }

    @NonNull
    @Override
    public TimeSpan getDurationMax() {
        return TimeSpan.FromSeconds(60.0 * 60);
    }

    @NonNull
    @Override
    public TimeSpan getDurationMin() {
        return TimeSpan.FromSeconds(minDuration);

    }

    /**
     * The index of the tour
     * @return the tour id.
     */
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getMaxTourPoints() {
        return maxTourPoints;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    @Override
    public Iterator<CamView.TourPoint> iterator() {
        // A new list holds the points typed as CamView.TourPoint, and the iterator runs over that
        // copy.
        return new ArrayList<CamView.TourPoint>(points).iterator();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setName(String name) {
        this.name = MiscUtil.GetValueOrDefault(name, "");
    }

    @NonNull
    @Override
    public String toString() {
        return getName();
    }
}
