/*
 * Holds the latest image entries and the ids of sensors whose image changed, both stored through
 * CollectionsUtil.GetReadOnlyList. Lookups match entries to a sensor by comparing ids with
 * StringUtil.Equals.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.pirevent.EventEntry;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.Collection;
import java.util.List;

public final class NewImageEvent {
    public final List<EventEntry> lastImages;
    public final List<String> changedIds;

    public NewImageEvent(Collection<EventEntry> lastImages, Collection<String> changedIds) {
        this.lastImages = CollectionsUtil.GetReadOnlyList(lastImages);
        this.changedIds = CollectionsUtil.GetReadOnlyList(changedIds);

        final String TAG = NewImageEvent.class.getSimpleName() + "!";
    }

    /**
     * Compares the entry's sensor id with the given id, and serves as the match test that
     * getLastImage uses.
     */
    public static boolean isSameSensor(String pssId, EventEntry item) {
        return StringUtil.Equals(item.getSensorId(), pssId);
    }

    @NonNull
    public List<String> getChangedIds() {
        return changedIds;
    }

    @Nullable
    public EventEntry getLastImage(String sensorId) {
        // Returns the first entry whose sensor id matches, as found by CollectionsUtil.First; it
        // is marked nullable for the case where no entry matches.
        return CollectionsUtil.First(lastImages, (EventEntry item) -> isSameSensor(sensorId, item));
    }

    @NonNull
    public List<EventEntry> getLastImages() {
        return lastImages;
    }

    public boolean hasChanged(String sensorId) {
        return changedIds.contains(sensorId);
    }
}
