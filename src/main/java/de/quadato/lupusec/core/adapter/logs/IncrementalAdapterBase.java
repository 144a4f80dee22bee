/*
 * Keeps a capped list of log rows fetched from one panel path, newest at index 0, loading it fully
 * once and afterwards polling only for new rows. The adapter callers use owns the list, an
 * optional map of the latest entry per key, and a private sub-adapter that requests a single row.
 * After a first full load succeeds, update() on the parent runs the sub-adapter instead. When that
 * single row's uid differs from the stored one, the parent fetches exactly the difference,
 * prepends those rows and trims to the limit. Results and failures of both adapters are reported
 * through the parent's dispatch methods.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Selector;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses only supply createRow; the same class also serves as the sub-adapter, with parent set
 * and list, map and internalAdapter left null, so most methods branch on parent.
 */
abstract class IncrementalAdapterBase<T extends ILogEntryBase> extends GeneralAdapter {
    /**
     * Null on the adapter callers use; set only on the sub-adapter, which reports through it.
     */
    private final IncrementalAdapterBase<T> parent;

    private final IncrementalAdapterBase<T> internalAdapter;

    /**
     * Newest row at index 0, oldest at the end; capped at maxEntries after each incremental load.
     */
    private final LockableList<T> list;

    /**
     * Latest entry per non-empty selector key; null when no entrySelector was given.
     */
    private final LockableMap<String, T> lastEvents;

    /**
     * changed marks whether the current round brought new rows; firstTime stays true until a round
     * finishes with changes, so update() keeps doing full loads until then.
     */
    private boolean changed, firstTime = true;

    private Exception processingException;

    /**
     * fetchCount is the uid difference the sub-adapter found, handed to the parent as the row
     * count of its next request.
     */
    private int maxEntries = 500, fetchCount = 0;

    /**
     * Used on the sub-adapter only; the parent writes the parsed id of its newest row here.
     */
    private long lastUid = 0;

    public final String getPath;

    public final String arrayTag;

    public final String uidTag;

    public final Selector<T, String> entrySelector;

    @IntRange(from = 20)
    public int getMaxMessages() {
        // Because infiniteValue is 500, the same as the default maxEntries, the default limit is
        // reported as Integer.MAX_VALUE.
        return maxEntries == infiniteValue ? Integer.MAX_VALUE : maxEntries;
    }

    public void setMaxMessages(@IntRange(from = 20, to = Integer.MAX_VALUE) int value) {
        if (parent == null) {
            // Ignored on the sub-adapter; values below 20 are raised to 20 and Integer.MAX_VALUE
            // is stored as infiniteValue.
            value = Math.max(20, value);

            if (value != maxEntries) {
                maxEntries = (value == Integer.MAX_VALUE ? infiniteValue : value);
                applyMaxEntriesToRequest();

                // Shrinking drops the oldest rows off the end, e.g. 500 rows with a new limit of
                // 100 keep indexes 0 to 99; otherwise firstTime is set so the next update reloads
                // the whole list at the new size.
                if (!firstTime || list.size() == 0) {
                    if (list.size() > maxEntries) {
                        do {
                            list.remove(maxEntries);
                        } while (list.size() > maxEntries);
                    } else {
                        firstTime = true;
                    }
                }
            }
        }
    }

    private void applyMaxEntriesToRequest() {
        setGetParam("max_count=" + maxEntries);
        // The timeout scales with the row count relative to 500 rows: 1000 rows get twice
        // XMPPAdapter.DEFAULT_TIMEOUT, while any count up to 500 keeps the default.
        setTimeout(Math.max(XMPPAdapter.DEFAULT_TIMEOUT, Math.round(((float) maxEntries / (float) 500) * (float) XMPPAdapter.DEFAULT_TIMEOUT)));
    }

    /**
     * Stored in place of Integer.MAX_VALUE and read back by getMaxMessages.
     */
    public int infiniteValue = 500;

    @NonNull
    public List<T> getEvents() {
        // Hands out the live list, which later loads modify; the methods here lock its
        // synchronizing object around compound access.
        return list;
    }

    @Nullable
    public T getFirst() {
        T result = null;

        // Returns the oldest row, at the end of the list, and null whenever no entrySelector was
        // given, even if the list has rows.
        if (entrySelector != null) {
            synchronized (list.getSynchronizingObject()) {
                if (list.size() > 0) {
                    result = list.get(list.size() - 1);
                }
            }
        }

        return result;
    }

    @Nullable
    public T getLast(String key) {
        T result = null;

        // Null when no selector was given or the key was never seen.
        if (entrySelector != null && key != null) {
            synchronized (lastEvents.getSynchronizingObject()) {
                result = lastEvents.get(key);
            }
        }

        return result;
    }

    @Override
    public void onPostProcessData(boolean processResult) {
        if (parent == null) postProcessParentAdapter(processResult);
        else postProcessInternalAdapter(processResult);
    }

    @NonNull
    public ReadOnlyCollection<T> getLast(String key, int max) {
        List<T> result = new ArrayList<>();
        T entry;

        // Starts at the latest entry for the key and walks toward older rows, adding matches until
        // max entries are collected; e.g. max 3 returns at most three rows for that key, and max
        // of 1 or less returns only the latest.
        if (key != null && entrySelector != null && (entry = getLast(key)) != null) {
            result.add(entry);

            synchronized (list.getSynchronizingObject()) {
                for (int i = list.indexOf(entry) + 1; i < list.size() && max > 1; i++) {
                    entry = list.get(i);
                    if (StringUtil.Equals(entrySelector.select(entry), key)) {
                        result.add(entry);
                        --max;
                    }
                }
            }
        }

        return ReadOnlyCollection.fromIterable(result);
    }

    @Override
    public boolean processData(JSONObject json) {
        // Cleared so a failure reported later belongs to this round.
        processingException = null;
        if (parent == null) return processParentAdapter(json);
        else return processInternalAdapter(json);
    }

    @Override
    public void poll() {
        super.poll();
    }

    @Nullable
    public abstract T createRow(@NonNull JSONObject obj);

    @Override
    public void update() {
        if (parent == null) {
            // after the first full load only the newest entry is checked through the internal adapter
            if (firstTime) {
                // changed is set up front for the full load; processParentAdapter clears it if the
                // response has no rows.
                changed = true;
                super.update();
            } else {
                changed = false;
                // The sub-adapter's result decides whether the parent fetches at all; see
                // postProcessInternalAdapter.
                internalAdapter.update();
            }
        } else {
            // On the sub-adapter changed stays false unless the newest uid differs.
            changed = false;
            super.update();
        }
    }

    public IncrementalAdapterBase(String getPath, String arrayTag, String uidTag, @Nullable Selector<T, String> entrySelector) {
        if (getPath == null) throw new IllegalArgumentException("getPath is null");
        else if (arrayTag == null) throw new IllegalArgumentException("arrayTag is null");
        else if (uidTag == null) throw new IllegalArgumentException("uidTag is null");

        this.getPath = getPath;
        this.arrayTag = arrayTag;
        this.uidTag = uidTag;
        this.entrySelector = entrySelector;
        list = new ConcurrentArrayList<>();
        lastEvents = (entrySelector != null ? new ConcurrentLinkedHashMap<>() : null);
        // Built only after the fields above are set, because the sub-adapter's constructor copies
        // getPath, arrayTag, uidTag and entrySelector from this object.
        internalAdapter = new IncrementalSubAdapter<>(this);
        parent = null;
        setGetPath(getPath);
        applyMaxEntriesToRequest();
    }

    private IncrementalAdapterBase(IncrementalAdapterBase<T> parent) {
        getPath = parent.getPath;
        arrayTag = parent.arrayTag;
        uidTag = parent.uidTag;
        entrySelector = parent.entrySelector;
        list = null;
        lastEvents = null;
        this.parent = parent;
        internalAdapter = null;
        setGetPath(getPath);
        // The sub-adapter needs only the newest row to compare its uid.
        setGetParam("max_count=1");
    }

    /**
     * Acts only on the parent and requests exactly the rows the sub-adapter counted as new, e.g.
     * stored uid 100 and newest uid 103 give max_count=3.
     */
    private void update(int max) {
        if (parent == null) {
            changed = true;
            setGetParam("max_count=" + max);
            super.update();
        }
    }

    private boolean processParentAdapter(JSONObject json) {
        try {
            JSONArray array = json.getJSONArray(arrayTag);
            List<T> newList = new ArrayList<>();
            T entry;
            Map<String, T> newLastEvents = ((entrySelector != null) ? new HashMap<>() : null);

            for (int i = 0; i < array.length(); i++) {
                entry = createRow(array.getJSONObject(i));
                if (entry != null) {
                    if (entrySelector != null) {
                        String key = entrySelector.select(entry);
                        // Only the first row per key in response order is kept, the same row that
                        // ends up nearest index 0.
                        if (!StringUtil.IsNullOrEmpty(key) && !newLastEvents.containsKey(key))
                            newLastEvents.put(key, entry);
                    }
                    newList.add(entry);
                }
            }

            // A full load replaces list and map outright.
            if (firstTime) {

                synchronized (list.getSynchronizingObject()) {
                    list.clear();
                    list.addAll(newList);
                }

                if (entrySelector != null) {
                    synchronized (lastEvents.getSynchronizingObject()) {
                        lastEvents.clear();
                        lastEvents.putAll(newLastEvents);
                    }
                }

            } else {
                synchronized (list.getSynchronizingObject()) {
                    if (entrySelector != null) {
                        synchronized (lastEvents.getSynchronizingObject()) {
                            // Inserting at index 0 from last to first keeps the response's order
                            // at the front of the list, and putting in that order leaves the map
                            // holding the row nearest index 0 for each key.
                            for (int i = (newList.size() - 1); i >= 0; --i) {
                                entry = newList.get(i);
                                list.add(0, entry);
                                String key;
                                if (!StringUtil.IsNullOrEmpty((key = entrySelector.select(entry))))
                                    lastEvents.put(key, entry);
                            }
                        }
                    } else {
                        for (int i = (newList.size() - 1); i >= 0; --i) {
                            list.add(0, newList.get(i));
                        }
                    }

                    // Trims the oldest rows past maxEntries.
                    if (list.size() > maxEntries) {
                        do {
                            list.remove(maxEntries);
                        } while (list.size() > maxEntries);
                    }
                }
            }

            if (newList.size() > 0) {
                // The newest row's id becomes the sub-adapter's comparison uid; an id that doesn't
                // parse as a number leaves the old uid in place.
                long newUid = StringUtil.TryParse(list.get(0).getId(), (long) -1);

                if (newUid != -1) {
                    internalAdapter.lastUid = newUid;
                }
            } else {
                // An empty response counts as no change, so firstTime stays set after an empty
                // first load.
                changed = false;
            }
        } catch (Exception exc) {
            processingException = exc;
            return false;
        }

        return true;
    }

    private boolean processInternalAdapter(JSONObject json) {
        try {
            JSONArray array = json.getJSONArray(arrayTag);
            // Only a response with exactly one row is examined; anything else counts as unchanged.
            if (array.length() == 1) {
                String uid = array.getJSONObject(0).optString(uidTag, "");

                if (!StringUtil.Equals(uid, Long.toString(lastUid))) {
                    // A differing uid that parses gives the row count to fetch, e.g. stored 100
                    // and new 103 yield fetchCount 3; a non-numeric uid is ignored.
                    int uidNum = StringUtil.TryParse(uid, -1);

                    if (uidNum != -1) {
                        changed = true;
                        fetchCount = (int) (uidNum - lastUid);
                    }
                }
            }
        } catch (Exception e) {
            processingException = e;
            return false;
        }

        return true;
    }

    private void postProcessParentAdapter(boolean processResult) {
        if (processResult) {
            if (changed) {
                // firstTime is cleared only here, after a successful round that brought rows,
                // which switches update() to the incremental path.
                if (firstTime) firstTime = false;
                dispatchOnDataChanged();
            } else {
                dispatchDataUnchanged();
            }
        } else {
            // Falls back to an IllegalStateException when no exception was recorded.
            dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    private void postProcessInternalAdapter(boolean processResult) {
        if (processResult) {
            if (changed) {
                // Hands the counted rows to the parent, whose own round then dispatches the
                // change.
                parent.update(fetchCount);
                fetchCount = 0;
            } else {
                // Nothing new, so the parent's listeners hear that data is unchanged.
                parent.dispatchDataUnchanged();
            }
        } else {
            parent.dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
        }
    }

    /**
     * Concrete form of the sub-adapter; createRow returns null because it only reads the uid of
     * the newest row and never builds entries.
     */
    public static class IncrementalSubAdapter<T extends ILogEntryBase> extends IncrementalAdapterBase<T> {
        public IncrementalSubAdapter(IncrementalAdapterBase<T> parent) {
            super(parent);
        }

        @Nullable
        @Override
        public T createRow(@NonNull JSONObject obj) {
            return null;
        }
    }
}
