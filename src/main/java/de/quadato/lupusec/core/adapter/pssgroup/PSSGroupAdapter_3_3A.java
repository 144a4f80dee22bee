/*
 * Keeps the adapter's PSS group list and its eight group objects in step with the PSSProperty
 * sensors held by SensorDataProvider, and posts the group assignments back to the unit.
 * onPostProcessData runs after a raw data update. When the raw data changed and the provider is
 * ready, it adds, updates and removes entries, then dispatches changed, unchanged or failed.
 * sendGroupAssignments reads the same list and turns the entries with "ZS:" ids into one form
 * post. Both methods share the inherited list, groups and change state with PSSGroupAdapter_2_18N.
 */
package de.quadato.lupusec.core.adapter.pssgroup;

import androidx.annotation.Keep;

import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.IPSSGroup;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.types.ISensorList;
import de.quadato.lupusec.types.SensorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of an {@link IPSSGroupAdapter} for firmware 3.3A and later.
 *
 */
@MinimumXT2Firmware("0.0.3.3A")
@MinimumXT3Firmware("0.1.3.3A")
@Keep
public class PSSGroupAdapter_3_3A extends PSSGroupAdapter_2_18N {

    @SuppressWarnings("unused")
    private static final String TAG = "PSSGroupAdapter_3_3A";

    /**
     * Applies the provider's sensor list on top of the inherited state in three steps: add sensors
     * that are new, update the entries that already exist, then drop entries whose sensor id is
     * gone.
     */
    @Override
    public void onPostProcessData(boolean changedRaw) {
        // If the raw data did not change, or the provider is missing or not ready, the superclass
        // handles the update and no sync with the provider takes place.
        if (!changedRaw || !SensorDataProvider.HasInstance() || !SensorDataProvider.IsReady()) {
            super.onPostProcessData(changedRaw);
            return;
        }

        try {
            // Starts from the inherited change flag, so a change found earlier still triggers
            // dispatchOnDataChanged even when this sync changes nothing.
            boolean changed = this.change;
            List<String> ids = new ArrayList<>();
            ISensorList sensors = SensorDataProvider.GetSensorList(SensorType.PSSProperty);
            ISensorData sensordata;
            PSSGroupEntry element;
            PSSGroupEntry item;
            int position;
            int index = 0;
            while(index < sensors.size()) {
                sensordata = (ISensorData) sensors.get(index);
                if (sensordata != null) {
                    ids.add(sensordata.getSensorId());
                    item = new PSSGroupEntry(sensordata.getSensorId());
                    // The probe is built from the id alone, and PSSGroupEntry.equals compares only
                    // sensor ids, so indexOf finds the stored entry for the same sensor.
                    position = list.indexOf(item);
                    if (position < 0) {
                        /**create new entry*/
                        item.setArea(sensordata.getArea());
                        item.setZone(sensordata.getZone());
                        item.setName(sensordata.getName());
                        item.setType(sensordata.getType());
                        // Group flags use indexes 0 to 7. The entry is added to each group it
                        // belongs to and removed from each group it does not.
                        for (int j = 0; j < 8; j++) {
                            item.setGroup(j, sensordata.isGroup(j));
                            if (sensordata.isGroup(j)) {
                                groups[j].addSensor(item);
                            } else {
                                groups[j].removeSensor(item);
                            }
                        }
                        list.add(item);
                        changed = true;
                    } else {
                        // Only fields that differ are written, and each difference sets changed. A
                        // group object is touched only when that group's flag flips.
                        element = list.get(position);
                        if (!StringUtil.Equals(sensordata.getName(), element.getName())) {
                            /**update name*/
                            element.setName(sensordata.getName());
                            changed = true;
                        }
                        if (element.getArea() != sensordata.getArea() || element.getZone() != sensordata.getZone()) {
                            /**update position*/
                            element.setArea(sensordata.getArea());
                            element.setZone(sensordata.getZone());
                            changed = true;
                        }
                        for (int k = 0; k < 8; ++k) {
                            if (sensordata.isGroup(k) != element.isGroup(k)) {
                                /**update group assignment*/
                                element.setGroup(k, sensordata.isGroup(k));
                                if (sensordata.isGroup(k)) {
                                    groups[k].addSensor(element);
                                }else {
                                    groups[k].removeSensor(element);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                index++;
            }
            // Iterates over a snapshot so list.remove inside the loop does not disturb the
            // iteration. An entry whose id was not seen in this sync leaves all eight groups
            // before it leaves the list.
            PSSGroupEntry[] array = list.toArray(new PSSGroupEntry[0]);
            for (PSSGroupEntry entry : array) {
                if (!ids.contains(entry.getSensorId())){
                    for (int m = 0; m < 8; m++) {
                        groups[m].removeSensor(entry);
                    }
                    list.remove(entry);
                    changed = true;
                }
            }
            // Exactly one dispatch runs per sync. Any exception above goes to
            // dispatchProcessingFailed instead, and entries changed before the exception keep
            // their changes.
            if (changed){
                dispatchOnDataChanged();
            }else {
                dispatchDataUnchanged();
            }
        }catch (Exception e) {
            dispatchProcessingFailed(e);
        }
    }

    /**
     * Both passes keep an entry only if its id starts with "ZS:", the provider knows the sensor,
     * and its aggregation type is not Undefined. This keeps idN and gN_k pointing at the same
     * entry. For example, with "ZS:a" in groups 1 and 3, "XY:b", and "ZS:c" in no group, the post
     * holds id1=ZS:a, id2=ZS:c, g1_1=1 and g1_3=1.
     */
    @Override
    public void sendGroupAssignments() {
        ISensorData current;
        int groupzaehler = 0;
        int idzaehler = 0;
        List<BasicNameValuePair> params = new ArrayList<>();

        //fill group ids
        for (IPSSGroupEntry item : list) {
            if (!item.getSensorId().startsWith("ZS:"))
            {
                continue;
            }
            current = SensorDataProvider.GetSensorById(item.getSensorId());
            if (current == null) {
                continue;
            }
            if (current.getAggregationType() == IPSSGroup.AggregationType.Undefined) {
                continue;
            }
            params.add(new BasicNameValuePair("id" + ++groupzaehler, item.getSensorId()));
        }
        //fill group assignments
        for (IPSSGroupEntry entry : list) {
            current = SensorDataProvider.GetSensorById(entry.getSensorId());
            if (current == null) {
                continue;
            }
            if (current.getAggregationType() == IPSSGroup.AggregationType.Undefined) {
                continue;
            }
            if (!entry.getSensorId().startsWith("ZS:"))
            {
                continue;
            }
            // Counts from 1 in the same order as groupzaehler in the first pass. A group that is
            // not set adds no parameter.
            idzaehler++;
            if (entry.isGroup1()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_1", "1"));
            }
            if (entry.isGroup2()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_2", "1"));
            }
            if (entry.isGroup3()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_3", "1"));
            }
            if (entry.isGroup4()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_4", "1"));
            }
            if (entry.isGroup5()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_5", "1"));
            }
            if (entry.isGroup6()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_6", "1"));
            }
            if (entry.isGroup7()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_7", "1"));
            }
            if (entry.isGroup8()){
                params.add(new BasicNameValuePair("g" + idzaehler + "_8", "1"));
            }
        }
        // All ids come first, then all group flags, in list order.
        sendData(buildPostString(params));
        subAdapter.oldResultString = null;
    }
}
