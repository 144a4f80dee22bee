/*
 * Marks calendar days that have recordings on the device, loading one month at a time in the
 * background and caching the result. Months are keyed as year:month, where month is the value
 * passed in, one below the dwMonth sent to the SDK. Each cached BitSet has bit day-1 set for a
 * recorded day. getMonthRecords starts a RetrieveTask for an unknown month and stores null under
 * its key meanwhile; the task, back on the main thread, stores the days or drops the key and then
 * tells the listener. With queries disabled, getMonthRecords and isRecorded(CalendarDay) treat
 * every day as recorded.
 */
package de.quadato.dahua.fragments.ipc.recordings;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORD_STATUS;
import com.company.NetSDK.NET_TIME;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.collections.concurrency.LockableMap;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.calendarview.CalendarDay;
import de.quadato.common.views.calendarview.DayViewDecorator;
import de.quadato.common.views.calendarview.DayViewFacade;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.DahuaTime;

import java.util.ArrayList;

class RecordingDecorator implements DayViewDecorator {
    /**
     * Four bytes of -1 give 32 set bits, enough for any day of a month; getMonthRecords returns
     * this for any month while queries are disabled.
     */
    public static final java.util.BitSet ALL_DAYS = java.util.BitSet.valueOf(new byte[]{-1, -1, -1, -1});
    /**
     * A key mapped to null means a query for that month is still running; a missing key means no
     * query was made or the last one failed.
     */
    public final LockableMap<String, java.util.BitSet> cache = new ConcurrentDoubleLinkedHashMap<>();
    public Drawable backgroundDrawable;
    public OnDataChangedListener listener;
    public boolean queryDisabled;

    /**
     * Decorate a day
     *
     * @param view View to decorate
     */
    @Override
    public void decorate(@NonNull final DayViewFacade view) {
        view.setBackgroundDrawable(this.backgroundDrawable);
        // Days are re-enabled only while queries run; with queryDisabled set, their disabled state
        // is left unchanged.
        if (!this.queryDisabled) {
            view.setDaysDisabled(false);
        }
    }

    public boolean hasCachedMonth(final int year, final int month) {
        final String key = year + ":" + month;
        // Also false while a query for the month is pending, because the key then maps to null.
        return null != this.cache.get(key);
    }

    public boolean isRecorded(final int year, final int month, final int day) {
        final String key = year + ":" + month;
        final java.util.BitSet records = this.cache.get(key);
        // day is 1-based and is stored in bit day-1; a month that is uncached or still pending
        // yields false.
        return null != records && records.get(day - 1);
    }

    public boolean isRecorded(@NonNull final CalendarDay day) {
        // With queries off, every day is reported as recorded, matching the ALL_DAYS result of
        // getMonthRecords.
        if (this.queryDisabled) {
            return true;
        }
        final String key = day.getYear() + ":" + day.getMonth();
        if (this.cache.containsKey(key)) {
            final java.util.BitSet records = this.cache.get(key);
            return null != records && records.get(day.getDay() - 1);
        }
        return false;
    }

    @Nullable
    @UiThread
    public java.util.BitSet getMonthRecords(final int year, final int month) {
        if (!this.queryDisabled) {
            final String key = year + ":" + month;
            if (this.cache.containsKey(key)) {
                return this.cache.get(key);
            } else {
                // The null entry makes containsKey true, so later calls for this month return null
                // instead of starting a second task until the first one finishes.
                this.cache.put(key, null);
                new RetrieveTask(this).executeOnExecutor(Executors.ASYNC_EXECUTOR, year, month);
            }
        } else {
            return RecordingDecorator.ALL_DAYS;
        }
        return null;
    }

    /**
     * Return true if this decorator should decorate the given CalendarDay
     *
     * @param day {@link CalendarDay} being displayed in the calendar
     * @return true if this day should have the decorator applied
     */
    @Override
    public boolean shouldDecorate(@NonNull final CalendarDay day) {
        // Same lookup as isRecorded(CalendarDay) but without the queryDisabled shortcut, so no day
        // of a month is decorated before that month's data arrives.
        final String key = day.getYear() + ":" + day.getMonth();
        if (this.cache.containsKey(key)) {
            final java.util.BitSet records = this.cache.get(key);
            return null != records && records.get(day.getDay() - 1);
        }
        return false;
    }

    public RecordingDecorator() {
    }

    public RecordingDecorator(@Nullable final Drawable backgroundDrawable) {
        this();
        this.backgroundDrawable = backgroundDrawable;
    }

    public static LockableMap<String, java.util.BitSet> getCache(@NonNull final RecordingDecorator decorator) {
        return decorator.cache;
    }

    public static OnDataChangedListener getListener(@NonNull final RecordingDecorator decorator) {
        return decorator.listener;
    }

    public void setQueryDisabled(final boolean queryDisabled) {
        this.queryDisabled = queryDisabled;
    }

    public void setListener(final OnDataChangedListener listener) {
        this.listener = listener;
    }

    public static class RetrieveTask extends SimpleAsyncTask<RecordingDecorator, Integer> {
        public static final String TAG = RetrieveTask.class.getSimpleName();
        /**
         * Filled in the background, then stored in the cache as it is.
         */
        public final java.util.BitSet days = new java.util.BitSet(32);
        public int year;
        public int month;

        public RetrieveTask(@NonNull final RecordingDecorator reference) {
            super(reference);
        }

        @Override
        public boolean runInBackground(@Nullable final RecordingDecorator decorator, @NonNull final Integer... params) {
            boolean ret = false;
            // Expects exactly two parameters, year then month; anything else leaves ret false.
            if (null != decorator && params.length == 2) {
                this.year = params[0];
                this.month = params[1];

                final NET_TIME time = new DahuaTime();
                time.dwYear = this.year;
                // The SDK month is one above the given month, so month 0 queries with dwMonth 1.
                time.dwMonth = this.month + 1;
                final NET_RECORD_STATUS status = new NET_RECORD_STATUS();
                final DahuaLogin dahuaLogin = (DahuaLogin) DahuaSdk.GetLogin();
                if (null != dahuaLogin) {

                    // Logs in once if needed; the task fails if the session is still not logged in
                    // or the handle is 0.
                    if (!dahuaLogin.isLoggedIn()) {
                        dahuaLogin.logIn();
                    }

                    if (dahuaLogin.isLoggedIn()) {
                        final long loginID = MiscUtil.GetValueOrDefault(dahuaLogin.getLoginHandle(), 0L);
                        if (0L != loginID) {

                            // call query sdk
                            if (INetSDK.QueryRecordStatus(loginID, -1, 255, time, null, status, 30 * 1000)) {
                                // Flag entry i sets bit i, so the first entry stands for day 1 of
                                // the month.
                                for (int i = 0; i < status.flag.length; i++) {
                                    this.days.set(i, 0 != status.flag[i]);
                                }

                                if (ApplicationContextProvider.IsDebugable()) {
                                    final ArrayList<String> dayNames = new ArrayList<>();
                                    for (int i = 0; i < this.days.length(); i++) {
                                        if (this.days.get(i)) {
                                            dayNames.add(String.valueOf(i + 1));
                                        }
                                    }
                                    StringUtil.Join(", ", dayNames.toArray(new String[0]));
                                }
                                ret = true;
                            }
                        }
                    }
                }
            }

            return ret;
        }

        @Override
        public void runOnMainThread(final boolean ret, @Nullable final RecordingDecorator decorator) {
            if (null != decorator) {
                final String key = year + ":" + month;
                // On failure the key is removed, so the next getMonthRecords call for this month
                // starts a new query.
                if (ret) {
                    RecordingDecorator.getCache(decorator).put(key, this.days);
                } else {
                    RecordingDecorator.getCache(decorator).remove(key);
                }
                // The listener hears about both success and failure, together with the year and
                // month that make up the cache key.
                if (null != RecordingDecorator.getListener(decorator)) {
                    RecordingDecorator.getListener(decorator).onDataChanged(ret, this.year, this.month);
                }
            }
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged(boolean success, int year, int month);
    }
}
