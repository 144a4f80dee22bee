/*
 * Holds a device's tours and finds a free slot for a new tour, skipping the first indexOffset
 * positions. createEmptyTour returns a fresh disabled DahuaTour for the first disabled slot at or
 * past the offset, or null if there is none. getAvailableList returns a filtered view that keeps
 * non-null tours and drops disabled DahuaTours, and it delegates its speed support and tour
 * creation back to this list.
 */
package de.quadato.dahua.sdk;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.tour.TourList;

public final class DahuaTourList extends TourList<DahuaTour> {
    public final int indexOffset;
    public final boolean tourSpeedSupported;
    public final DeviceType deviceType;

    public DahuaTourList(int initListSize, int initIndexOffset, boolean tourSpeed, DeviceType deviceType) {
        // The fields are set first, then the list is filled with tours indexed 0 to initListSize -
        // 1.
        this(initIndexOffset, tourSpeed, deviceType);
      for (int i = 0; i < initListSize; i++) {
        list.add(new DahuaTour(i, initIndexOffset, deviceType));
      }
    }

    public DahuaTourList(int initIndexOffset, boolean tourSpeed, DeviceType deviceType) {
        indexOffset = initIndexOffset;
        tourSpeedSupported = tourSpeed;
        this.deviceType = deviceType;
    }

    @Override
    public boolean canTourSpeed() {
        return tourSpeedSupported;
    }

    @Override
    public CamView.Tour createEmptyTour() {
        // For example, with offset 1 and tours 0 and 2 disabled, tour 0 is skipped because id < 1
        // and id stops at 2. If no slot matches, found stays false and null is returned.
        boolean found = false;
        int id = 0;
        for (DahuaTour tour : list) {
            if (id >= indexOffset && !tour.isEnabled()) {
                found = true;
                break;
            }
            id++;
        }

        if (found && id >= 0 && id < list.size()) {
            // The result is a new object; the list entry at that position is not replaced or
            // changed.
            final DahuaTour tour = new DahuaTour(id, indexOffset, deviceType);
            tour.setEnabled(false);
            return tour;
        }
        return null;
    }

    @Override
    public TourList<CamView.Tour> getAvailableList() {
      return new GeneralTourEntryList() {
        {
          // Runs in the anonymous class's instance initializer, so the filtering happens once,
          // when the view is created.
          for (CamView.Tour tour : DahuaTourList.this) {
			if  (tour == null) {
              continue;
            }
			if  (tour instanceof DahuaTour && !((DahuaTour) tour).isEnabled()) {
				continue;
			}
            add(tour);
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
          // The view is already filtered, so it returns itself.
          return this;
        }
      };
    }
}
