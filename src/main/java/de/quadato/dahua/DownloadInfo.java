/*
 * Holds a recording download request as a channel, a start and end time in epoch milliseconds, and
 * an estimated byte count, and carries it through WorkManager Data. buildData writes the four keys
 * that getDownloadInfoFrom reads back, so the key strings must stay identical in both methods.
 */
package de.quadato.dahua;

import androidx.work.Data;

import java.io.Serializable;
import java.util.Date;

public final class DownloadInfo implements Serializable {
	public static final long			serialVersionUID	= 5494452138683997243L;
	public int			channel;
	public long			starttime;
	public long			endtime;
	public long			estimatedDownloadBytes;

	public DownloadInfo() {
		super();
	}

	public static DownloadInfo getDownloadInfoFrom(Data data) {
		int channel = data.getInt("CHANNEL", 0);
		// A missing estimate defaults to 1 rather than 0.
		long estimatedBytes = data.getLong("ESTIMATEDBYTES", 1);
		long starttime = data.getLong("STARTTIME", 0);
		// A missing or zero time is replaced by the current time. A Data holding neither time
		// therefore yields a range whose start and end are both close to the moment of the call.
		if (starttime == 0)
			starttime = new Date().getTime();
		long endtime = data.getLong("ENDTIME", 0);
		if (endtime == 0)
			endtime = new Date().getTime();
		return new DownloadInfo(channel, starttime, endtime, estimatedBytes);
	}

	public DownloadInfo(final int channel, final Date starttime, final Date endtime, final long estimatedDownloadBytes) {
		// The Date arguments must not be null, since getTime is called on them directly.
		this(channel, starttime.getTime(), endtime.getTime(), estimatedDownloadBytes);

	}

	public DownloadInfo(final int channel, final long starttime, final long endtime, final long estimatedDownloadBytes) {
		super();
		this.channel = channel;
		this.starttime = starttime;
		this.endtime = endtime;
		this.estimatedDownloadBytes = estimatedDownloadBytes;
	}

	public Data.Builder buildData() {
		return new Data.Builder()
		        .putInt("CHANNEL", channel)
		        .putLong("STARTTIME", starttime)
		        .putLong("ENDTIME", endtime)
		        .putLong("ESTIMATEDBYTES", estimatedDownloadBytes);
	}

	/**
	 * Each call returns a new Date, so changing the result leaves the stored long untouched.
	 */
	public Date getEndtime() {
		return new Date(endtime);
	}

	public long getEndtimeAsLong() {
		return endtime;
	}

	public Date getStarttime() {
		return new Date(starttime);
	}

	public long getStarttimeAsLong() {
		return starttime;
	}
}
