/*
 * Contract for an adapter that lists sensor entries and drives arming, image requests and sorting,
 * plus shared comparators for ordering sensors. SmartComparator groups sensors by the capability
 * property they own and orders them by group value plus type, falling back to names; the other
 * comparators delegate to SensorComparators.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.NonNull;

import de.quadato.common.collections.Comparators;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.core.adapter.sensor.SensorTypeGroup;
import de.quadato.common.types.ISensor;
import de.quadato.common.types.SensorSortMode;
import de.quadato.lupusec.SensorComparators;
import de.quadato.lupusec.types.ISensorListProvider;
import de.quadato.lupusec.types.SensorType;

import java.util.Comparator;
import java.util.List;

public interface ISensorAdapter extends IAdapter, ISensorListProvider<ISensorEntry> {

    Comparator<ISensor> SmartComparator = new Comparator<ISensor>() {
        @Override
        public int compare(ISensor a1, ISensor b1) {
            SensorTypeGroup a = getSensorGroup(a1);
            SensorTypeGroup b = getSensorGroup(b1);
            int valueA = a.getValue() + a1.getType();
            int valueB = b.getValue() + b1.getType();
            // Sorting is descending on the sum, so a sensor scoring 12 comes before one scoring 7.
            // Ties fall to the negated name comparison, so names run in the reverse of
            // NameComparator's order.
            int result = -Comparators.IntegerComparator.compare(valueA, valueB);
            if (result == 0) {
                result = -ISensorAdapter.NameComparator.compare(a1, b1);
            }
            return result;
        }

        @NonNull
        public final SensorTypeGroup getSensorGroup(ISensor sensor) {
            // The checks run in a fixed order and the first hit wins, so a sensor owning both
            // DimmableProperty and SwitchableProperty lands in Dimmers; one owning none stays in
            // Sensors.
            SensorTypeGroup group = SensorTypeGroup.Sensors;
            if (SensorType.DoorlockProperty.isOwnedBy(sensor)) {
                group = SensorTypeGroup.Doorlocks;
            } else if (SensorType.ShutterProperty.isOwnedBy(sensor)) {
                group = SensorTypeGroup.Shutters;
            } else if (SensorType.DimmableProperty.isOwnedBy(sensor)) {
                group = SensorTypeGroup.Dimmers;
            } else if (SensorType.SwitchableProperty.isOwnedBy(sensor)) {
                group = SensorTypeGroup.Switches;
            }
            return group;
        }
    };

    Comparator<ISensor> ZoneComparator = SensorComparators::compareByAreaAndZone;

    Comparator<ISensor> NameComparator = SensorComparators::compareByName;

    Comparator<ISensor> TypeComparator = SensorComparators::compareByType;

    int getArea1SensorCount();

    int getArea2SensorCount();

    boolean getArmedState(int area);

    Comparator<ISensor> getComparator();

    <T extends ISensorEntry> T getEntryById(String sensorId);

    List<? extends ISensorEntry> getList();

    int getSensorCount();

    @NonNull
    SensorSortMode getSortMode();

    void sendImageRequest(int position);

    void sendImageRequest(String sensorId);

    void setArmState(boolean doAction, boolean fromMainPage);

    void setComparator(Comparator<ISensor> comparator);

    void setSortMode(SensorSortMode sortMode);
}
