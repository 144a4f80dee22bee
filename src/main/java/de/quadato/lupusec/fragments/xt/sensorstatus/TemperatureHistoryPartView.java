/*
 * Shows a sensor's temperature history as a graph, with four selectable periods (hour, day, week,
 * month) and arrow buttons that cycle through them. On attach it fetches the history adapter for
 * its id, sets temperature mode and the selected period, and asks for an update. The adapter's
 * callbacks show a busy state, then hand the entry list to ExtractDataTask on a background
 * executor. The task buckets the entries into one value per graph pixel and, on the main thread,
 * fills the graph, the interval caption and the average shown on the selected period's label.
 * Detaching cancels the request and drops the adapter.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.collections.concurrency.LockableSortedMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.history.HistoryEntry;
import de.quadato.lupusec.core.adapter.history.HistoryMode;
import de.quadato.lupusec.core.adapter.history.HistoryPeriod;
import de.quadato.lupusec.core.adapter.history.IHistoryAdapter;
import de.quadato.lupusec.views.graphview.GraphView;
import de.quadato.lupusec.views.selectabledetailtextview.SelectableDetailTextView;

import java.util.Date;
import java.util.Locale;

/**
 * Lint's ViewConstructor check is suppressed because the only constructor takes an adapter id, so
 * this view can only be created in code.
 */
@SuppressLint("ViewConstructor")
class TemperatureHistoryPartView extends LinearLayout implements IAdapter.OnGetListener, SelectableDetailTextView.OnCheckedChangeListener, View.OnClickListener {

    public final String adapterId;

    /**
     * Slots are filled in the same order as periods, so periodIndex addresses both arrays. A slot
     * stays null if its view is absent from the layout.
     */
    public final SelectableDetailTextView[] periodViews = new SelectableDetailTextView[4];
    public final static HistoryPeriod[] periods = { HistoryPeriod.Hour, HistoryPeriod.Day, HistoryPeriod.Week, HistoryPeriod.Month };
    /**
     * Shared by the arrow buttons and onCheckedChange, and read on attach to choose the first
     * period requested. It starts at 0, which is Hour, matching the selector that initViews
     * checks.
     */
    public int periodIndex = 0;

    public IHistoryAdapter historyAdapter;
    public TextView intervalDescription;
    public BusyLayout busyLayout;
    public GraphView graphView;
    public CustomTextView debugHourText;
    public CustomTextView debugDayText;
    public CustomTextView debugWeekText;
    public CustomTextView debugMonthText;
    /**
     * Set in onBeforeGet and read by onDataChange to show request duration in debug builds.
     */
    public long requestStartTime = 0;

    public TemperatureHistoryPartView(@NonNull Context context, @NonNull String adapterId) {
        super(context);
        this.adapterId = adapterId;
        initViews();
    }

    public final void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.view_background_no_padding);

        LayoutInflater.from(getContext()).inflate(R.layout.sensor_status_temperature_view, this, true);

        ImageButton leftUnit = findViewById(R.id.imbLeftUnit);
        if (leftUnit != null) {
            leftUnit.setOnClickListener(this);
        }
        ImageButton rightUnit = findViewById(R.id.imbRightUnit);
        if (rightUnit != null) {
            rightUnit.setOnClickListener(this);
        }

        // The hour selector starts checked and disabled; the checked selector is always the
        // disabled one, so it cannot be tapped off. Each selector's tag is its HistoryPeriod,
        // which lets selectPreviousPeriod, selectNextPeriod and the extraction task find it with
        // findViewWithTag.
        SelectableDetailTextView hour = findViewById(R.id.selViewHour);
        if (hour != null) {
            hour.setChecked(true);
            hour.setEnabled(false);
            hour.setCheckedChangeListener(this);
            hour.setTag(HistoryPeriod.Hour);
            this.periodViews[0] = hour;
        }
        SelectableDetailTextView day = findViewById(R.id.selViewDay);
        if (day != null) {
            day.setCheckedChangeListener(this);
            day.setTag(HistoryPeriod.Day);
            this.periodViews[1] = day;
        }
        SelectableDetailTextView week = findViewById(R.id.selViewWeek);
        if (week != null) {
            week.setCheckedChangeListener(this);
            week.setTag(HistoryPeriod.Week);
            this.periodViews[2] = week;
        }
        SelectableDetailTextView month = findViewById(R.id.selViewMonth);
        if (month != null) {
            month.setCheckedChangeListener(this);
            month.setTag(HistoryPeriod.Month);
            this.periodViews[3] = month;
        }

        this.busyLayout = findViewById(R.id.bulTemperature);
        this.intervalDescription = findViewById(R.id.txtIntervalDescription);
        this.graphView = findViewById(R.id.grvTemperature);

        if (this.graphView != null) {
            this.graphView.setStrokeWidth(0);
            this.graphView.setShowEndPoints(false);
            this.graphView.setUnitY("°C");
            // Edit mode is the layout preview, where no adapter exists, so fixed sample points are
            // drawn instead.
            if (this.isInEditMode()) {
                this.graphView.setData(getResources().getStringArray(R.array.monday_to_sunday_two_letter), new float[]{ 0.5f, 4f, 3f, 3.5f, 8.2f, 5.1f });
            }
        }
        // Debug text views are looked up only in debuggable builds and stay null otherwise.
        // onDataChange writes to them only under the same check.
        if (ApplicationContextProvider.IsDebugable()) {
            this.debugHourText = findViewById(R.id.txtDebugHour);
            this.debugDayText = findViewById(R.id.txtDebugDay);
            this.debugWeekText = findViewById(R.id.txtDebugWeek);
            this.debugMonthText = findViewById(R.id.txtDebugMonth);
        }
    }

    public final void selectPreviousPeriod() {
        // The index wraps around. From Hour (0), going back lands on Month (3). The adapter
        // request itself is made in onCheckedChange, which also re-derives periodIndex from the
        // checked view.
        periodIndex--;
        if (periodIndex < 0) {
            periodIndex += periods.length;
        }
        SelectableDetailTextView previousPeriod = findViewWithTag(periods[periodIndex]);
        if (previousPeriod != null) {
            previousPeriod.setChecked(true);
        }
    }

    public final void selectNextPeriod() {
        // Wraps forward: from Month (3), going next lands on Hour (0).
        periodIndex++;
        if (periodIndex >= periods.length) {
            periodIndex -= periods.length;
        }
        SelectableDetailTextView nextPeriod = findViewWithTag(periods[periodIndex]);
        if (nextPeriod != null) {
            nextPeriod.setChecked(true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter is obtained once per attach. onDetachedFromWindow clears it, so a re-attach
        // fetches it again and requests the currently selected period.
        if (historyAdapter == null) {
            this.historyAdapter = AdapterManager.GetHistoryAdapter(this.adapterId);
            if (this.historyAdapter != null) {
                // Mode and period are set before the listener is registered and update is called,
                // so the first fetch already uses the selected period.
                this.historyAdapter.setMode(HistoryMode.Temperature);
                this.historyAdapter.setPeriod(periods[this.periodIndex]);
                if (this.historyAdapter != null) {
                    this.historyAdapter.setOnGetListener(this);
                    this.historyAdapter.update();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.historyAdapter !=  null) {
            // Cancels any running request and clears both listeners before dropping the reference,
            // so the adapter no longer calls back into a detached view. The null reference also
            // makes the next attach fetch the adapter again.
            this.historyAdapter.cancel();
            this.historyAdapter.setOnGetListener(null);
            this.historyAdapter.setOnErrorListener(null);
            this.historyAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onBeforeGet() {
        if (this.busyLayout != null) {
            this.busyLayout.setBusy(true);
        }
        if (this.intervalDescription != null) {
            this.intervalDescription.setText(Strings.Get(R.string.retrieving_ddd));
        }
        // The start time is taken here so onDataChange can show how long the request took.
        this.requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCheckedChange(SelectableDetailTextView selectableDetailTextView, boolean isChecked) {
        // Unchecking events are ignored, including the ones this method causes below when it
        // unchecks the other selectors.
        if (isChecked) {
            selectableDetailTextView.setEnabled(false);
            this.periodIndex = CollectionsUtil.IndexOf(this.periodViews, selectableDetailTextView);
            if (this.historyAdapter != null) {
                this.historyAdapter.setPeriod((HistoryPeriod)selectableDetailTextView.getTag());
                // Any request still running for the previous period is cancelled before the new
                // period is requested.
                this.historyAdapter.cancel();
                this.historyAdapter.update();
            }
            // Views are compared by id. Every other selector is re-enabled and unchecked, so
            // exactly one stays checked and disabled.
            for (SelectableDetailTextView periodView : this.periodViews) {
                if (periodView != null && periodView.getId() != selectableDetailTextView.getId()) {
                    periodView.setEnabled(true);
                    periodView.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imbLeftUnit) {
            this.selectPreviousPeriod();
        }
        if (view.getId() == R.id.imbRightUnit) {
            this.selectNextPeriod();
        }
    }

    @Override
    public void onDataChange() {
        // Results are ignored when the adapter was released, the view is detached, or there is no
        // graph to draw on.
        if (this.historyAdapter != null && this.isAttachedToWindow() && this.graphView != null) {
            final ConcurrentArrayList<HistoryEntry> entries = new ConcurrentArrayList<>(this.historyAdapter.getList(HistoryMode.Temperature));
            long startTime = System.currentTimeMillis();
            // The graph's pixel width becomes the task's pointCount, so each pixel column gets one
            // bucket of time.
            int graphPixelWidth = this.graphView.getGraphPixelWidth();
            ExtractDataTask extractDataTask = null;
            switch (this.historyAdapter.getPeriod()) {
                case Hour:
                    // Hour and Day both label the axis as times of day with stepCount 5. Month
                    // later uses day.month labels with stepCount 6.
                    extractDataTask = new ExtractDataTask(this, HistoryPeriod.Hour, "HH:mm", new Date(this.historyAdapter.getMinimumDate()), new Date(this.historyAdapter.getMaximumDate()), 5, graphPixelWidth, this.historyAdapter.getMinimumDate(), this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        // Elapsed time is measured from onBeforeGet to when extraction is
                        // dispatched, not to when it finishes. It is shown with two decimals, for
                        // example 1234 ms becomes "1.23s".
                        MiscUtil.UpdateText(debugHourText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugHourText, true);
                    }
                    break;
                case Day:
                    extractDataTask = new ExtractDataTask(this, HistoryPeriod.Day, "HH:mm", new Date(this.historyAdapter.getMinimumDate()), new Date(this.historyAdapter.getMaximumDate()), 5, graphPixelWidth, this.historyAdapter.getMinimumDate(), this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugDayText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugDayText, true);
                    }
                    break;
                case Week:
                    // Builds seven day labels ending with today, oldest first. Date.getDay gives 0
                    // for Sunday. If today is Tuesday (2), i=0 puts day 2 into slot 6 and i=3
                    // gives -1, wrapped to 6, in slot 3.
                    int dayOfWeek = new Date(System.currentTimeMillis()).getDay();
                    String[] pointLabels = new String[7];
                    for (int i = 0; i < 7; i++) {
                        int day = dayOfWeek - i;
                        if (day < 0) {
                            day += 7;
                        }
                        pointLabels[6 - i] = Strings.GetShortDayOfWeek(day);
                    }
                    extractDataTask = new ExtractDataTask(this, HistoryPeriod.Week, pointLabels, new Date(this.historyAdapter.getMinimumDate()), new Date(this.historyAdapter.getMaximumDate()), graphPixelWidth, this.historyAdapter.getMinimumDate(), this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugWeekText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugWeekText, true);
                    }
                    break;
                case Month:
                    extractDataTask = new ExtractDataTask(this, HistoryPeriod.Month, "d.M.", new Date(this.historyAdapter.getMinimumDate()), new Date(this.historyAdapter.getMaximumDate()), 6, graphPixelWidth, this.historyAdapter.getMinimumDate(), this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugMonthText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugMonthText, true);
                    }
                    break;
            }
            // The extraction runs off the main thread. Its result is applied in
            // ExtractDataTask.runOnMainThread.
            extractDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, entries);
        }
    }

    @Override
    public void onDataUnchanged() {
        // An unchanged result is redrawn the same way as a changed one.
        this.onDataChange();
    }

    /**
     * Turns history entries into a fixed number of evenly spaced values plus their sum. The first
     * constructor is for fixed axis labels (used by Week) and the second for date-formatted labels
     * with a step count. Both turn the millisecond bounds into seconds and split the span into
     * pointCount buckets of step seconds each.
     */
    public static class ExtractDataTask extends SimpleAsyncTask<TemperatureHistoryPartView, LockableList<HistoryEntry>> {
        public final boolean useFormat;
        public final String format;
        public final HistoryPeriod period;
        /**
         * Keyed by each bucket's time offset in seconds, in ascending order, so values() come out
         * in time order for the graph.
         */
        public final LockableSortedMap<Float, Float> valuesByTime = new LockableSortedMap<>(Comparators.FloatComparator);
        public final int pointCount;
        public final float step;
        public final long maxSeconds;
        public final long minSeconds;
        public final long spanSeconds;
        public int stepCount;
        public final String[] labels;
        public float totalValue = 0;
        public final Date minDate;
        public final Date maxDate;

        public ExtractDataTask(TemperatureHistoryPartView oTarget, HistoryPeriod period, String[] labels, Date minDate, Date maxDate, int pointCount, long minMilliSecond, long maxMilliSecond) {
            super(oTarget);
            this.labels = labels;
            this.useFormat = false;
            this.format = null;
            this.period = period;
            this.pointCount = pointCount;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minSeconds = minMilliSecond / 1000;
            this.maxSeconds = maxMilliSecond / 1000;
            this.spanSeconds = this.maxSeconds - this.minSeconds;
            // Seconds per bucket. For example, a 3600 s span over a 720 px graph gives a step of 5
            // s.
            this.step = (float) spanSeconds / (float) pointCount;
        }

        /**
         * Here pointCount is the graph's pixel width; stepCount is the number passed just before
         * it (5 or 6 from onDataChange).
         */
        public ExtractDataTask(TemperatureHistoryPartView oTarget, HistoryPeriod period, String format, Date minDate, Date maxDate, int stepCount, int pointCount, long minMilliSecond, long maxMilliSecond) {
            super(oTarget);
            this.labels = null;
            this.useFormat = true;
            this.format = format;
            this.stepCount = stepCount;
            this.period = period;
            this.pointCount = pointCount;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minSeconds = minMilliSecond / 1000;
            this.maxSeconds = maxMilliSecond / 1000;
            this.spanSeconds = this.maxSeconds - this.minSeconds;
            this.step = (float) spanSeconds / (float) pointCount;
        }

        @Override
        public boolean runInBackground(@Nullable TemperatureHistoryPartView target, @NonNull LockableList<HistoryEntry>... args) {
            // Only a single list argument is processed; anything else yields false. An empty list
            // still returns true, leaving no values and a total of 0.
            if (args.length == 1) {
                final LockableList<HistoryEntry> datapoints = args[0];
                ValueHolder[] valueHolders = new ValueHolder[this.pointCount];
                for (int i = 0; i < valueHolders.length; i++) {
                    valueHolders[i] = new ValueHolder();
                }
                if (datapoints.size() > 0) {
                    synchronized (datapoints.getSynchronizingObject()) {
                        // start is the bucket of the first entry in the list; entry times are in
                        // seconds, like minSeconds.
                        int start = (int)(((datapoints.get(0).getTime() - this.minSeconds)) / this.step);
                        for (HistoryEntry datapoint : datapoints) {
                            // Entries whose bucket falls outside 0..pointCount-1 are dropped. Each
                            // kept value is rounded to one decimal, for example 21.46 becomes 215
                            // / 10 = 21.5, and a bucket keeps its highest value.
                            int index = (int) ((datapoint.getTime() - this.minSeconds) / this.step);
                            if (index >= 0 && index < this.pointCount) {
                                valueHolders[index].add(((float)Math.round(datapoint.getValue() * 10))/10f);
                            }
                        }

                        // fill up unfilled holders with first value
                        for (int i = 0; i < start; i++) {
                            // Leading buckets before start share the start bucket's holder, so the
                            // graph begins flat at the first bucket's value instead of at zero.
                            valueHolders[i] = valueHolders[start];
                        }

                        // Empty buckets, still NaN, carry the last seen value forward. Before any
                        // value has been seen that value is 0.
                        float lastValue = 0f;
                        for (int i = 0; i < this.pointCount; i++) {
                            if (!Float.isNaN(valueHolders[i].getValue()))
                            {
                                lastValue = valueHolders[i].getValue();
                            }
                            float time = i * this.step;
                            this.valuesByTime.put(time, lastValue);
                            // The total covers every bucket, including carried-forward ones, so
                            // the average is weighted by time rather than by entry count.
                            this.totalValue += lastValue;
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean validResult, @Nullable TemperatureHistoryPartView target) {
            // The view is taken from the task's stored reference, and the graph is updated only if
            // that view and its graph still exist.
            TemperatureHistoryPartView view = this.getReference();
            if (validResult && view != null && TemperatureHistoryPartView.getGraphView(view) != null) {
                if (this.useFormat) {
                    TemperatureHistoryPartView.getGraphView(view).setData(this.minDate, this.maxDate, this.format, this.stepCount, CollectionsUtil.ToArray(this.valuesByTime.values().toArray(new Float[0])));
                }
                else {
                    TemperatureHistoryPartView.getGraphView(view).setData(this.labels, CollectionsUtil.ToArray(this.valuesByTime.values().toArray(new Float[0])));
                }
            }
            // Average to one decimal. For example, a total of 2050 over 100 points gives
            // round(205) / 10 = 20.5.
            float averageValue = ((float)Math.round(this.totalValue * 10 / this.pointCount))/10f;

            if (view != null) {
                if (TemperatureHistoryPartView.getBusyLayout(view) != null) {
                    // The busy state is cleared whenever the view still exists, even if the
                    // extraction produced no result.
                    TemperatureHistoryPartView.getBusyLayout(view).setBusy(false);
                }

                if (TemperatureHistoryPartView.getIntervalDescription(view) != null) {
                    // Hour shows a from–to time range, Day shows only the end date, and Week and
                    // Month show a from–to day.month range.
                    switch (period) {
                        case Hour:
                            String text = DateUtil.ToString(this.minDate, "HH:mm") + " - " + DateUtil.ToString(this.maxDate, "HH:mm");
                            TemperatureHistoryPartView.getIntervalDescription(view).setText(text);
                            break;
                        case Day:
                            TemperatureHistoryPartView.getIntervalDescription(view).setText(DateUtil.ToString(this.maxDate, "dd.MM.yyyy"));
                            break;
                        case Week:
                        case Month:
                            text = DateUtil.ToString(this.minDate, "dd.MM.") + " - " + DateUtil.ToString(this.maxDate, "dd.MM.");
                            TemperatureHistoryPartView.getIntervalDescription(view).setText(text);
                            break;
                    }
                }

                // The average is written onto the selector tagged with this task's period, for
                // example "Ø 20.5°C".
                SelectableDetailTextView selectableDetailTextView = view.findViewWithTag(this.period);
                if (selectableDetailTextView != null) {
                    selectableDetailTextView.setText("Ø " + averageValue + "°C");
                }
            }
        }

        /**
         * Keeps the largest value added to one bucket. It stays NaN until the first add, which
         * marks the bucket as empty for the carry-forward step.
         */
        public static class ValueHolder {
            public float maxValue = Float.NaN;

            public void add(float value) {
                if (Float.isNaN(this.maxValue)) {
                    this.maxValue = value;
                }
                else {
                    this.maxValue = Math.max(this.maxValue, value);
                }
            }

            public float getValue() {
                return this.maxValue;
            }
        }
    }

    /**
     * Static accessors let ExtractDataTask reach the target's views; each returns null if the
     * layout lacked that view.
     */
    public static BusyLayout getBusyLayout(TemperatureHistoryPartView oTarget) {
        return oTarget.busyLayout;
    }

    public static GraphView getGraphView(TemperatureHistoryPartView oTarget) {
        return oTarget.graphView;
    }

    public static TextView getIntervalDescription(TemperatureHistoryPartView oTarget) {
        return oTarget.intervalDescription;
    }
}
