/*
 * Immutable record of one event, holding its sensor, area, zone, time, status, type, comment and
 * attached images. Identity rests only on uid, so equals and hashCode let duplicates of the same
 * event collapse in sets and maps. isWaiting tells whether the entry still lacks data, and
 * toString lists the image paths for logging.
 */
package de.quadato.common.core.adapter.pirevent;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;

import java.util.Objects;

public final class EventEntry {
    public final EventImage[] images;
    public final String area;
    public final String comment;
    public final String sensorId;
    public final String status;
    public final String time;
    public final String type;
    public final String uid;
    public final String zone;

    public EventEntry(
            String uid,
            String sensorId,
            String area,
            String zone,
            String time,
            String status,
            String type,

            String comment,
            EventImage[] images) {
        this.uid = uid;
        this.sensorId = sensorId;
        this.area = area;
        this.zone = zone;

        this.time = time;
        this.status = status;
        this.type = type;
        this.comment = comment;
        this.images = images;
    }

    /**
     * Compares only uid. Entries with the same uid but different images or comment are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof EventEntry)) {
            return false;
        }

        EventEntry that = (EventEntry) o;
        return StringUtil.Equals(getUid(), that.getUid());
    }

    public String getArea() {
        return area;
    }

    public String getComment() {
        return comment;
    }

    public EventImage[] getImages() {
        return images;
    }

    public String getSensorId() {
        return sensorId;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getZone() {
        return zone;
    }

    /**
     * Hashes uid alone, matching equals. Objects.hash also accepts a null uid.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getUid());
    }

    /**
     * A sensorId containing ':' needs both images and a non-empty comment. For example, sensor
     * "a:1" with two images and an empty comment is still waiting. Any other sensor waits only
     * while it has no images.
     */
    public boolean isWaiting() {
        if (sensorId.contains(":")) {
            return images.length == 0 || StringUtil.IsNullOrEmpty(comment);
        }

        return images.length == 0;
    }

    /**
     * Yields text such as "7: EventEntry (s1), Comment=x, Images=2 (p1, p2)", with the image file
     * paths joined by ", ".
     */
    @Override
    @NonNull
    public String toString() {
        String[] paths = new String[images.length];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = images[i].getFilePath();
        }

        return uid + ": " + "EventEntry" + " (" + getSensorId() + ")" + ", " + "Comment" + "=" +
               comment + ", " + "Images" + "=" + images.length + " (" + StringUtil.Join(", ", paths) +
               ")";
    }
}
