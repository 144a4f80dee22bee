/*
 * Holds one sensor's record in the PSS group data: id, area, zone, type, name and membership in
 * eight groups. PSSGroupAdapter_3_3A creates, updates and looks up these entries. Equality and the
 * hash depend only on the sensor id, so an entry built from an id alone can serve as a lookup
 * probe in a list.
 */
package de.quadato.lupusec.core.adapter.pssgroup;

import androidx.annotation.NonNull;

import de.quadato.common.types.ISensor;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.SensorEquality;

import java.util.Objects;

/**
 * Boundary class for PSS group database
 *
 */
public class PSSGroupEntry implements IPSSGroupEntry {

    /**
     * Membership per group. Index 0 is group 1 and index 7 is group 8, as in isGroup1 to isGroup8.
     */
    private final boolean[] groups;
    private int area;
    private int zone;
    private int type;
    private String type_f;
    private String name;
    /**
     * Identity of the entry. It is empty for the no-argument constructor and is set only by the id
     * constructor.
     */
    private String id;

    @SuppressWarnings("unused")
    public PSSGroupEntry() {
        groups = new boolean[8];
        area = 0;
        zone = 0;
        type = 0;
        type_f = "";
        name = "";
        id = "";
    }

    public PSSGroupEntry(String sensorid) {
        this();
        id = sensorid;
    }

    /**
     * The index must be 0 to 7. Any other value throws ArrayIndexOutOfBoundsException from the
     * array access.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isGroup(int i) {
        return groups[i];
    }

    @SuppressWarnings("unused")
    public void setGroup(int index, boolean value) {
        groups[index] = value;
    }

    @SuppressWarnings("unused")
    public void setArea(int value) {
        area = value;
    }

    @SuppressWarnings("unused")
    public void setType(int value) {
        type = value;
    }

    @SuppressWarnings("unused")
    public void setType_f(String value) {
        type_f = value;
    }

    @SuppressWarnings("unused")
    public void setZone(int value) {
        zone = value;
    }

    @Override
    public int getArea() {
        return area;
    }

    @Override
    public @NonNull String getName() {
        return name;
    }

    @Override
    public @NonNull String getSensorId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getType_f() {
        return type_f;
    }

    @Override
    public int getZone() {
        return zone;
    }

    @Override
    public boolean isGroup1() {
        return groups[0];
    }

    @Override
    public boolean isGroup2() {
        return groups[1];
    }

    @Override
    public boolean isGroup3() {
        return groups[2];
    }

    @Override
    public boolean isGroup4() {
        return groups[3];
    }

    @Override
    public boolean isGroup5() {
        return groups[4];
    }

    @Override
    public boolean isGroup6() {
        return groups[5];
    }

    @Override
    public boolean isGroup7() {
        return groups[6];
    }

    @Override
    public boolean isGroup8() {
        return groups[7];
    }

    @Override
    public void setGroup1(boolean value) {
        groups[0] = value;
    }

    @Override
    public void setGroup2(boolean value) {
        groups[1] = value;
    }

    @Override
    public void setGroup3(boolean value) {
        groups[2] = value;
    }

    @Override
    public void setGroup4(boolean value) {
        groups[3] = value;
    }

    @Override
    public void setGroup5(boolean value) {
        groups[4] = value;
    }

    @Override
    public void setGroup6(boolean value) {
        groups[5] = value;
    }

    @Override
    public void setGroup7(boolean value) {
        groups[6] = value;
    }

    @Override
    public void setGroup8(boolean value) {
        groups[7] = value;
    }

    public void setName(String value) {
        name = value;
    }

    @Override
    public boolean equals(Object o1, Object o2) {
        return SensorEquality.equalsWithComparator(this, o1, o2);
    }

    @Override
    public boolean equals(ISensor o1, ISensor o2) {
        return SensorEquality.equalOrNullSensor(this, o1, o2);
    }

    @Override
    public boolean deepEquals(Object o1, Object o2) {
        return DeepEqualityHelper.alwaysEqual(this, o1, o2);
    }

    /**
     * Matches any ISensor with the same sensor id, not only another PSSGroupEntry. Name, area,
     * zone and groups are ignored.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof ISensor) {
            ISensor sensor = (ISensor) object;
            return StringUtil.Equals(id,sensor.getSensorId());
        } else {
            return false;
        }
    }

    /**
     * Hashes only id, which matches equals. Entries that differ only in their other fields collide
     * and compare equal in sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
