/*
 * Shows a power-consumption graph for one history adapter, with four period selectors (hour, day,
 * week, month) and left/right buttons that step through them. The adapter is looked up by key on
 * attach, set to power mode and the selected period, and asked to update; onBeforeGet marks the
 * view busy. onDataChange hands the adapter's power list to a background ExtractDataTask, which
 * buckets the entries into samples and then, on the main thread, fills the graph, clears the busy
 * state, and writes the interval text and average. Picking a period restarts the request.
 * Detaching cancels the adapter and drops it, so the next attach fetches and registers it again.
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
 * Layout root that is also the listener for the adapter, the two arrow buttons and every period
 * view, so all callbacks meet in this class.
 */
@SuppressLint("ViewConstructor")
class PowerConsumptionPartView extends LinearLayout implements IAdapter.OnGetListener, View.OnClickListener, SelectableDetailTextView.OnCheckedChangeListener {

    /**
     * Order must match the periodViews indices and the tags set in setupViews: 0 hour, 1 day, 2
     * week, 3 month; selectedIndex indexes into both.
     */
    private static final HistoryPeriod[] periods = { HistoryPeriod.Hour, HistoryPeriod.Day, HistoryPeriod.Week, HistoryPeriod.Month };
    /**
     * Null until onAttachedToWindow finds it and again after onDetachedFromWindow, so every use
     * checks for null.
     */
    private IHistoryAdapter historyAdapter;

    private BusyLayout busyLayout;
    private GraphView graphView;
    /**
     * Slots stay null for any selector the inflated layout lacks; onCheckedChange skips null
     * entries.
     */
    private final SelectableDetailTextView[] periodViews = new SelectableDetailTextView[4];
    /**
     * Only looked up when the app is debuggable, and only used under the same check, so they stay
     * null otherwise.
     */
    private CustomTextView debugHourText, debugDayText, debugWeekText, debugMonthText;
    private TextView intervalDescription;
    private final String adapterKey;
    /**
     * Starts at 0 to match the hour view, which setupViews checks and disables.
     */
    private int selectedIndex = 0;
    /**
     * Set in onBeforeGet; onDataChange subtracts it to show request time in the debug texts.
     */
    private long requestStartTime = 0;

    /**
     * The layout is inflated and wired at once, but no data is requested until the view is
     * attached to a window.
     */
    public PowerConsumptionPartView(@NonNull final Context context, @NonNull final String adapterKey) {
        super(context);
        this.adapterKey = adapterKey;
        this.setupViews();
    }

    private void setupViews() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.view_background_no_padding);
        // Inflates into this view (attachToRoot true), so the findViewById calls below search this
        // view's own children.
        LayoutInflater.from(this.getContext()).inflate(R.layout.sensor_status_power_view, this, true);

        final ImageButton imbLeftUnit = (ImageButton) this.findViewById(R.id.imbLeftUnit);
        if (imbLeftUnit != null) {
            imbLeftUnit.setOnClickListener(this);
        }
        final ImageButton imbRightUnit = (ImageButton) this.findViewById(R.id.imbRightUnit);
        if (imbRightUnit != null) {
            imbRightUnit.setOnClickListener(this);
        }
        final SelectableDetailTextView selViewHour = (SelectableDetailTextView) this.findViewById(R.id.selViewHour);
        if (selViewHour != null) {
            // Hour starts checked and disabled, the same state onCheckedChange gives any chosen
            // period, so one selector is active before any tap.
            selViewHour.setChecked(true);
            selViewHour.setEnabled(false);
            selViewHour.setCheckedChangeListener(this);
            // The HistoryPeriod tag is what findViewWithTag matches in the arrow handlers and in
            // the task's result code, and what onCheckedChange passes to the adapter.
            selViewHour.setTag(HistoryPeriod.Hour);
            this.periodViews[0] = selViewHour;
        }
        final SelectableDetailTextView selViewDay = (SelectableDetailTextView) this.findViewById(R.id.selViewDay);
        if (selViewDay != null) {
            selViewDay.setCheckedChangeListener(this);
            selViewDay.setTag(HistoryPeriod.Day);
            this.periodViews[1] = selViewDay;
        }
        final SelectableDetailTextView selViewWeek = (SelectableDetailTextView) this.findViewById(R.id.selViewWeek);
        if (selViewWeek != null) {
            selViewWeek.setCheckedChangeListener(this);
            selViewWeek.setTag(HistoryPeriod.Week);
            this.periodViews[2] = selViewWeek;
        }
        final SelectableDetailTextView selViewMonth = (SelectableDetailTextView) this.findViewById(R.id.selViewMonth);
        if (selViewMonth != null) {
            selViewMonth.setCheckedChangeListener(this);
            selViewMonth.setTag(HistoryPeriod.Month);
            this.periodViews[3] = selViewMonth;
        }
        this.busyLayout = (BusyLayout) this.findViewById(R.id.bulPower);
        this.intervalDescription = (TextView) this.findViewById(R.id.txtIntervalDescription);
        this.graphView = (GraphView) this.findViewById(R.id.grvPower);
        if (this.graphView != null) {
            this.graphView.setStrokeWidth(0);
            this.graphView.setShowEndPoints(false);
            this.graphView.setUnitY("KW");
            // In a layout editor preview there is no adapter, so fixed sample points are drawn
            // instead.
            if (this.isInEditMode()) {
                final String[] labels = this.getResources().getStringArray(R.array.monday_to_sunday_two_letter);
                this.graphView.setData(labels, new float[] { 0.5f, 4f, 3f, 3.5f, 8.2f, 5.1f });
            }
        }
        if (ApplicationContextProvider.IsDebugable()) {
            this.debugHourText = (CustomTextView) this.findViewById(R.id.txtDebugHour);
            this.debugDayText = (CustomTextView) this.findViewById(R.id.txtDebugDay);
            this.debugWeekText = (CustomTextView) this.findViewById(R.id.txtDebugWeek);
            this.debugMonthText = (CustomTextView) this.findViewById(R.id.txtDebugMonth);
        }
    }

    /**
     * Wraps below zero: from index 0 (hour), 0 - 1 = -1 plus 4 gives 3 (month).
     */
    private void selectPreviousPeriod() {
        this.selectedIndex--;
        if (this.selectedIndex < 0) {
            this.selectedIndex += periods.length;
        }
        // Only checks the view; onCheckedChange, registered on each period view, then updates
        // selectedIndex again and reloads.
        final SelectableDetailTextView periodView = (SelectableDetailTextView) this.findViewWithTag(periods[this.selectedIndex]);
        if (periodView != null) {
            periodView.setChecked(true);
        }
    }

    /**
     * Wraps at the end: from index 3 (month), 3 + 1 = 4 minus 4 gives 0 (hour).
     */
    private void selectNextPeriod() {
        this.selectedIndex++;
        if (this.selectedIndex >= periods.length) {
            this.selectedIndex -= periods.length;
        }
        final SelectableDetailTextView periodView = (SelectableDetailTextView) this.findViewWithTag(periods[this.selectedIndex]);
        if (periodView != null) {
            periodView.setChecked(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped when an adapter is still held, so a second attach without a detach does not
        // register or update twice.
        if (this.historyAdapter == null) {
            this.historyAdapter = AdapterManager.GetHistoryAdapter(this.adapterKey);
            if (this.historyAdapter != null) {
                this.historyAdapter.setMode(HistoryMode.Power);
                // Matches the checked period view: selViewHour, checked and disabled in
                // setupViews, until another is chosen.
                this.historyAdapter.setPeriod(periods[this.selectedIndex]);
                if (this.historyAdapter != null) {
                    // The listener is set before update() so the adapter's callbacks for this
                    // first request reach this view.
                    this.historyAdapter.setOnGetListener(this);
                    this.historyAdapter.update();
                }
            }
        }
    }

    @Override
    public void onBeforeGet() {
        // Busy state set here is cleared only by the task's runOnMainThread, reached through
        // onDataChange or onDataUnchanged.
        if (this.busyLayout != null) {
            this.busyLayout.setBusy(true);
        }
        if (this.intervalDescription != null) {
            this.intervalDescription.setText(Strings.Get(R.string.retrieving_ddd));
        }
        this.requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCheckedChange(final SelectableDetailTextView view, final boolean isChecked) {
        // Unchecking the other views below calls back with false; that call is ignored here, so
        // the loop does not recurse into another reload.
        if (isChecked) {
            // The chosen view is disabled and every other view re-enabled and unchecked, leaving
            // one active selector.
            view.setEnabled(false);
            // Keeps arrow navigation in step with a direct tap on a selector.
            this.selectedIndex = CollectionsUtil.IndexOf(this.periodViews, view);
            if (this.historyAdapter != null) {
                this.historyAdapter.setPeriod((HistoryPeriod) view.getTag());
                // Cancel comes before update so the adapter restarts with the new period.
                this.historyAdapter.cancel();
                this.historyAdapter.update();
            }
            for (final SelectableDetailTextView periodView : this.periodViews) {
                if ((periodView != null) && (periodView.getId() != view.getId())) {
                    periodView.setEnabled(true);
                    periodView.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Two separate checks by id; each click matches at most one button.
        if (v.getId() == R.id.imbLeftUnit) {
            this.selectPreviousPeriod();
        }
        if (v.getId() == R.id.imbRightUnit) {
            this.selectNextPeriod();
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onDataChange() {
        // Runs only while attached with a graph; after detach the adapter is null and late
        // callbacks do nothing.
        if ((this.historyAdapter != null) && this.isAttachedToWindow() && (this.graphView != null)) {
            // The power list is wrapped in a new ConcurrentArrayList, which the task receives as
            // its single argument.
            final ConcurrentArrayList<HistoryEntry> powerEntries = new ConcurrentArrayList<>(this.historyAdapter.getList(HistoryMode.Power));

            final long time = System.currentTimeMillis();
            // One sample per graph pixel for hour, day and month; week uses seven samples instead,
            // one per day label.
            final int sampleCount = this.graphView.getGraphPixelWidth();

            AsyncTask task = null;

            switch (this.historyAdapter.getPeriod()) {
                case Hour:
                    // The 5 is passed through as stepCount to GraphView.setData together with the
                    // date range and time format.
                    task = new ExtractDataTask(
                            this,
                            HistoryPeriod.Hour,
                            "HH:mm",
                            new Date(this.historyAdapter.getMinimumDate()),
                            new Date(this.historyAdapter.getMaximumDate()),
                            5,
                            sampleCount,
                            this.historyAdapter.getMinimumDate(),
                            this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        // Elapsed time since onBeforeGet in seconds with two decimals, e.g. 1.234
                        // s shows as "1.23s".
                        MiscUtil.UpdateText(this.debugHourText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(this.debugHourText, true);
                    }
                    break;
                case Day:
                    task = new ExtractDataTask(
                            this,
                            HistoryPeriod.Day,
                            "HH:mm",
                            new Date(this.historyAdapter.getMinimumDate()),
                            new Date(this.historyAdapter.getMaximumDate()),
                            5,
                            sampleCount,
                            this.historyAdapter.getMinimumDate(),
                            this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(this.debugDayText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(this.debugDayText, true);
                    }
                    break;
                case Week:
                    final Date day = new Date(System.currentTimeMillis());
                    // Date.getDay gives 0 for Sunday to 6 for Saturday.
                    final int today = day.getDay();
                    final String[] days = new String[7];
                    // Fills labels from the end, so the last label is today and the first is six
                    // days back: with today 2, slots 0 to 6 get 3, 4, 5, 6, 0, 1, 2.
                    for (int i = 0; i < 7; i++) {
                        int weekDay = today - i;
                        if (weekDay < 0) {
                            weekDay += 7;
                        }
                        days[6 - i] = Strings.GetShortDayOfWeek(weekDay);
                    }
                    task = new ExtractDataTask(
                            this,
                            HistoryPeriod.Week,
                            days,
                            new Date(this.historyAdapter.getMinimumDate()),
                            new Date(this.historyAdapter.getMaximumDate()),
                            7,
                            this.historyAdapter.getMinimumDate(),
                            this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(this.debugWeekText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(this.debugWeekText, true);
                    }
                    break;
                case Month:
                    task = new ExtractDataTask(
                            this,
                            HistoryPeriod.Month,
                            "d.M.",
                            new Date(this.historyAdapter.getMinimumDate()),
                            new Date(this.historyAdapter.getMaximumDate()),
                            6,
                            sampleCount,
                            this.historyAdapter.getMinimumDate(),
                            this.historyAdapter.getMaximumDate());
                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(this.debugMonthText, String.format(Locale.ROOT, "%.2fs", (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.requestStartTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(this.debugMonthText, true);
                    }
                    break;
            }
            // runInBackground rejects any argument count other than one, so the list goes in a
            // one-element array.
            task.executeOnExecutor(Executors.ASYNC_EXECUTOR, new LockableList[] { powerEntries });
        }
    }

    @Override
    public void onDataUnchanged() {
        // Uses the same path as a change because only the task's result clears the busy state set
        // in onBeforeGet.
        this.onDataChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are cleared and the field nulled so the adapter no longer calls back into a
        // detached view and the next attach fetches and registers it again.
        if (this.historyAdapter != null) {
            this.historyAdapter.cancel();
            this.historyAdapter.setOnGetListener(null);
            this.historyAdapter.setOnErrorListener(null);
            this.historyAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * A static nested class holds no implicit reference to the view; it reaches it only through
     * the reference given to SimpleAsyncTask.
     */
    private static class ExtractDataTask extends SimpleAsyncTask<PowerConsumptionPartView, LockableList<HistoryEntry>> {

        /**
         * Keyed by sample offset from startSeconds and sorted, so values() hands the graph the
         * samples in time order.
         */
        private final LockableSortedMap<Float, Float> valuesByTime = new LockableSortedMap<>(Comparators.FloatComparator);
        /**
         * Adapter times arrive in milliseconds and are divided down to seconds, the unit of
         * HistoryEntry.getTime in runInBackground.
         */
        private final long startSeconds;
        private final long endSeconds;
        private final long durationSeconds;
        private final int sampleCount;
        /**
         * Width of one sample in seconds: a 3600 s range over 300 pixels gives 12 s per sample.
         */
        private final float secondsPerSample;
        private final HistoryPeriod period;
        private final Date startDate, endDate;
        /**
         * True for the time-format constructor, false for the label constructor; runOnMainThread
         * picks the matching GraphView.setData call.
         */
        private final boolean useDateRange;
        private final String timeFormat;
        private final String[] labels;
        /**
         * Left at 0 by the label constructor, which has no step argument.
         */
        private int stepCount;
        /**
         * Total of all filled sample values; runOnMainThread divides it by sampleCount for the
         * average.
         */
        private float sum = 0;

        private ExtractDataTask(final PowerConsumptionPartView reference, final HistoryPeriod historyPeriod, final String timeFormat, final Date minimumDate, final Date maximumDate, final int step, final int sampleCount, final long minimumUnixTime, final long maximumUnixTime) {
            super(reference);

            this.labels = null;
            this.timeFormat = timeFormat;
            this.stepCount = step;
            this.period = historyPeriod;
            this.sampleCount = sampleCount;
            this.startDate = minimumDate;
            this.endDate = maximumDate;
            this.startSeconds = minimumUnixTime / 1000;
            this.endSeconds = maximumUnixTime / 1000;
            this.durationSeconds = this.endSeconds - this.startSeconds;
            this.secondsPerSample = this.durationSeconds / (float) sampleCount;
            this.useDateRange = true;
        }

        /**
         * Label variant used for the week: sampleCount equals the number of labels, one sample per
         * day.
         */
        private ExtractDataTask(final PowerConsumptionPartView reference, final HistoryPeriod historyPeriod, final String[] labels, final Date minimumDate, final Date maximumDate, final int sampleCount, final long minimumUnixTime, final long maximumUnixTime) {
            super(reference);

            this.labels = labels;
            this.timeFormat = null;
            this.period = historyPeriod;
            this.sampleCount = sampleCount;
            this.startDate = minimumDate;
            this.endDate = maximumDate;
            this.startSeconds = minimumUnixTime / 1000;
            this.endSeconds = maximumUnixTime / 1000;
            this.durationSeconds = this.endSeconds - this.startSeconds;
            this.secondsPerSample = this.durationSeconds / (float) sampleCount;
            this.useDateRange = false;
        }

        @Override
        @SuppressWarnings({"unchecked", "ForLoopReplaceableByForEach"})
        public boolean runInBackground(@Nullable PowerConsumptionPartView reference, @NonNull LockableList<HistoryEntry>[] objects) {
            if (objects.length != 1) {
                return false;
            }

            final LockableList<HistoryEntry> data = objects[0];
            // Each slot starts as a ValueHolder whose value is NaN, meaning no entry fell into it
            // yet.
            final ValueHolder[] outValues = new ValueHolder[this.sampleCount];
            for (int i = 0; i < this.sampleCount; i++) {
                outValues[i] = new ValueHolder();
            }
            if (data.size() > 0) {
                // Holds the list's lock for the whole walk so it cannot change while being read.
                synchronized (data.getSynchronizingObject()) {
                    // Slot of the first entry in list order, capped at the last slot; an offset of
                    // -5 s with 12 s samples truncates toward zero to slot 0.
                    final int firstOutIndex = Math.min((int) ((data.get(0).getTime() - this.startSeconds) / this.secondsPerSample), this.sampleCount - 1);
                    for (HistoryEntry historyEntry : data) {
                        final long timeUnix = historyEntry.getTime();
                        // Offset from the start divided by the sample width and truncated: start
                        // 1000, width 12, entry at 1030 gives 30 / 12 = 2.5, slot 2.
                        final int index = (int) ((timeUnix - this.startSeconds) / this.secondsPerSample);
                        if ((index >= 0) && (index < this.sampleCount)) {
                            final float pValue = historyEntry.getValue();
                            // Entries outside the range and negative readings are dropped.
                            if (pValue >= 0) {
                                // Rounds to one decimal: 3.46 becomes 34.6, rounded to 35, then
                                // 3.5; each slot keeps its largest rounded value.
                                final float value = Math.round(pValue * 10) / 10f;
                                outValues[index].addValue(value);
                            }
                        }
                    }
                    // Samples before the first entry take the first entry's sample
                    for (int i = 0; i < firstOutIndex; i++) {
                        // Earlier slots get the same holder object, so they read the first entry's
                        // value.
                        outValues[i] = outValues[firstOutIndex];
                    }
                    // Samples without a value keep the previous sample's value
                    float sampleValue = 0.0f;
                    for (int i = 0; i < this.sampleCount; i++) {
                        final float holderValue = outValues[i].getValue();
                        if (!Float.isNaN(holderValue)) {
                            sampleValue = holderValue;
                        }

                        // Key is the sample's offset in seconds from startSeconds; slot 3 at 12 s
                        // per sample is 36.
                        final float time = i * this.secondsPerSample;
                        this.valuesByTime.put(time, sampleValue);
                        this.sum += sampleValue;
                    }
                    return true;
                }
            }
            return true;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable PowerConsumptionPartView reference) {
            // The passed reference is replaced by getReference, so the view is read again on the
            // main thread; if it is gone, nothing is updated.
            reference = this.getReference();
            if (success && (reference != null) && (getGraphView(reference) != null)) {
                // Graph data is set only on success, but the busy state and texts below are
                // updated whenever the view is still there.
                if (this.useDateRange) {
                    getGraphView(reference).setData(this.startDate, this.endDate, this.timeFormat, this.stepCount, CollectionsUtil.ToArray(this.valuesByTime.values().toArray(new Float[0])));
                } else {
                    getGraphView(reference).setData(this.labels, CollectionsUtil.ToArray(this.valuesByTime.values().toArray(new Float[0])));
                }
            }
            // Mean of all samples rounded to one decimal: sum 123.4 over 300 samples gives 1234 /
            // 300 = 4.11, rounded 4, so 0.4.
            final float average = Math.round(this.sum * 10 / this.sampleCount) / 10f;
            if (reference != null) {
                if (getBusyLayout(reference) != null) {
                    getBusyLayout(reference).setBusy(false);
                }
                if (getIntervalDescription(reference) != null) {
                    // Hour shows a clock range, day only the end date, week and month a day.month
                    // range.
                    switch (this.period) {
                        case Hour:
                            final String timeSpan = DateUtil.ToString(this.startDate, "HH:mm") + " - " + DateUtil.ToString(this.endDate, "HH:mm");
                            getIntervalDescription(reference).setText(timeSpan);
                            break;
                        case Day:
                            getIntervalDescription(reference).setText(DateUtil.ToString(this.endDate, "dd.MM.yyyy"));
                            break;
                        case Week:
                        case Month:
                            final String dateSpan = DateUtil.ToString(this.startDate, "dd.MM.") + " - " + DateUtil.ToString(this.endDate, "dd.MM.");
                            getIntervalDescription(reference).setText(dateSpan);
                            break;
                    }
                }
                // The average is written into the selector for the period this task was built for,
                // found through its tag.
                final SelectableDetailTextView periodView = (SelectableDetailTextView) reference.findViewWithTag(this.period);
                if (periodView != null) {
                    periodView.setText("Ø " + average + "W");
                }
            }
        }

        /**
         * Collects the readings that fall into one sample and keeps only their maximum.
         */
        private static class ValueHolder {

            /**
             * NaN marks a slot with no reading yet; runInBackground tests for it to fill gaps.
             */
            private float maxValue = Float.NaN;

            ValueHolder() {
            }

            void addValue(final float value) {
                // The first reading is stored directly, because Math.max with NaN would return
                // NaN.
                if (Float.isNaN(this.maxValue)) {
                    this.maxValue = value;
                } else {
                    this.maxValue = Math.max(this.maxValue, value);
                }
            }

            public float getValue() {
                return this.maxValue;
            }
        }
    }

    /**
     * Static accessors used by the nested task to read the view's widgets; each returns null if
     * setupViews did not find that widget.
     */
    private static BusyLayout getBusyLayout(final PowerConsumptionPartView reference) {
        return reference.busyLayout;
    }

    private static GraphView getGraphView(final PowerConsumptionPartView reference) {
        return reference.graphView;
    }

    private static TextView getIntervalDescription(final PowerConsumptionPartView reference) {
        return reference.intervalDescription;
    }
}
