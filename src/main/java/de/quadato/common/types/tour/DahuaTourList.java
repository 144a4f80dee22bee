/*
 * Holds a device's tours, where the first tourCount positions count as default tours. It can hand
 * out a free slot or a view limited to enabled tours. createEmptyTour looks for the first disabled
 * slot past the defaults. getAvailableList builds a filtered list that still delegates slot
 * creation and speed support to this list. copy copies each tour in turn.
 */
package de.quadato.common.types.tour;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;

public final class DahuaTourList extends TourList<DahuaTour> {

    public final DeviceType deviceType;
    public final int tourCount;
    public final boolean tourSpeed;

    @Override
    public CamView.Tour createEmptyTour() {
        // i ends at the position of the first disabled tour at or past tourCount. For example,
        // with tourCount 2 and tours [on, on, on, off], i becomes 3. If no such tour exists, null
        // is returned.
        int i = 0;
        boolean hasTour = false;
        for (DahuaTour tour : list) {
            if (i >= tourCount && !tour.isEnabled()) {
                hasTour = true;
                break;
            }
            i++;
        }
        if (hasTour && i >= 0 && i < list.size()) {
            // The returned tour is new, disabled and empty; it is not placed into list here.
            DahuaTour tour = new DahuaTour(i, tourCount, deviceType);
            tour.setEnabled(false);
            return tour;
        }
        return null;
    }

    public DahuaTourList copy() {
        DahuaTourList tourList = new DahuaTourList(tourCount, tourSpeed, deviceType);
        for (DahuaTour tour : list) {
            tourList.list.add(tour.copy(tourCount, deviceType));
        }
        return tourList;
    }

    @Override
    public boolean canTourSpeed() {
        return tourSpeed;
    }

    @Override
    public TourList<CamView.Tour> getAvailableList() {
        // The instance initializer fills the view once, at creation. Tours enabled or disabled
        // later do not change its membership. Tours that are not DahuaTour always pass the filter.
        return new GeneralTourEntryList() {
            {
                for (CamView.Tour tour : DahuaTourList.this) {
                    if (tour != null && (!(tour instanceof DahuaTour) || ((DahuaTour) tour).isEnabled())) {
                        add(tour);
                    }
                }
            }

            @Override
            public boolean canTourSpeed() {
                return DahuaTourList.this.canTourSpeed();
            }

            @Override
            public CamView.Tour createEmptyTour() {
                return DahuaTourList.this.createEmptyTour();
            }

            @Override
            public TourList<CamView.Tour> getAvailableList() {
                // Returns itself because its contents are already filtered.
                return this;
            }
        };
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DahuaTourList(int defaultTourCount, boolean tourSpeed, DeviceType deviceType) {
        // The field tourCount takes the default-tour count, not the number of tours held.
        this.tourCount = defaultTourCount;
        this.tourSpeed = tourSpeed;
        this.deviceType = deviceType;
    }

    /**
     * For example, (8, 2, …) creates tours at indexes 0..7, and the field tourCount becomes 2.
     */
    public DahuaTourList(int tourCount, int defaultTourCount, boolean tourSpeed, DeviceType deviceType) {
        this(defaultTourCount, tourSpeed, deviceType);
        for (int i = 0; i < tourCount; i++) {
            list.add(new DahuaTour(i, defaultTourCount, deviceType));
        }
    }
}
