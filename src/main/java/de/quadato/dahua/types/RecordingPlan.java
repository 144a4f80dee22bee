/*
 * Keeps a recording plan as four minute-based PeriodCollections, one per recording mode, and caps
 * the combined view at MAX_PERIODS entries. getPeriods() merges ranges that are identical across
 * collections into RecordingPeriods with OR-ed mode bits. length() counts those merged entries, so
 * the cap applies to merged slots rather than raw ranges. add and remove change one collection,
 * check length(), and restore snapshots when the cap is passed; add also keeps motion-alert ranges
 * apart from plain motion and alert ranges.
 */
package de.quadato.dahua.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordingPlan {
    public static final int NORMALMODE = 0x01;

    public static final int MOTIONMODE = 0x02;

    public static final int ALERTMODE = 0x04;

    public static final int MOTIONALERTMODE = 0x08;

    public static final int MAX_PERIODS = 6;

    /**
     * Index 0 holds normal, 1 motion, 2 alert and 3 motion-alert ranges, the order
     * FromRecordingPeriodArray uses for the four mode bits.
     */
    public PeriodCollection[] collections = new PeriodCollection[4];

    public static RecordingPlan FromRecordingPeriodArray(RecordingPeriod[] periods) {
        RecordingPlan plan = new RecordingPlan();
        // Bits are handled in index order 0..3, so a period with MOTIONMODE | MOTIONALERTMODE is
        // first added to motion and then removed from it by the motion-alert add. The result of
        // add is not checked, so a period the cap refuses is left out.
        for (RecordingPeriod period : periods) {
            if ((period.getMode() & NORMALMODE) != 0) {
                plan.add(period, 0);
            }
            if ((period.getMode() & MOTIONMODE) != 0) {
                plan.add(period, 1);
            }
            if ((period.getMode() & ALERTMODE) != 0) {
                plan.add(period, 2);
            }
            if ((period.getMode() & MOTIONALERTMODE) != 0) {
                plan.add(period, 3);
            }
        }
        return plan;
    }

    public RecordingPlan() {
        for (int i = 0; i < collections.length; i++) {
            collections[i] = new PeriodCollection();
        }
    }

    public boolean add(Period period, int collectionIndex) {
        if (collectionIndex < 0 || collectionIndex > collections.length - 1) {
            return false;
        }
        Period[] snapshot;
        boolean success;
        boolean hasRemoved;
        // Snapshots are taken before the change because the collections keep only bits. Restoring
        // clears a collection and re-adds the saved runs, which rebuilds the same bits.
        switch (collectionIndex) {
            case 1:
            case 2:
                // Motion or alert takes its range out of motion-alert, so index 3 is snapshotted
                // too in case that removal has to be undone.
                snapshot = getPeriods(3);
                Period[] snapshot2 = getPeriods(collectionIndex);
                if (collections[collectionIndex].add(period)) {
                    // remove reports true whenever fillRange accepts the clamped range, whether or
                    // not any minute was covered, so the restore below does not depend on an
                    // overlap.
                    hasRemoved = collections[3].remove(period);
                    // With six merged entries, adding a motion range that touches no existing
                    // range in any collection makes a seventh entry, so the change is rolled back
                    // and false is returned.
                    if (length() > MAX_PERIODS) {
                        collections[collectionIndex].clear();
                        for (Period p : snapshot2) {
                            collections[collectionIndex].add(p);
                        }
                        if (hasRemoved) {
                            collections[3].clear();
                            for (Period p : snapshot) {
                                collections[3].add(p);
                            }
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                break;
            case 3:
                Period[] snapshot1 = getPeriods(1);
                snapshot2 = getPeriods(2);
                snapshot = getPeriods(collectionIndex);
                if (collections[collectionIndex].add(period)) {
                    // Motion-alert takes its range out of both motion and alert, each with its own
                    // snapshot and rollback.
                    success = collections[1].remove(period);
                    hasRemoved = collections[2].remove(period);
                    if (length() > MAX_PERIODS) {
                        collections[collectionIndex].clear();
                        for (Period p : snapshot) {
                            collections[collectionIndex].add(p);
                        }
                        if (success) {
                            collections[1].clear();
                            for (Period p : snapshot1) {
                                collections[1].add(p);
                            }
                        }
                        if (hasRemoved) {
                            collections[2].clear();
                            for (Period p : snapshot2) {
                                collections[2].add(p);
                            }
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                break;
            default:
                snapshot = getPeriods(collectionIndex);
                if (collections[collectionIndex].add(period)) {
                    if (length() > MAX_PERIODS) {
                        collections[collectionIndex].clear();
                        for (Period p : snapshot) {
                            collections[collectionIndex].add(p);
                        }
                        return false;
                    } else {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    public Period[] getPeriods(int collectionIndex) {
        if (collectionIndex < 0 || collectionIndex > collections.length - 1) {
            return null;
        }
        return collections[collectionIndex].toArray();
    }

    public boolean remove(Period period, int collectionIndex) {
        if (collectionIndex < 0 || collectionIndex > collections.length - 1) {
            return false;
        }
        // With fewer than five merged entries the removal is applied unchecked. Otherwise a
        // snapshot allows undoing it when the count grows past MAX_PERIODS, which a split can
        // cause: removing 100..200 from 0..600 leaves 0..99 and 201..600.
        if (length() < MAX_PERIODS - 1) {
            return collections[collectionIndex].remove(period);
        }
        Period[] snapshot = getPeriods(collectionIndex);
        if (collections[collectionIndex].remove(period)) {
            if (length() > MAX_PERIODS) {
                collections[collectionIndex].clear();
                for (Period p : snapshot) {
                    collections[collectionIndex].add(p);
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public RecordingPeriod[] getPeriods() {
        ArrayList<RecordingPeriod> combinedList = new ArrayList<>();
        // Each list holds one collection's merged runs. Entries match only when start and end are
        // equal under Period.equals, so 0..479 in normal and 0..480 in motion stay separate
        // entries.
        List<Period> normalList = new ArrayList<>(Arrays.asList(getPeriods(0)));
        List<Period> motionList = new ArrayList<>(Arrays.asList(getPeriods(1)));
        List<Period> alertList = new ArrayList<>(Arrays.asList(getPeriods(2)));
        List<Period> motionAlertList = new ArrayList<>(Arrays.asList(getPeriods(3)));

        Period[] copy = normalList.toArray(new Period[] {});
        // Loops over an array copy because matched periods are removed from the lists inside the
        // loop. A normal range is paired first with motion-alert, then with alert and motion
        // together, then with motion alone, then with alert alone.
        for (int i = 0; i < copy.length; i++) {
            Period period = copy[i];
            if (motionAlertList.contains(period)) {
                combinedList.add(new RecordingPeriod(RecordingPlan.MOTIONALERTMODE | RecordingPlan.NORMALMODE, period));
                normalList.remove(period);
                motionAlertList.remove(period);
            } else if (alertList.contains(period) && motionList.contains(period)) {
                combinedList.add(new RecordingPeriod(RecordingPlan.ALERTMODE | RecordingPlan.MOTIONMODE | RecordingPlan.NORMALMODE, period));
                normalList.remove(period);
                motionList.remove(period);
                alertList.remove(period);
            } else if (motionList.contains(period)) {
                combinedList.add(new RecordingPeriod(RecordingPlan.MOTIONMODE | RecordingPlan.NORMALMODE, period));
                normalList.remove(period);
                motionList.remove(period);
            } else if (alertList.contains(period)) {
                combinedList.add(new RecordingPeriod(RecordingPlan.ALERTMODE | RecordingPlan.NORMALMODE, period));
                normalList.remove(period);
                alertList.remove(period);
            }
        }
        for (Period period : normalList) {
            combinedList.add(new RecordingPeriod(RecordingPlan.NORMALMODE, period));
        }
        for (Period period : motionAlertList) {
            combinedList.add(new RecordingPeriod(RecordingPlan.MOTIONALERTMODE, period));
        }
        // Motion and alert ranges left unpaired with normal can still pair with each other.
        copy = motionList.toArray(new Period[] {});
        for (int i = 0; i < copy.length; i++) {
            Period period = copy[i];
            if (alertList.contains(period)) {
                combinedList.add(new RecordingPeriod(RecordingPlan.ALERTMODE | RecordingPlan.MOTIONMODE, period));
                motionList.remove(period);
                alertList.remove(period);
            }
        }
        for (Period period : motionList) {
            combinedList.add(new RecordingPeriod(RecordingPlan.MOTIONMODE, period));
        }
        for (Period period : alertList) {
            combinedList.add(new RecordingPeriod(RecordingPlan.ALERTMODE, period));
        }
        return combinedList.toArray(new RecordingPeriod[] {});
    }

    public void clear(int collectionIndex) {
        if (collectionIndex < 0 || collectionIndex > collections.length - 1) {
            return;
        }
        collections[collectionIndex].clear();
    }

    public boolean contains(int offset, int collectionIndex) {
        if (collectionIndex < 0 || collectionIndex > collections.length - 1) {
            return false;
        }
        return collections[collectionIndex].contains(offset);
    }

    /**
     * Rebuilds the whole merged array on each call. With normal 0..479, motion 0..479 and alert
     * 480..1439 it returns 2: NORMAL|MOTION and ALERT.
     */
    public int length() {
        return getPeriods().length;
    }
}
