/*
 * Immutable image attached to an event, with time, uid and file path. Equality and hashing use
 * only uid, like EventEntry.
 */
package de.quadato.common.core.adapter.pirevent;

import de.quadato.common.util.StringUtil;

import java.util.Objects;

public final class EventImage {
    public final String time;
    public final String uid;
    public final String filePath;

    public EventImage(String time, String uid, String filePath) {
        this.time = time;
        this.uid = uid;
        this.filePath = filePath;
    }

    /**
     * Two images with the same uid are equal even when their file paths differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventImage)) {
            return false;
        }
        EventImage that = (EventImage) o;
        return StringUtil.Equals(getUid(), that.getUid());
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUid());
    }
}
