/*
 * Marks calendar days that have recordings on the device for one channel. getRecordedDays serves a
 * month's day bitset from a cache keyed "year:month". On a miss it stores a null placeholder and
 * starts a RetrieveTask that queries the record status in the background. Back on the main thread
 * the task stores the result, or drops the placeholder on failure, then notifies the listener so
 * the UI can ask again. Changing the channel or the enabled state clears the cache and bumps
 * cacheGeneration so late results are discarded. When disabled, every day counts as recorded and
 * uses the fallback background.
 */
package de.quadato.dahua.fragments.recorder.recordings;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORD_STATUS;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTime;

import java.util.BitSet;

class RecordingDecorator implements DayViewDecorator {
	public static final BitSet fullMask;

	static {
		// Four bytes of -1 set bits 0 to 31, one for each possible day index.
		fullMask = BitSet.valueOf(new byte[] {-1, -1, -1, -1});
	}

	public boolean enabled = true;
	public Drawable recordedBackground;
	public Drawable fallbackBackground;

	public int lastChannel = -1;
	// Incremented whenever the cache is cleared, so results of older fetches can be ignored
	public int cacheGeneration;
	// Keyed by YEAR + ":" + MONTH
	public LockableMap<String, BitSet> recordingCache = new ConcurrentDoubleLinkedHashMap<>();
	public OnDataChangedListener dataChangedListener;

	public RecordingDecorator() {
	}

	public RecordingDecorator(@Nullable final Drawable _recordedBackground, @Nullable final Drawable _fallbackBackground) {
		this();
		this.recordedBackground = _recordedBackground;
		this.fallbackBackground = _fallbackBackground;
	}

	/**
	 * Reads only the cache and never starts a fetch: a missing month or an in-flight null
	 * placeholder gives false, and day d maps to bit d - 1, so day 1 reads bit 0.
	 */
	public boolean hasRecording(final CalendarDay _day) {
		if (this.enabled) {
			final String key = String.valueOf(_day.getYear()) + ":" + String.valueOf(_day.getMonth());
			if (this.recordingCache.containsKey(key)) {
				final BitSet bs = this.recordingCache.get(key);
				return bs != null && bs.get(_day.getDay() - 1);
			}
		} else {
			return true;
		}
		return false;
	}

	@Nullable
	@UiThread
	public BitSet getRecordedDays(final int _year, final int _month, final int _channel) {
		if (this.enabled) {
			final String key = String.valueOf(_year) + ":" + String.valueOf(_month);
			// Cached months are served only while the channel stays the same.
			if (this.lastChannel == _channel) {
				if (this.recordingCache.containsKey(key)) {
					return this.recordingCache.get(key);
				}
			} else {
				// Cached months belong to the previous channel
				this.recordingCache.clear();
				this.cacheGeneration++;
				this.lastChannel = _channel;
			}
			// The null placeholder makes later calls for this month return null without starting a
			// second task while this one runs.
			this.recordingCache.put(key, null);
			// Parameters go in as year, month, channel, the order runInBackground reads them in.
			new RetrieveTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, _year, _month, _channel);
			return null;
		}
		// When disabled, every day counts as recorded and the shared static mask is returned.
		return fullMask;
	}

	@Override
	public boolean shouldDecorate(@NonNull final CalendarDay day) {
		return this.hasRecording(day);
	}

	@Override
	public void decorate(final DayViewFacade _view) {
		_view.setBackgroundDrawable(this.enabled ? this.recordedBackground : this.fallbackBackground);
		_view.setDaysDisabled(false);
	}

	public void setEnabled(final boolean _enabled) {
		// Toggling clears the cache and bumps the generation so results fetched under the old
		// state are dropped; setting the same value keeps the cache.
		if (_enabled != this.enabled) {
			this.recordingCache.clear();
			this.cacheGeneration++;
			this.enabled = _enabled;
		}
	}

	public void setOnDataChangedListener(final OnDataChangedListener _listener) {
		this.dataChangedListener = _listener;
	}

	public static class RetrieveTask extends SimpleAsyncTask<RecordingDecorator, Integer> {

		public int year;
		public int month;
		public int channel;
		public BitSet flags = new BitSet(32);
		public int generation;

		public RetrieveTask(final RecordingDecorator _bindedObject) {
			super(_bindedObject);
			// The generation is captured at creation and checked again in runOnMainThread.
			this.generation = _bindedObject.cacheGeneration;
		}

		@Override
		public boolean runInBackground(@Nullable final RecordingDecorator _bindedClass, @NonNull final Integer... _params) {
			// Any other parameter count reports failure.
			if (_bindedClass != null && _params.length == 3) {
				this.year = _params[0];
				this.month = _params[1];
				this.channel = _params[2];
				final NET_TIME time = new DahuaTime();
				time.dwYear = this.year;
				// The query gets month + 1, while the cache key built later keeps the unshifted
				// month.
				time.dwMonth = this.month + 1;
				final DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(false);
				// With no login object, or while logging out or still not logged in, the task
				// reports failure.
				if (login != null) {
					if (!login.isLoggedIn())
						login.logIn();
					if (login.isLoggedIn() && !login.isLoggingOut()) {
						final NET_RECORD_STATUS ds = new NET_RECORD_STATUS();
						final boolean success = INetSDK.QueryRecordStatus(login.getLoginHandle(), this.channel, 0xFF, time, null, ds, 30000);
						if (success) {
							// Each non-zero entry of ds.flag sets the matching bit, so entry 0
							// becomes bit 0, which hasRecording reads for day 1.
							for (int i = 0; i < ds.flag.length; ++i) {
								this.flags.set(i, ds.flag[i] != 0x00);
							}
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public void runOnMainThread(final boolean _success, @Nullable final RecordingDecorator _bindedClass) {
			// A changed generation means the channel or enabled state changed after the task was
			// created, so the result is dropped without touching the cache or the listener.
			if (_bindedClass != null && _bindedClass.cacheGeneration == this.generation) {
				final String key = String.valueOf(this.year) + ":" + String.valueOf(this.month);
				if (_success) {
					RecordingDecorator.getCache(_bindedClass).put(key, this.flags);
				} else {
					// Dropping the placeholder on failure lets the next getRecordedDays call start
					// a new fetch.
					RecordingDecorator.getCache(_bindedClass).remove(key);
				}
				// The listener hears about both success and failure.
				if (RecordingDecorator.getListener(_bindedClass) != null)
					RecordingDecorator.getListener(_bindedClass).onDataChanged(_success, this.year, this.month);
			}
		}
	}

	public static LockableMap getCache(final RecordingDecorator _obj) {
		return _obj.recordingCache;
	}

	public static OnDataChangedListener getListener(final RecordingDecorator _obj) {
		return _obj.dataChangedListener;
	}

	public interface OnDataChangedListener {
		void onDataChanged(final boolean _success, final int _year, final int _month);
	}
}
