/*
 * Provides sort orders for sensors: by display name, by area and zone, and by type. Blank names
 * fall back to the localized type name. Type ordering differs depending on whether the language
 * file has been loaded yet.
 */
package de.quadato.lupusec;

import de.quadato.common.collections.Comparators;
import de.quadato.common.types.ISensor;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.sensor.ISensorAdapter;
import de.quadato.lupusec.types.SensorType;

import java.util.Comparator;

public final class SensorComparators {

    static {
        // Touches ISensorAdapter so that it is initialized along with this class.
        Comparator<ISensor> smartComparator = ISensorAdapter.SmartComparator;
    }

    public static int compareByName(final ISensor sensorA, final ISensor sensorB) {
        String nameA;
        String nameB;
        // A name that is null, empty or whitespace-only is replaced by the localized label of the
        // sensor's type, so unnamed sensors sort among named ones by that label.
        if (StringUtil.IsNullOrWhitespace(sensorA.getName())) {
            String typeName = SensorType.Type.From(sensorA).toString();
            nameA = LanguageAdapter.Parse(typeName);
        } else {
            nameA = sensorA.getName();
        }
        if (StringUtil.IsNullOrWhitespace(sensorB.getName())) {
            String typeName = SensorType.Type.From(sensorB).toString();
            nameB = LanguageAdapter.Parse(typeName);
        } else {
            nameB = sensorB.getName();
        }
        return Comparators.StringComparator.compare(nameA, nameB);
    }

    public static int compareByAreaAndZone(final ISensor sensorA, final ISensor sensorB) {
        // Packs area and zone into one key, area*1000+zone. For example, area 2 zone 15 gives 2015
        // and sorts before area 3 zone 1 at 3001. The order stays area-first only while zones are
        // below 1000.
        return Integer.compare(sensorA.getArea() * 1000 + sensorA.getZone(), sensorB.getArea() * 1000 + sensorB.getZone());
    }

    public static int compareByType(final ISensor sensorA, final ISensor sensorB) {
        if (!LanguageAdapter.FileLoaded) {
            // Before the language file loads, higher type numbers sort first: types 7 and 3 give
            // diff 4, which returns -1. Equal types fall back to the name comparator with its
            // result negated.
            int diff = sensorA.getType() - sensorB.getType();
            if (diff != 0) {
                return diff > 0 ? -1 : 1;
            }
            return -ISensorAdapter.NameComparator.compare(sensorA, sensorB);
        }

        int typeA = sensorA.getType();
        int typeB = sensorB.getType();

        // Type 33 is sorted like type 4.
        if (typeA == 33) typeA = 4;
        if (typeB == 33) typeB = 4;

        // Once the language file is loaded, types compare by their enum display strings, not by
        // number, so numeric order no longer applies.
        SensorType.Type sensorTypeA = SensorType.Type.FromInteger(typeA);
        SensorType.Type sensorTypeB = SensorType.Type.FromInteger(typeB);
        return Comparators.StringComparator.compare(sensorTypeA.toString(), sensorTypeB.toString());
    }
}
