/*
 * Polls a device's capture event list and keeps an accumulated list of events, the entries flagged
 * waiting, and the last event per sensor. When a sub-adapter is present, an update first runs it
 * to fetch only the newest entry. If that entry's uid is above the recorded last uid, the parent
 * fetches exactly that many entries; otherwise it reports unchanged data without a second request.
 * processData merges each fetched batch into the shared collections under their locks, and
 * onPostProcessData turns the changed flag and any stored exception into changed, unchanged or
 * failure notifications.
 */
package de.quadato.lupusec.core.adapter.pirevent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.core.adapter.pirevent.EventImage;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnErrorListener so the sub-adapter made in the constructor can route its request
 * failures back through this instance to its listeners.
 */
@MinimumXT2Firmware("0.0.2.18N")
@MinimumXT3Firmware("0.1.2.18N")
@Keep
public class PirEventAdapter_2_18N extends GeneralAdapter implements IPirEventAdapter, IAdapter.OnErrorListener {
    private static final String TAG = "PirEventAdapter_2_18N";

    /**
     * Cleared at the start of each processData and set when parsing throws; onPostProcessData
     * falls back to a new IllegalStateException if it is null.
     */
    public Exception processingException;
    /**
     * Starts at -1, so on the first poll a newest uid of 41 gives a count of 41 - (-1) = 42
     * entries to fetch.
     */
    private int lastUid = -1;
    /**
     * Reset by update and set only by the sub-adapter when newer uids exist; it selects the
     * changed or unchanged notification.
     */
    public boolean changed = false;
    /**
     * getList() returns this instance itself, so callers see later merges rather than a snapshot.
     */
    public final LockableList<EventEntry> list = new ConcurrentArrayList<>();
    /**
     * Merged per sensor id across batches, so a sensor absent from a batch keeps its previous
     * entry.
     */
    private final LockableMap<String, EventEntry> lastImages = new ConcurrentDoubleLinkedHashMap<>();
    /**
     * Replaced by each batch; while it is non-empty, processData does not advance lastUid.
     */
    private final LockableList<EventEntry> waiting = new ConcurrentArrayList<>();
    /**
     * Null inside a SubAdapter; when present, update goes through it instead of fetching directly.
     */
    private final SubAdapter subAdapter;

    public PirEventAdapter_2_18N() {
        this(true);
    }

    /**
     * Passing false avoids endless recursion, since SubAdapter's super call would otherwise build
     * another SubAdapter.
     */
    public PirEventAdapter_2_18N(boolean createSubAdapter) {
        super();

        setGetPath("/action/captureEventListGet");
        // Default page size; the sub-adapter overwrites it with the exact count of new entries
        // before each full fetch.
        setGetParam("max_count=100");
        setPostPath("/action/captureEventListDel");

        this.subAdapter = createSubAdapter ? new SubAdapter(this) : null;
        if(this.subAdapter != null) {
            this.subAdapter.setOnErrorListener(this);
        }
    }

    @NonNull
    @Override
    public List<EventEntry> getList() {
        return list;
    }

    @Override
    public List<EventEntry> getWaiting() {
        return waiting;
    }

    @Override
    public boolean hasWaiting() {
        synchronized (waiting.getSynchronizingObject()) {
            return waiting.size() > 0;
        }
    }

    @Override
    public void onPostProcessData(boolean successful) {
        // Failure comes from processData returning false, so the stored exception usually explains
        // it.
        if (successful) {
            if (changed)
                dispatchOnDataChanged();
            else
                dispatchDataUnchanged();
        } else {
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    @Override
    public boolean processData(JSONObject object) {
        processingException = null;

        try {
            // Only a parent parses here; SubAdapter overrides processData, so this guard leaves an
            // instance without a sub-adapter reporting success with nothing merged.
            if (this.subAdapter != null) {
                JSONArray jsonArray = object.getJSONArray("caprows");
                List<EventEntry> tempEvents = new ArrayList<>();
                Map<String, EventEntry> images = new HashMap<>();
                List<EventEntry> tempWaiting = new ArrayList<>();

                // Starts at 0, so a batch with no rows and nothing waiting sets lastUid to 0.
                int maxUid = 0;

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonEvent = jsonArray.getJSONObject(i);

                    JSONArray filesArray = jsonEvent.getJSONArray("files");
                    int uid = jsonEvent.getInt("uid");

                    String sUid = String.valueOf(uid);
                    String time = jsonEvent.getString("time");
                    EventImage[] eventImages = new EventImage[filesArray.length()];

                    for (int j = 0; j < filesArray.length(); j++) {
                        String file = filesArray.getString(j);
                        String url = file;
                        eventImages[j] = new EventImage(time, sUid, url);
                    }
                    EventEntry event = new EventEntry(sUid,
                            jsonEvent.getString("device_id"),
                            jsonEvent.getString("area"),
                            jsonEvent.getString("zone"),
                            time,
                            jsonEvent.getString("status"),
                            jsonEvent.getString("type"),
                            jsonEvent.getString("comment"),
                            eventImages);

                    if (uid > maxUid) {
                        maxUid = uid;
                    }
                    // Keeps the first event per sensor and replaces it only by a later one whose
                    // waiting flag differs; rows A waiting, A not, A not leave the second row.
                    if (!images.containsKey(event.getSensorId())) {
                        images.put(event.getSensorId(), event);
                    } else {
                        EventEntry lastEvent = images.get(event.getSensorId());
                        if (lastEvent != null) {
                            if (lastEvent.isWaiting() != event.isWaiting())
                                images.put(event.getSensorId(), event);
                        }
                    }

                    if (event.isWaiting()) {
                        tempWaiting.add(event);
                    }

                    // Inserting at index 0 reverses row order, so the response's last row ends up
                    // first in the batch.
                    tempEvents.add(0, event);
                }

                synchronized (this.list.getSynchronizingObject()) {
                    // Removing entries equal to fetched ones before prepending the batch keeps
                    // re-fetched events from appearing twice.
                    this.list.removeAll(tempEvents);
                    this.list.addAll(0, tempEvents);
                    // Locks are taken as list first, then lastImages or waiting, so writers never
                    // hold them in the opposite order here.
                    synchronized (lastImages.getSynchronizingObject()) {
                        for (EventEntry image : images.values()) {
                            lastImages.put(image.getSensorId(), image);
                        }
                    }
                    synchronized (waiting.getSynchronizingObject()) {
                        waiting.clear();
                        waiting.addAll(tempWaiting);
                    }

                    // While entries wait, lastUid stays put, so the next count still reaches back
                    // over them and they are fetched again.
                    if (waiting.size() == 0) {
                        lastUid = maxUid;
                    }
                }

                // Summary strings are built but not logged
                new StringBuilder().append("NumEntries=").append(this.list.size());
                List<String> stringList = CollectionsUtil.Select(images.values(), EventEntry::toString);
                new StringBuilder().append("LastImages=[")
                        .append(StringUtil.Join(", ", stringList.toArray(new String[0]))).append("]");
                stringList = CollectionsUtil.Select(tempWaiting, EventEntry::toString);
                new StringBuilder().append("Waiting=[")
                        .append(StringUtil.Join(", ", stringList.toArray(new String[0]))).append("]");
            }
        } catch (Exception ex) {
            // Returning false makes onPostProcessData report this stored exception.
            this.processingException = ex;
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void update() {
        // Reset before each cycle so only the sub-adapter finding new uids marks the data changed.
        changed = false;
        if (this.subAdapter == null)
            super.update();
        else
            this.subAdapter.update();
    }

    @Override
    public synchronized List<EventEntry> getList(String sensorId) {
        // Holds both this object's monitor and the list lock, then returns a read-only copy of
        // non-null entries for the sensor, sorted in reverse comparator order.
        synchronized (list.getSynchronizingObject()) {
            return CollectionsUtil.GetReadOnlyList(CollectionsUtil.SortReversed(CollectionsUtil.Where(list, (eventEntry ->
                    eventEntry != null && sensorId.equals(eventEntry.getSensorId()))), Comparators.EventEntryComparator));
        }
    }

    @Override
    public synchronized List<EventEntry> getWaiting(String sensorId) {
        if (sensorId == null)
            throw new IllegalArgumentException("sensorId is null");
        synchronized (waiting.getSynchronizingObject()) {
            return CollectionsUtil.GetReadOnlyList(CollectionsUtil.Where(waiting, (element -> element != null && sensorId.equals(element.getSensorId()))));
        }
    }

    @Override
    public synchronized List<EventEntry> getList(int index) {
        if (index < 0)
            throw new IllegalArgumentException("cameraIndex < 0");
        // Valid indices run from 0 to cameraCount - 1; with two cameras, index 1 maps to "CAM2"
        // and index 2 throws.
        if (index >= getProfile().getDeviceType().getCameraCount())
            throw new IllegalArgumentException("cameraIndex > cameraCount");
        String sensorId = "CAM" + (index + 1);
        synchronized (list.getSynchronizingObject()) {
            return CollectionsUtil.GetReadOnlyList(CollectionsUtil.SortReversed(CollectionsUtil.Where(list, (element -> element != null && sensorId.equals(element.getSensorId()))), Comparators.EventEntryComparator));
        }
    }

    /**
     * Fetches only the newest row and, on success, decides whether its parent needs a full fetch
     * and how many rows to request.
     */
    public static class SubAdapter extends PirEventAdapter_2_18N {
        public final PirEventAdapter_2_18N parentAdapter;

        public SubAdapter(PirEventAdapter_2_18N parentAdapter) {
            super(false);

            this.parentAdapter = parentAdapter;

            setGetPath("/action/captureEventListGet");
            setGetParam("max_count=1");
        }

        @Override
        public void onPostProcessData(boolean successful) {
            if (successful) {
                if (getList().size() > 0) {
                    // Takes the uid of the single fetched row, parsed with 0 as fallback, minus
                    // the parent's lastUid; newest 57 against lastUid 50 gives 7.
                    int count = StringUtil.TryParse(this.getList().get(0).getUid(), Integer.valueOf(0)).intValue() - getLastUid(this.parentAdapter);
                    if (count > 0) {
                        this.parentAdapter.changed = true;
                        // The parent then requests exactly the new rows, with changed already set
                        // so its own onPostProcessData dispatches a change.
                        this.parentAdapter.setGetParam("max_count=" + count);
                        updateParent(this.parentAdapter);
                    } else {
                        // No newer uid: changed is still false from update, so the parent reports
                        // unchanged data without a second request.
                        this.parentAdapter.onPostProcessData(true);
                    }
                } else {
                    // An empty response means no events at all, so the parent is told nothing
                    // changed.
                    this.parentAdapter.dispatchDataUnchanged();
                }
            } else {
                // Reports this sub-adapter's own stored exception to the parent's listeners.
                this.parentAdapter.dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
            }
        }

        @Override
        public boolean processData(JSONObject object) {
            processingException = null;

            try {
                JSONArray jsonArray = object.getJSONArray("caprows");
                // Cleared on each call so the list holds only the rows of this response, and index
                // 0 is the newest row.
                list.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonEvent = jsonArray.getJSONObject(i);

                    JSONArray filesArray = jsonEvent.getJSONArray("files");
                    String sUid = String.valueOf(jsonEvent.getInt("uid"));
                    String time = jsonEvent.getString("time");
                    EventImage[] images = new EventImage[filesArray.length()];
                    getProfile();

                    for (int j = 0; j < filesArray.length(); j++) {
                        String file = filesArray.getString(j);
                        String url = file;
                        images[j] = new EventImage(time, sUid, url);
                    }
                    EventEntry event = new EventEntry(sUid,
                            jsonEvent.getString("device_id"),
                            jsonEvent.getString("area"),
                            jsonEvent.getString("zone"),
                            time,
                            jsonEvent.getString("status"),
                            jsonEvent.getString("type"),
                            jsonEvent.getString("comment"),
                            images);

                    list.add(event);
                }
            } catch (Exception ex) {
                this.processingException = ex;
                return false;
            }

            return true;
        }
    }

    /**
     * Lets the nested SubAdapter read the parent's lastUid when computing how many rows are new.
     */
    public static int getLastUid(PirEventAdapter_2_18N adapter) {
        return adapter.lastUid;
    }

    public static void updateParent(PirEventAdapter_2_18N adapter) {
        adapter.updateInternal();
    }

    /**
     * Calls GeneralAdapter.update directly, skipping this class's override, so changed is not
     * reset and the fetch does not loop back through the sub-adapter.
     */
    private void updateInternal() {
        super.update();
    }

    @Override
    public synchronized Map<String, EventEntry> getLastEvents() {
        // Returns the live map rather than a copy, so later batches change what callers see.
        return lastImages;
    }

    /**
     * Receives failures from the sub-adapter, which registers this instance as its error listener,
     * and re-dispatches them to this adapter's listeners.
     */
    @Override
    public void onGetFailed(int errorIndex, @NonNull String sourceUrl, @Nullable String initiator, @Nullable String message) {
        dispatchGetFailed(errorIndex, sourceUrl, initiator, message);
    }

    @Override
    public void onPostFailed(int errorIndex, @NonNull String sourceUrl, @Nullable String initiator, @Nullable String message) {
        dispatchPostFailed(errorIndex, sourceUrl, initiator, message);
    }

    @Override
    public void onProcessingFailed(Exception exception) {
        dispatchProcessingFailed(this.processingException);
    }
}
