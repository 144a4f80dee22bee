/*
 * Holds one row of the panel's event log, built by LogsAdapter_2_18N from a JSON object. Identity
 * rests on logTime alone: getId and getLogtime both return it, and equals and hashCode use only
 * it, so two rows with the same time are equal whatever their other fields hold.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

import de.quadato.common.util.DateUtil;
import de.quadato.common.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

class LogEntry implements ILogEntry {
    public final String logTime, area, mode, action, user, source, type, msg;

    public String dateText;

    public LogEntry(@NonNull String logTime, @NonNull String area, @NonNull String mode, @NonNull String action, @NonNull String user, @NonNull String source, @NonNull String type, @NonNull String msg) {
        this.logTime = logTime;
        this.area = area;
        this.mode = mode;
        this.action = action;
        this.user = user;
        this.source = source;
        this.type = type;
        this.msg = msg;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        else if (obj instanceof ILogEntry) {
            ILogEntry entry = (ILogEntry) obj;
            // Any ILogEntry with the same log time matches, even one of another class.
            return StringUtil.Equals(logTime, entry.getLogtime());
        } else {
            return false;
        }
    }

    @Override
    @NonNull
    public String getDateText() {
        // Formatted once and cached in dateText, with day and month unpadded and a 24-hour time; a
        // log time DateUtil cannot parse caches an empty string.
        if (dateText == null) {
            Date date = DateUtil.PanelString2Date(logTime);
            if (date != null) {
                dateText = new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.ROOT).format(date);
            } else dateText = "";
        }
        return dateText;
    }

    @NonNull
    @Override
    public String getAction() {
        return action;
    }

    @NonNull
    @Override
    public String getArea() {
        return area;
    }

    @NonNull
    @Override
    public String getId() {
        // The log time doubles as the id, which the adapter base parses as a number to track the
        // newest row.
        return logTime;
    }

    @NonNull
    @Override
    public String getLogtime() {
        return logTime;
    }

    @NonNull
    @Override
    public String getMode() {
        return mode;
    }

    @NonNull
    @Override
    public String getMsg() {
        return msg;
    }

    @NonNull
    @Override
    public String getSource() {
        return source;
    }

    @NonNull
    @Override
    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public String getUser() {
        return user;
    }

    @Override
    public int hashCode() {
        return Objects.hash(logTime);
    }
}
