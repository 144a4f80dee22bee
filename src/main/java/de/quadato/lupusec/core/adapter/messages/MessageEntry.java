/*
 * Holds one panel log row with public fields for its values plus a read flag. getDateText builds a
 * formatted date from the raw time on first use and caches it in dateText. Equality and hash code
 * depend on uid alone, so two entries with the same uid count as one in lists and sets.
 */
package de.quadato.lupusec.core.adapter.messages;

import de.quadato.common.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageEntry {

	public String area;
	public String dateText;
	public String event;
	public String sid;
	public String sname;
	public String time;
	public int type;
	public int uid;
	public String user;
	public String zone;

	public boolean read;

	public MessageEntry(final int uid, final String time, final String area, final String zone, final String sid
			, final String sname, final int type, final String user, final String event) {
		this.uid = uid;
		this.time = time;
		this.area = area;
		this.zone = zone;
		this.sid = sid;
		this.sname = sname;
		this.type = type;
		this.user = user;
		this.event = event;
	}

	/**
	 * The first call parses time with DateUtil.PanelString2Date and formats it as day.month.year
	 * with 24-hour time, without leading zeros on day and month. Later calls return the cached
	 * text even if time has changed since, until setDateText(null) clears the cache.
	 */
	public String getDateText() {
		if (dateText == null) {
			final Date dt = DateUtil.PanelString2Date(time);
			final SimpleDateFormat f = new SimpleDateFormat("d.M.yyyy HH:mm:ss", Locale.ROOT);
			dateText = f.format(dt);
		}
		return dateText;
	}

	public void setRead(boolean value) {
		read = value;
	}

	public String getArea() {
		return area;
	}


	public String getEvent() {
		return event;
	}

	public String getSid() {
		return sid;
	}

	public String getSname() {
		return sname;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getUid() {
		return uid;
	}

	public String getUser() {
		return user;
	}

	public String getZone() {
		return zone;
	}

	public boolean isRead() {
		return read;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	/**
	 * Changing uid also changes equals and hashCode, so an entry must not be re-keyed while it
	 * sits in a hashed collection.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	/** Identity is uid alone, as for XTMessage: a row the panel lists again is the same entry. */
	@Override
	public boolean equals(Object o) {
		return o instanceof MessageEntry && uid == ((MessageEntry) o).uid;
	}

	@Override
	public int hashCode() {
		return uid;
	}
}
