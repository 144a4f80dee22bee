/*
 * Tracks Sonos speakers and their grouping in static maps shared by every adapter instance, while
 * each instance keeps its own sensorId and master. Uuids links sensor ids and UUIDs in both
 * directions, Data keeps each speaker's address, and Masters maps a grouped speaker to its master.
 * addSpeaker and removeSpeaker keep these maps in step, setMaster edits this instance's entry in
 * Masters, and the list methods derive their results from the maps.
 */
package de.quadato.lupusec.core.adapter.sonos;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.Collection;
import java.util.List;

abstract class SonosAdapterBase extends GeneralAdapter {

    private static final ConcurrentDoubleLinkedHashMap<String, String> Uuids = new ConcurrentDoubleLinkedHashMap<String, String>();
    private static final ConcurrentLinkedHashMap<String, SonosDeviceData> Data = new ConcurrentLinkedHashMap<String, SonosDeviceData>();
    private static final ConcurrentLinkedHashMap<String, String> Masters = new ConcurrentLinkedHashMap<String, String>();
    private String master;
    private final String sensorId;

    public SonosAdapterBase(String sensorId) {
        this.sensorId = sensorId;
    }

    public boolean addSpeaker(String sensorId, String uuid, String devip, String devport) {
        // A speaker counts as new when it is unknown or its UUID changed; adding the same UUID
        // again keeps the stored Data, even if the ip or port differs.
        final boolean isNew = !StringUtil.Equals(Uuids.get(sensorId), uuid);
        if (isNew) {
            Uuids.put(sensorId, uuid);
            Data.put(sensorId, new SonosDeviceData(sensorId, uuid, devip, devport));
        }
        return isNew;
    }

    public @Nullable String getSensorId(String uuid) {
        return uuid != null ? Uuids.getByValue(uuid) : null;
    }

    public boolean removeSpeaker(String sensorId) {
        // Removal also drops the speaker's own master link and every link that names it as master,
        // so its former slaves become ungrouped.
        boolean result = Uuids.remove(sensorId) != null;
        if (result) {
            Data.remove(sensorId);
            Masters.remove(sensorId);
            for (String key : Masters.getKeysByValue(sensorId)) {
                Masters.remove(key);
            }
        }
        return result;
    }

    public void setMaster(String id) {
        this.master = id;
        if (id != null) {
            Masters.put(sensorId, id);
        } else {
            Masters.remove(sensorId);
        }
    }

    public @NonNull String getSensorId() {
        return sensorId;
    }

    public @NonNull List<String> getAllSpeakers() {
        return CollectionsUtil.GetReadOnlyList(Uuids.keySet());
    }

    public @Nullable SonosDeviceData getDeviceData(String sensorId) {
        return Data.get(sensorId);
    }

    /**
     * Direct speakers belong to no group, either as member or as master: with A, B and C
     * registered and Masters mapping B to A, grouped is B, masters is A, and only C is returned.
     */
    public @NonNull List<String> getDirectSpeakers() {
        List<String> allSpeakers = getAllSpeakers();
        Collection<String> masters = Masters.values();
        Collection<String> grouped = Masters.keySet();
        return CollectionsUtil.GetReadOnlyList(CollectionsUtil.Except(allSpeakers, CollectionsUtil.Distinct(CollectionsUtil.Concat(grouped, masters))));
    }

    public @Nullable String getMaster() {
        return master;
    }

    public @Nullable String getMasterFor(String sensorId) {
        return sensorId != null ? Masters.get(sensorId) : null;
    }

    public @NonNull List<String> getMasterSpeakers() {
        // Returns the UUIDs of the registered speakers, not their sensor ids.
        return CollectionsUtil.GetReadOnlyList(Uuids.values());
    }

    public @NonNull List<String> getSlaves() {
        // Sensors whose master entry names this instance's sensorId.
        return CollectionsUtil.GetReadOnlyList(Masters.getKeysByValue(sensorId));
    }

    public @Nullable String getUuid(String sensorId) {
        return sensorId != null ? Uuids.get(sensorId) : null;
    }

    public static class SonosDeviceData {
        public final String id;
        public final String uuid;
        public final String url;
        public final String port;

        public SonosDeviceData(String id, String uuid, String url, String port) {
            this.id = id;
            this.uuid = uuid;
            this.url = url;
            this.port = port;
        }
    }
}
