/*
 * Holds one row of the panel's system log, built by SystemLogAdapter_2_18N from a JSON object.
 * Identity rests on logTime alone: getId and getLogtime both return it, and equals and hashCode
 * use only it, so rows with the same time compare equal regardless of priority, class or text.
 */
package de.quadato.lupusec.core.adapter.logs;

import androidx.annotation.NonNull;

import de.quadato.common.util.DateUtil;
import de.quadato.common.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

class SystemLogEntry implements ISystemLogEntry {

    public final String logTime, priority, logClass, action, source, msg;

    public String dateText;

    public SystemLogEntry(String logTime, String priority, String logClass, String action, String source, String msg) {
        this.logTime = logTime;
        this.priority = priority;
        this.logClass = logClass;
        this.action = action;
        this.source = source;
        this.msg = msg;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        else if (obj instanceof ISystemLogEntry) {
            ISystemLogEntry entry = (ISystemLogEntry) obj;
            // Any ISystemLogEntry with the same log time matches, even one of another class.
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
    public String getId() {
        // The log time doubles as the id, which the adapter base parses as a number to detect new
        // rows.
        return logTime;
    }

    @NonNull
    @Override
    public String getLogClass() {
        return logClass;
    }

    @NonNull
    @Override
    public String getLogtime() {
        return logTime;
    }

    @NonNull
    @Override
    public String getMsg() {
        return msg;
    }

    @NonNull
    @Override
    public String getPrio() {
        return priority;
    }

    @NonNull
    @Override
    public String getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        return Objects.hash(logTime);
    }
}
