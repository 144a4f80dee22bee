/*
 * Shows rainfall history as a graph that can be switched between hour, day, week and month. On
 * attach it looks up a history adapter by key, sets rainfall mode and the current period,
 * registers itself as the get listener and starts an update. The adapter then calls onBeforeGet,
 * which sets the busy state, followed by onDataChange or onDataUnchanged, which start
 * ExtractDataTask on a background executor. The task sorts entries into time slots and fills the
 * gaps, then on the main thread sets the graph, the interval text and the mean on the period view.
 * The arrow buttons and period taps both change periodIndex, and onCheckedChange restarts the
 * fetch.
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
import de.quadato.common.util.ViewUtil;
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

@SuppressLint("ViewConstructor")
class RainfallHistoryPartView extends LinearLayout implements IAdapter.OnGetListener, View.OnClickListener, SelectableDetailTextView.OnCheckedChangeListener {
    /**
     * Key passed to AdapterManager.GetHistoryAdapter on attach.
     */
    private final String historyKey;
    /**
     * Null until attached and set back to null on detach, so each attachment gets its adapter
     * anew; every callback checks it for null.
     */
    private IHistoryAdapter historyAdapter;
    private GraphView graphView;
    private TextView intervalDescription;
    private BusyLayout busyLayout;
    private CustomTextView debugHourText;
    private CustomTextView debugDayText;
    private CustomTextView debugWeekText;
    private CustomTextView debugMonthText;
    /**
     * Slots follow the order of periods, so an index found here by onCheckedChange is valid in
     * periods too; a slot stays null if the layout lacks that view.
     */
    private final SelectableDetailTextView[] periodViews = new SelectableDetailTextView[4];

    /**
     * Order the left and right buttons cycle through; index 0 (Hour) is the initial selection.
     */
    private static final HistoryPeriod[] periods = new HistoryPeriod[] {
            HistoryPeriod.Hour,
            HistoryPeriod.Day,
            HistoryPeriod.Week,
            HistoryPeriod.Month
    };
    /**
     * Position of the selected period in both periods and periodViews, kept in 0..3 by the wrap
     * logic in the navigation methods.
     */
    private int periodIndex = 0;

    /**
     * Set in onBeforeGet; the debug texts show seconds elapsed since then, e.g. 1500 ms gives
     * "1.50s".
     */
    private long startTime = 0;

    public RainfallHistoryPartView(@NonNull Context context, @NonNull String historyKey) {
        super(context);
        this.historyKey = historyKey;
        initViews();
    }

    /**
     * Inflates the layout into this view and wires the listeners; every lookup is null-checked, so
     * a layout lacking a view only loses that feature.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        ViewUtil.DpToPx(getContext(), 2.0f);
        setBackgroundResource(R.drawable.view_background_no_padding);
        LayoutInflater.from(getContext()).inflate(R.layout.sensor_status_rainfall_view, this, true);

        ImageButton leftButton = findViewById(R.id.imbLeftUnit);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }

        ImageButton rightButton = findViewById(R.id.imbRightUnit);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        // Hour starts checked and disabled, the same state onCheckedChange gives a selected view,
        // matching periodIndex 0.
        SelectableDetailTextView hourView = findViewById(R.id.selViewHour);
        if (hourView != null) {
            hourView.setChecked(true);
            hourView.setEnabled(false);
            hourView.setCheckedChangeListener(this);
            // The tag is the period itself: onCheckedChange reads it to set the adapter period,
            // and findViewWithTag uses it in the navigation methods and in the task.
            hourView.setTag(HistoryPeriod.Hour);
            periodViews[0] = hourView;
        }

        SelectableDetailTextView dayView = findViewById(R.id.selViewDay);
        if (dayView != null) {
            dayView.setCheckedChangeListener(this);
            dayView.setTag(HistoryPeriod.Day);
            periodViews[1] = dayView;
        }

        SelectableDetailTextView weekView = findViewById(R.id.selViewWeek);
        if (weekView != null) {
            weekView.setCheckedChangeListener(this);
            weekView.setTag(HistoryPeriod.Week);
            periodViews[2] = weekView;
        }

        SelectableDetailTextView monthView = findViewById(R.id.selViewMonth);
        if (monthView != null) {
            monthView.setCheckedChangeListener(this);
            monthView.setTag(HistoryPeriod.Month);
            periodViews[3] = monthView;
        }

        busyLayout = findViewById(R.id.bulHumidity);

        intervalDescription = findViewById(R.id.txtIntervalDescription);
        graphView = findViewById(R.id.grvHumidity);
        if (graphView != null) {
            graphView.setStrokeWidth(0);
            graphView.setShowEndPoints(false);
            graphView.setUnitY("mm");
            // The layout editor has no adapter, so sample labels and values are shown as a
            // preview.
            if (isInEditMode()) {
                graphView.setData(getResources().getStringArray(R.array.monday_to_sunday_two_letter),
                        new float[] { 0.5f, 4f, 3f, 3.5f, 8.2f, 5.1f });
            }
        }

        // Debug timing texts are only looked up in debuggable builds; otherwise they stay null and
        // are only used behind the same check.
        if (ApplicationContextProvider.IsDebugable()) {
            debugHourText = findViewById(R.id.txtDebugHour);
            debugDayText = findViewById(R.id.txtDebugDay);
            debugWeekText = findViewById(R.id.txtDebugWeek);
            debugMonthText = findViewById(R.id.txtDebugMonth);
        }
    }

    /**
     * Steps back one period with wrap-around: from index 0, -1 + 4 gives 3 (Month). Only the view
     * found by the period tag is checked here; the adapter period is changed in onCheckedChange.
     */
    private void selectPreviousPeriod() {
        periodIndex -= 1;
        if (periodIndex < 0) {
            periodIndex += periods.length;
        }
        @SuppressLint("ResourceType") SelectableDetailTextView textView = findViewWithTag(periods[periodIndex]);
        if (textView != null) {
            textView.setChecked(true);
        }
    }

    /**
     * Steps forward with wrap-around: from index 3, 4 - 4 gives 0 (Hour).
     */
    private void selectNextPeriod() {
        periodIndex += 1;
        if (periodIndex >= periods.length) {
            periodIndex -= periods.length;
        }
        @SuppressLint("ResourceType") SelectableDetailTextView textView = findViewWithTag(periods[periodIndex]);
        if (textView != null) {
            textView.setChecked(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Mode and period are set before the listener is registered and update is called, so the
        // first fetch already uses them.
        if (historyAdapter == null) {
            historyAdapter = AdapterManager.GetHistoryAdapter(historyKey);
            if (historyAdapter != null) {
                historyAdapter.setMode(HistoryMode.Rainfall);
                // Matches the checked period view: Hour as preselected in initViews, until another
                // is chosen.
                historyAdapter.setPeriod(periods[periodIndex]);

                if (historyAdapter != null) {
                    historyAdapter.setOnGetListener(this);
                    historyAdapter.update();
                }
            }
        }
    }

    /**
     * The busy state set here is cleared only in ExtractDataTask.runOnMainThread, so every fetch
     * needs a data callback that starts the task.
     */
    @Override
    public void onBeforeGet() {
        if (busyLayout != null) {
            busyLayout.setBusy(true);
        }
        if (intervalDescription != null) {
            intervalDescription.setText(Strings.Get(R.string.retrieving_ddd));
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onDataChange() {
        // Works only while the view is attached and has both an adapter and a graph; otherwise the
        // callback is ignored and the busy state stays.
        if (historyAdapter != null &&
                isAttachedToWindow() &&
                graphView != null) {
            // Wraps the adapter's rainfall list for the background task, which locks it while
            // reading.
            ConcurrentArrayList<HistoryEntry> entries = new ConcurrentArrayList<>(historyAdapter.getList(HistoryMode.Rainfall));
            System.currentTimeMillis();
            // For the pattern-based periods the graph width in pixels is the slot count, e.g. 600
            // px over a 3600-second range gives 6 seconds per slot.
            int pixelCount = graphView.getGraphPixelWidth();

            AsyncTask task = null;
            switch (historyAdapter.getPeriod()) {
                // Hour and Day use the same "HH:mm" pattern and step 5 and differ only in the
                // period passed and the debug text updated.
                case Hour: {
                    task = new ExtractDataTask(this,
                            HistoryPeriod.Hour,
                            "HH:mm",
                            new Date(historyAdapter.getMinimumDate()),
                            new Date(historyAdapter.getMaximumDate()),
                            5, // step
                            pixelCount,
                            historyAdapter.getMinimumDate(),
                            historyAdapter.getMaximumDate());

                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugHourText, String.format(Locale.ROOT,
                                "%.2fs",
                                (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugHourText, true);
                    }
                }
                break;
                case Day: {
                    task = new ExtractDataTask(this,
                            HistoryPeriod.Day,
                            "HH:mm",
                            new Date(historyAdapter.getMinimumDate()),
                            new Date(historyAdapter.getMaximumDate()),
                            5, // step
                            pixelCount,
                            historyAdapter.getMinimumDate(),
                            historyAdapter.getMaximumDate());

                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugDayText, String.format(Locale.ROOT,
                                "%.2fs",
                                (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugDayText, true);
                    }
                }
                break;
                case Week: {
                    // Date.getDay gives 0 for Sunday to 6 for Saturday. Labels are filled from the
                    // right so today comes last: with weekDay 2, index 6 gets day 2, index 3 gets
                    // 2 - 3 + 7 = 6 and index 0 gets 3.
                    int weekDay = new Date(System.currentTimeMillis()).getDay();
                    String[] weekDays = new String[7];
                    for (int i = 0; i < 7; i++) {
                        int day = weekDay - i;
                        if (day < 0) {
                            day += 7;
                        }
                        weekDays[6 - i] = Strings.GetShortDayOfWeek(day);
                    }
                    // Week uses the seven fixed labels with one slot per label instead of the
                    // pixel width.
                    task = new ExtractDataTask(this,
                            HistoryPeriod.Week,
                            weekDays,
                            new Date(historyAdapter.getMinimumDate()),
                            new Date(historyAdapter.getMaximumDate()),
                            7, // point count
                            historyAdapter.getMinimumDate(),
                            historyAdapter.getMaximumDate());

                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugWeekText, String.format(Locale.ROOT,
                                "%.2fs",
                                (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugWeekText, true);
                    }
                }
                break;
                case Month: {
                    // Month uses the "d.M." pattern with step 6 and one slot per pixel.
                    task = new ExtractDataTask(this,
                            HistoryPeriod.Month,
                            "d.M.",
                            new Date(historyAdapter.getMinimumDate()),
                            new Date(historyAdapter.getMaximumDate()),
                            6, // step
                            pixelCount,
                            historyAdapter.getMinimumDate(),
                            historyAdapter.getMaximumDate());

                    if (ApplicationContextProvider.IsDebugable()) {
                        MiscUtil.UpdateText(debugMonthText, String.format(Locale.ROOT,
                                "%.2fs",
                                (float) TimeSpan.FromMilliseconds(System.currentTimeMillis() - startTime).getTotalSeconds()));
                        MiscUtil.UpdateVisibility(debugMonthText, true);
                    }
                }
                break;
            }
            // The entry list is passed as the only parameter, which runInBackground requires
            // (params.length == 1).
            task.executeOnExecutor(Executors.ASYNC_EXECUTOR, new LockableList[] { entries });
        }
    }

    /**
     * Runs the extraction even when nothing changed, so the busy state from onBeforeGet is cleared
     * the same way.
     */
    @Override
    public void onDataUnchanged() {
        onDataChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending fetch and clears the listeners before dropping the adapter, so no
        // callback reaches the detached view; the next attach fetches again.
        if (historyAdapter != null) {
            historyAdapter.cancel();
            historyAdapter.setOnGetListener(null);
            historyAdapter.setOnErrorListener(null);
            historyAdapter = null;
        }

        super.onDetachedFromWindow();
    }
    @Override
    public void onCheckedChange(SelectableDetailTextView view, boolean checked) {
        if (checked) {
            view.setEnabled(false);

            // The index found in periodViews keeps the arrow buttons in step with a period tapped
            // directly.
            periodIndex = CollectionsUtil.IndexOf(periodViews, view);
            if (historyAdapter != null) {
                historyAdapter.setPeriod((HistoryPeriod)view.getTag());
                // The running fetch is cancelled before update so that results for the old period
                // don't arrive after the switch.
                historyAdapter.cancel();
                historyAdapter.update();
            }

            // Views are compared by id; every other view is enabled and unchecked, leaving exactly
            // the chosen one checked and disabled.
            for (SelectableDetailTextView textView : periodViews) {
                if (textView != null && textView.getId() != view.getId()) {
                    textView.setEnabled(true);
                    textView.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imbLeftUnit) {
            selectPreviousPeriod();
        }
        if (v.getId() == R.id.imbRightUnit) {
            selectNextPeriod();
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the view; it reaches the view only
     * through the reference passed in. It sorts entries into pointCount slots, then hands the slot
     * values to the graph.
     */
    private static class ExtractDataTask extends SimpleAsyncTask<RainfallHistoryPartView, LockableList<HistoryEntry>> {
        private final String datePattern;
        private final String[] labels;
        /**
         * Set only by the pattern constructor and passed to GraphView together with the pattern.
         */
        private int step;
        /**
         * Slot values keyed by slot start offset; the Float comparator keeps them in ascending
         * order.
         */
        private final LockableSortedMap<Float, Float> valuesByPosition = new LockableSortedMap<>(Comparators.FloatComparator);
        private final HistoryPeriod period;
        private final int pointCount;
        private final Date startDate;
        private final Date endDate;
        private final long startSeconds;
        private final long endSeconds;
        private final long durationSeconds;
        /**
         * Width of one slot, e.g. a 604800-second week over 7 points gives 86400 seconds.
         */
        private final float secondsPerPoint;
        private final boolean useDatePattern;
        /**
         * Total of all slot values after gaps are filled; divided by pointCount for the displayed
         * mean.
         */
        private float sum = 0;

        /**
         * Label constructor, used for Week; useDatePattern false selects the labels overload of
         * GraphView.setData.
         */
        ExtractDataTask(RainfallHistoryPartView view, HistoryPeriod period, String[] labels, Date startDate, Date endDate, int pointCount, long startTime, long endTime) {
            super(view);
            this.labels = labels;
            datePattern = null;
            this.period = period;
            this.pointCount = pointCount;
            this.startDate = startDate;
            this.endDate = endDate;

            // Millisecond times are divided down to seconds, the unit runInBackground compares
            // entry times against.
            startSeconds = startTime / 1000;
            endSeconds = endTime / 1000;
            durationSeconds = endSeconds - startSeconds;
            secondsPerPoint = (float)durationSeconds / pointCount;
            useDatePattern = false;
        }

        /**
         * Pattern constructor, used for Hour, Day and Month, where pointCount is the graph's pixel
         * width.
         */
        ExtractDataTask(RainfallHistoryPartView view, HistoryPeriod period, String datePattern, Date startDate, Date endDate, int step, int pointCount, long startTime, long endTime) {
            super(view);

            this.labels = null;
            this.datePattern = datePattern;
            this.step = step;
            this.period = period;
            this.pointCount = pointCount;
            this.startDate = startDate;
            this.endDate = endDate;

            startSeconds = startTime / 1000;
            endSeconds = endTime / 1000;
            durationSeconds = endSeconds - startSeconds;
            secondsPerPoint = (float)durationSeconds / pointCount;
            useDatePattern = true;
        }

        // Keeps the largest value added to one point of the graph
        private static class ValueHolder {
            /**
             * NaN marks a slot that received no entry, so the fill pass can tell an empty slot
             * from a zero reading.
             */
            private float maxValue = Float.NaN;

            void addValue(float value) {
                if (Float.isNaN(maxValue)) {
                    maxValue = value;
                } else {
                    maxValue = Math.max(maxValue, value);
                }
            }

            float getMaxValue() {
                return maxValue;
            }

        }

        @Override
        public boolean runInBackground(@Nullable RainfallHistoryPartView reference, @NonNull LockableList... params) {
            // Returns false unless exactly one list is passed; runOnMainThread then skips the
            // graph but still clears the busy state.
            if (params.length == 1) {
                LockableList<HistoryEntry> entries = params[0];
                ValueHolder[] intermediateValueHolders = new ValueHolder[pointCount];

                for (int i = 0; i < pointCount; i++) {
                    intermediateValueHolders[i] = new ValueHolder();
                }

                // With an empty list nothing is put into valuesByPosition, so the graph gets an
                // empty array and the mean is 0.
                if (entries.size() > 0) {
                    // The list's lock is held for the whole pass so the list cannot change during
                    // iteration.
                    synchronized (entries.getSynchronizingObject()) {
                        // Slot of the first entry in the list, computed as for every entry below
                        // but clamped to pointCount - 1 so it stays inside the array.
                        int startPoint = Math.min((int)((entries.get(0).getTime() - startSeconds) / secondsPerPoint), pointCount - 1);

                        for (HistoryEntry entry : entries) {
                            // E.g. an entry 90 s after startSeconds with 6 seconds per slot falls
                            // into slot 15. Entries outside 0..pointCount-1 and negative values
                            // are skipped.
                            int pointIndex = (int)((entry.getTime() - startSeconds) / secondsPerPoint);
                            if (pointIndex >= 0 && pointIndex < pointCount) {
                                if (entry.getValue() >= 0f) {
                                    // Rounds to one decimal: 2.46 becomes 24.6, rounds to 25, then
                                    // 2.5.
                                    float value = Math.round(entry.getValue() * 10f) / 10f;
                                    intermediateValueHolders[pointIndex].addValue(value);
                                }
                            }
                        }

                        // Points before the first entry take the value of the first entry's point
                        for (int i = 0; i < startPoint; i++) {
                            // These slots share the very holder object of startPoint; a negative
                            // startPoint leaves the loop empty.
                            intermediateValueHolders[i] = intermediateValueHolders[startPoint];
                        }

                        // Empty slots repeat the last value seen; slots before the first filled
                        // one get 0.
                        float currentValue = 0;
                        for (int i = 0; i < pointCount; i++) {
                            float value = intermediateValueHolders[i].getMaxValue();
                            if (!Float.isNaN(value)) {
                                currentValue = value;
                            }
                            // Keys are slot start offsets from startSeconds in seconds, and the
                            // sorted map returns values() in ascending time order, which is the
                            // order the graph receives.
                            float timeStamp = i * secondsPerPoint;

                            valuesByPosition.put(timeStamp, currentValue);
                            sum += currentValue;
                        }
                    }
                }

                return true;
            } else {
                return false;
            }
        }

        @Override
        public void runOnMainThread(boolean completed, @Nullable RainfallHistoryPartView reference) {
            // The reference is read again from getReference(); if the view is gone, nothing is
            // updated.
            reference = getReference();
            if (completed && reference != null && getGraphView(reference) != null) {
                if (useDatePattern) {
                    getGraphView(reference).setData(startDate, endDate, datePattern, step, CollectionsUtil.ToArray(valuesByPosition.values().toArray(new Float[0])));
                } else {
                    getGraphView(reference).setData(labels, CollectionsUtil.ToArray(valuesByPosition.values().toArray(new Float[0])));
                }
            }
            // Mean to one decimal, e.g. sum 123.4 over 7 points: 1234 / 7 = 176.28, rounded 176,
            // shown as 17.6.
            float mean = Math.round(sum * 10 / pointCount) / 10f;

            if (reference != null) {
                if (getBusyLayout(reference) != null) {
                    getBusyLayout(reference).setBusy(false);
                }
                if (getIntervalDescription(reference) != null) {
                    // Hour shows start and end times, Day only the end date, Week and Month the
                    // start and end day and month.
                    switch (period) {
                        case Hour:
                            String description = DateUtil.ToString(startDate, "HH:mm") +
                                    " - " + DateUtil.ToString(endDate, "HH:mm");
                            getIntervalDescription(reference).setText(description);
                            break;
                        case Day:
                            getIntervalDescription(reference).setText(DateUtil.ToString(endDate, "dd.MM.yyyy"));
                            break;
                        case Week:
                        case Month:
                            description = DateUtil.ToString(startDate, "dd.MM.") +
                                    " - " + DateUtil.ToString(endDate, "dd.MM.");
                            getIntervalDescription(reference).setText(description);
                            break;
                    }
                }

                // The mean is written to the view tagged with this task's period, e.g. "Ø 17.6
                // mm".
                SelectableDetailTextView textView = reference.findViewWithTag(period);
                if (textView != null) {
                    textView.setText("\u00d8 " + mean + " mm");
                }
            }
        }
    }

    /**
     * Static accessors through which the nested task reads the view's fields.
     */
    private static BusyLayout getBusyLayout(RainfallHistoryPartView partView) {
        return partView.busyLayout;
    }

    private static TextView getIntervalDescription(RainfallHistoryPartView partView) {
        return partView.intervalDescription;
    }

    @SuppressWarnings("SameParameterValue")
    private static GraphView getGraphView(RainfallHistoryPartView partView) {
        return partView.graphView;
    }
}
