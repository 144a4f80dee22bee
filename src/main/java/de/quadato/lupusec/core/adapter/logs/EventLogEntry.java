/*
 * Holds one event report row as immutable strings behind the IEventLogEntry getters, adding a
 * display date that is built from the raw time on first request and then kept.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

import de.quadato.common.util.DateUtil;
import de.quadato.common.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Event report row; identity is the uid alone, which the incremental adapter also uses as the key.
 */
class EventLogEntry implements IEventLogEntry {

    public final String uid, deviceId, time, area, zoneUser, newEvent, cidEvent, status, message, comment;

    /**
     * Null until the first getDateText call fills it; after that it is returned as is.
     */
    public String dateText;

    /**
     * The adapter always passes non-null strings, which the getters rely on.
     */
    public EventLogEntry(String uid, String deviceId, String time, String area, String zoneUser, String newEvent, String cidEvent, String status, String message, String comment) {
        this.uid = uid;
        this.deviceId = deviceId;
        this.time = time;
        this.area = area;
        this.zoneUser = zoneUser;
        this.newEvent = newEvent;
        this.cidEvent = cidEvent;
        this.status = status;
        this.message = message;
        this.comment = comment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        else if (obj instanceof IEventLogEntry) {
            // Accepts any IEventLogEntry implementation, not only this class, and compares ids
            // through StringUtil.Equals.
            return StringUtil.Equals(uid, ((IEventLogEntry) obj).getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the uid, matching equals; a null uid gives Objects.hash's value for one null
        // element, 31 * 1 + 0 = 31.
        return Objects.hash(uid);
    }

    @NonNull
    @Override
    public String getId() {
        return uid;
    }

    @NonNull
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    @Override
    public String getLogTime() {
        return time;
    }

    @NonNull
    @Override
    public String getDateText() {
        // Computed once and cached. A time that fails to parse is cached as an empty string.
        if (dateText == null) {
            Date date = DateUtil.PanelString2Date(time);
            if (date != null) {
                // Day and month have no leading zeros, the year has four digits and the time is
                // 24-hour; Locale.ROOT keeps the output independent of the device locale.
                dateText = new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.ROOT).format(date);
            } else dateText = "";
        }
        return dateText;
    }

    @NonNull
    @Override
    public String getArea() {
        return area;
    }

    @NonNull
    @Override
    public String getZoneUser() {
        return zoneUser;
    }

    @NonNull
    @Override
    public String getNewEvent() {
        return newEvent;
    }

    @NonNull
    @Override
    public String getCIDEvent() {
        return cidEvent;
    }

    @NonNull
    @Override
    public String getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getComment() {
        return comment;
    }
}
