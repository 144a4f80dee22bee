/*
 * Turns a MessageEntry into a serializable message that has an id, a severity, a timestamp and a
 * display string, and sorts such messages by date. FromMessageEntry prefixes the parsed event text
 * with the area, the zone and the sensor name, and reads the time either as epoch seconds or as a
 * formatted date string. Equality and hashing use only the uid, so two messages with the same uid
 * are equal even if their text differs. The static formatters and the comparator are shared by all
 * callers.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.Comparators;
import de.quadato.common.types.StatusColor;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.messages.MessageEntry;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class XTMessage implements Serializable {

    /**
     * One shared instance, also returned by GetComparator.
     */
    public static final XTMessageComparator comparator = new XTMessageComparator();
    /**
     * Pattern used for times that are not all digits, such as "2020-01-01 12:00:00"-style strings;
     * parsed in the formatter's own time zone.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    public static final SimpleDateFormat germanDateFormat = new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.ROOT);
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("d.M.yy H:mm:ss", Locale.ROOT);
    /**
     * The identity of the message; equals and hashCode rely on it alone.
     */
    private final int uid;
    private MessageType type;
    private Date date;
    private String message;

    public XTMessage(int uid, MessageType type, Date date, String message) {
        this.uid = uid;
        this.type = type;
        this.date = date;
        this.message = message;
    }

    /**
     * For area "3", zone "7", sensor name "Hall" and event E, the result is "A: 3 | Z: 7 | Hall |
     * " followed by the parsed E; each empty part is left out together with its separator.
     */
    public static XTMessage FromMessageEntry(MessageEntry messageEntry) {
        String msg = "";

        if (!messageEntry.getArea().isEmpty()) {
            msg += "A: " + messageEntry.getArea() + " | ";
        }

        if (!messageEntry.getZone().isEmpty()) {
            msg += "Z: " + messageEntry.getZone() + " | ";
        }

        if (!messageEntry.getSname().isEmpty()) {
            msg += messageEntry.getSname() + " | ";
        }

        msg += LanguageAdapter.Parse(messageEntry.getEvent());

        Date date;
        // A digits-only time is read as seconds since the epoch. An empty time goes to the
        // formatted branch, where parsing fails and the date becomes null.
        if (!TextUtils.isEmpty(messageEntry.getTime()) && TextUtils.isDigitsOnly(messageEntry.getTime())) {
            shortDateFormat.setTimeZone(TimeZone.getTimeZone(ProfilesManager.GetGmtOffset()));
            // Seconds are turned into milliseconds, e.g. "90" becomes 90000 ms after the epoch.
            date = new Date(Long.valueOf(messageEntry.getTime()) * 1000);
        } else {
            try {
                date = dateFormat.parse(messageEntry.getTime());
            } catch (Exception e) {
                date = null;
                e.printStackTrace();
            }
        }
        // An unknown type code falls back to Verbose.
        MessageType messageType = MessageType.FromInteger(messageEntry.getType());
        return new XTMessage(messageEntry.getUid(), messageType, date, msg);
    }

    public static Comparator<XTMessage> GetComparator() {
        return comparator;
    }

    /**
     * Same time rules as FromMessageEntry, but without the empty check; a string that fails to
     * parse returns null after printing the stack trace.
     */
    public static Date parseTime(String time) {
        if (TextUtils.isDigitsOnly(time)) {
            shortDateFormat.setTimeZone(TimeZone.getTimeZone(ProfilesManager.GetGmtOffset()));
            return new Date(Long.valueOf(time) * 1000);
        } else {
            try {
                return dateFormat.parse(time);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XTMessage)) {
            return false;
        }
        XTMessage xtMessage = (XTMessage) o;
        // Compares only the uid, which keeps equals consistent with hashCode.
        return uid == xtMessage.uid;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public MessageType getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid);
    }

    @Override
    public @NonNull String toString() {
        // Falls back to the default Object text when there is no message.
        return message == null ? super.toString() : message;
    }

    public enum MessageType {
        Verbose(0), Info(1), Warning(2), Error(3);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        /**
         * Only 1, 2 and 3 have their own constants; 0 and every other value, e.g. 7 or -1, give
         * Verbose.
         */
        public static MessageType FromInteger(int value) {
            switch (value) {
                case 1:
                    return Info;
                case 2:
                    return Warning;
                case 3:
                    return Error;
                default:
                    return Verbose;
            }
        }

        @ColorInt
        public int getColor() {
            // Chooses the colour from the stored value, so Verbose and any other unmatched value
            // are shown gray.
            switch (value) {
                case 1:
                    return StatusColor.GREEN;
                case 2:
                    return StatusColor.YELLOW;
                case 3:
                    return StatusColor.RED;
                default:
                    return StatusColor.GRAY;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public static class XTMessageComparator implements Comparator<XTMessage> {

        public XTMessageComparator() {
        }

        @Override
        public int compare(XTMessage a, XTMessage b) {

            // Null messages sort after non-null ones: compare(null, x) is 1 and compare(x, null)
            // is -1, and two nulls are equal.
            if (a == null) {
                return b == null ? 0 : 1;
            } else if (b == null) {
                return -1;
            }

            // Non-null messages are ordered by date through the shared DateComparator.
            return Comparators.DateComparator.compare(dateOf(a), dateOf(b));
        }

        @Nullable
        private Date dateOf(@NonNull XTMessage message) {
            return message.date;
        }
    }
}
