/*
 * PeriodCollection capped at MAXPERIODS (6) merged runs. add and remove test the change on a copy
 * and apply it only if the result stays within the cap.
 */
package de.quadato.dahua.types;

public class SimplePeriodCollection extends PeriodCollection {

    public final int MAXPERIODS = 6;

    @Override public synchronized boolean add(Period paramPeriod) {
        // clone() returns a plain PeriodCollection, so the trial add runs without the cap.
        PeriodCollection copy = ((PeriodCollection) super.clone());
        if (copy.add(paramPeriod) && copy.length() <= MAXPERIODS) {
            super.add(paramPeriod);
            return true;
        } else {
            return false;
        }
    }

    @Override public synchronized boolean remove(Period paramPeriod) {
        PeriodCollection copy = (PeriodCollection) super.clone();
        if (copy.remove(paramPeriod) && copy.length() <= MAXPERIODS) {
            super.remove(paramPeriod);
            return true;
        } else {
            return false;
        }
    }
}
