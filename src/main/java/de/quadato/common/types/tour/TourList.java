/*
 * Base for tour collections backed by a public ArrayList, where each tour's getIndex is used as
 * its list position. set places a tour by index, and remove only disables it. Iteration and toList
 * go through CollectionsUtil read-only lists instead of handing out list itself.
 */
package de.quadato.common.types.tour;

import androidx.annotation.NonNull;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class TourList<T extends CamView.Tour> implements Iterable<CamView.Tour> {

    public ArrayList<T> list = new ArrayList<>();

    public abstract boolean canTourSpeed();

    public abstract CamView.Tour createEmptyTour();

    @NonNull
    @Override
    public Iterator<CamView.Tour> iterator() {
        List<CamView.Tour> tours = CollectionsUtil.GetReadOnlyList((Collection) CollectionsUtil.OfType(list));
        return tours.iterator();
    }

    public T get(int index) {
        return list.get(index);
    }

    public abstract TourList<CamView.Tour> getAvailableList();

    public void remove(CamView.Tour tour) {
        // The tour stays in list, so size is unchanged and, in DahuaTourList, a disabled slot past
        // the defaults can be reused by createEmptyTour.
        tour.setEnabled(false);
    }

    public void set(@NonNull CamView.Tour tour) {
        // If the index is below size, the old tour there is removed and the new one inserted, so
        // it is replaced. With size 3, index 1 replaces, index 3 appends and index 5 makes add
        // throw IndexOutOfBoundsException.
        if (list.size() > tour.getIndex()) {
            list.remove(tour.getIndex());
        }
        list.add(tour.getIndex(), (T) tour);
    }

    public int size() {
        return list.size();
    }

    @NonNull
    public CamView.Tour[] toArray() {
        return list.toArray(new CamView.Tour[0]);
    }

    @NonNull
    public List<T> toList() {
        return CollectionsUtil.GetReadOnlyList(list);
    }

    /**
     * Adds a public add so tours of any kind can be appended.
     */
    public static abstract class GeneralTourEntryList extends TourList<CamView.Tour> {

        public void add(CamView.Tour tour) {
            list.add(tour);
        }
    }
}
