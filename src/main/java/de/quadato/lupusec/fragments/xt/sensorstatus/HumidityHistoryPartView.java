/*
 * Shows a humidity history graph for one history adapter, with four period selectors (hour, day,
 * week, month) and arrow buttons that cycle through them. Attaching the view fetches the adapter
 * by key, sets humidity mode and the selected period, and starts an update. onBeforeGet marks the
 * view busy, and onDataChange hands the adapter's entries to a background ExtractDataTask. The
 * task reduces them to a fixed number of points (the graph's pixel width, or seven for the week).
 * Back on the main thread it feeds the graph, clears the busy state, writes the interval text and
 * puts the period average on the matching selector. Choosing a selector changes the adapter's
 * period and restarts the update; detaching cancels it and drops the listeners.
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
class HumidityHistoryPartView extends LinearLayout implements IAdapter.OnGetListener, View.OnClickListener, SelectableDetailTextView.OnCheckedChangeListener {

	/**
	 * Key passed to AdapterManager.GetHistoryAdapter on each attach.
	 */
	private final String adapterKey;
	/**
	 * Null while detached; set in onAttachedToWindow and cleared in onDetachedFromWindow.
	 */
	private IHistoryAdapter historyAdapter;
	private BusyLayout busyLayout;
	private TextView intervalDescription;

	/**
	 * Order matches periodViews and the arrow cycling: index 0 is Hour, 3 is Month.
	 */
	private static final HistoryPeriod[] periods = {
			HistoryPeriod.Hour,
			HistoryPeriod.Day,
			HistoryPeriod.Week,
			HistoryPeriod.Month
	};

	/**
	 * Selectors by period index, in the same order as periods; a slot stays null if its view is
	 * not in the layout.
	 */
	private final SelectableDetailTextView[] periodViews = new SelectableDetailTextView[4];
	/**
	 * Starts at Hour to match the selector checked in initViews.
	 */
	private int periodIndex = 0;
	private GraphView graphView;

	/**
	 * Set in onBeforeGet; onDataChange shows the time since then in the debug texts.
	 */
	private long requestStartTime = 0;
	/**
	 * Looked up and written only in debuggable builds.
	 */
	private CustomTextView debugHourText;
	private CustomTextView debugDayText;
	private CustomTextView debugWeekText;
	private CustomTextView debugMonthText;

	public HumidityHistoryPartView(@NonNull final Context context, @NonNull final String adapterKey) {
		super(context);

		this.adapterKey = adapterKey;
		this.initViews();
	}

	/**
	 * Every lookup is null-checked, so a layout lacking a view just leaves that feature off.
	 */
	private void initViews() {
		setOrientation(VERTICAL);

		ViewUtil.DpToPx(getContext(), 2f);
		setBackgroundResource(R.drawable.view_background_no_padding);

		LayoutInflater.from(getContext()).inflate(R.layout.sensor_status_humidity_view, this, true);

		final ImageButton unitLeft = (ImageButton)findViewById(R.id.imbLeftUnit);
		if(unitLeft != null) {
			unitLeft.setOnClickListener(this);
		}

		final ImageButton unitRight = (ImageButton)findViewById(R.id.imbRightUnit);
		if(unitRight != null) {
			unitRight.setOnClickListener(this);
		}

		final SelectableDetailTextView periodHour = (SelectableDetailTextView)findViewById(R.id.selViewHour);
		if(periodHour != null) {
			// Hour starts checked and disabled so the selected selector cannot be tapped again;
			// onCheckedChange keeps that rule for the others.
			periodHour.setChecked(true);
			periodHour.setEnabled(false);
			periodHour.setCheckedChangeListener(this);
			// The tag lets findViewWithTag find a selector by period, and onCheckedChange reads it
			// back as the period to load.
			periodHour.setTag(HistoryPeriod.Hour);

			periodViews[0] = periodHour;
		}

		final SelectableDetailTextView periodDay = (SelectableDetailTextView)findViewById(R.id.selViewDay);
		if(periodDay != null) {
			periodDay.setCheckedChangeListener(this);
			periodDay.setTag(HistoryPeriod.Day);

			periodViews[1] = periodDay;
		}

		final SelectableDetailTextView periodWeek = (SelectableDetailTextView)findViewById(R.id.selViewWeek);
		if(periodWeek != null) {
			periodWeek.setCheckedChangeListener(this);
			periodWeek.setTag(HistoryPeriod.Week);

			periodViews[2] = periodWeek;
		}

		final SelectableDetailTextView periodMonth = (SelectableDetailTextView)findViewById(R.id.selViewMonth);
		if(periodMonth != null) {
			periodMonth.setCheckedChangeListener(this);
			periodMonth.setTag(HistoryPeriod.Month);

			periodViews[3] = periodMonth;
		}

		this.busyLayout = (BusyLayout)findViewById(R.id.bulHumidity);
		this.intervalDescription = (TextView)findViewById(R.id.txtIntervalDescription);

		graphView = (GraphView)findViewById(R.id.grvHumidity);
		if(graphView != null) {
			graphView.setStrokeWidth(0);
			graphView.setShowEndPoints(false);
			graphView.setUnitY("%");

			// Sample data so the layout editor shows a filled graph.
			if(this.isInEditMode()) {
				graphView.setData(
						getResources().getStringArray(R.array.monday_to_sunday_two_letter),
						new float[]{ 0.5f, 4f, 3f, 3.5f, 8.2f, 5.1f });
			}
		}

		if(ApplicationContextProvider.IsDebugable()) {
			debugHourText = (CustomTextView)findViewById(R.id.txtDebugHour);
			debugDayText = (CustomTextView)findViewById(R.id.txtDebugDay);
			debugWeekText = (CustomTextView)findViewById(R.id.txtDebugWeek);
			debugMonthText = (CustomTextView)findViewById(R.id.txtDebugMonth);
		}
	}

	/**
	 * Turns history entries into equally spaced graph points off the main thread, then applies the
	 * result to the view. The labels constructor gives the graph fixed labels; the format
	 * constructor gives it the date range, format and step count.
	 */
	private static class ExtractDataTask extends SimpleAsyncTask<HumidityHistoryPartView, LockableList<HistoryEntry>> {
		private final HistoryPeriod period;
		private final String[] labels;
		private final String format;
		/**
		 * Point values keyed by seconds from the start; the float ordering makes values() come out
		 * in time order.
		 */
		private final LockableSortedMap<Float, Float> values = new LockableSortedMap<>(Comparators.FloatComparator);
		/**
		 * Sum of all point values, used for the average shown on the selector.
		 */
		private float sum = 0;
		private int pointCount;
		private final Date startDate;
		private final Date endDate;
		private final boolean hasDateRange;
		private final long startSeconds;
		private final long endSeconds;
		private final long spanSeconds;
		private final float stepSeconds;
		private int stepCount;

		/**
		 * The millisecond bounds become seconds, and each of the pointCount buckets covers
		 * spanSeconds / pointCount seconds; a week of 604800 s over 7 points gives 86400 s per
		 * bucket.
		 */
		public ExtractDataTask(final HumidityHistoryPartView reference, final HistoryPeriod period, final String[] labels, final Date startDate, final Date endDate, final int pointCount, final long startSeconds, final long endSeconds) {
			super(reference);

			this.labels = labels;
			this.period = period;
			this.format = null;
			this.pointCount = pointCount;
			this.startDate = startDate;
			this.endDate = endDate;

			this.startSeconds = startSeconds / 1000;
			this.endSeconds = endSeconds / 1000;
			this.spanSeconds = this.endSeconds - this.startSeconds;
			this.stepSeconds = (float)this.spanSeconds / (float)pointCount;

			this.hasDateRange = false;
		}

		/**
		 * Same bucket setup as the other constructor; an hour of 3600 s over a 360-pixel graph
		 * gives 10 s per point.
		 */
		public ExtractDataTask(final HumidityHistoryPartView reference, final HistoryPeriod period, final String format, final Date startDate, final Date endDate, final int stepCount, final int pointCount, final long startSeconds, final long endSeconds) {
			super(reference);

			this.labels = null;
			this.period = period;
			this.format = format;
			this.stepCount = stepCount;
			this.pointCount = pointCount;
			this.startDate = startDate;
			this.endDate = endDate;

			this.startSeconds = startSeconds / 1000;
			this.endSeconds = endSeconds / 1000;
			this.spanSeconds = this.endSeconds - this.startSeconds;
			this.stepSeconds = (float)this.spanSeconds / (float)pointCount;

			this.hasDateRange = true;
		}

		@Override
		public boolean runInBackground(@Nullable final HumidityHistoryPartView reference, @NonNull final LockableList<HistoryEntry>... params) {
			// Anything but exactly one list returns false, and runOnMainThread then leaves the
			// graph untouched.
			if(params.length == 1) {
				LockableList<HistoryEntry> list = params[0];
				// One holder per point, each starting empty (NaN).
				ValueHolder[] buckets = new ValueHolder[this.pointCount];
				for(int i = 0; i < this.pointCount; i++) {
					buckets[i] = new ValueHolder();
				}

				// With no entries, values stays empty and the sum 0, so the average shown is 0.0.
				if(list.size() > 0) {

					synchronized(list.getSynchronizingObject()) {

						// Bucket of the list's first entry; the buckets before it copy it below.
						int firstIndex = (int)((list.get(0).getTime() - this.startSeconds) / this.stepSeconds);

						for(HistoryEntry item : list) {
							// Offset from the start divided by the bucket length gives the bucket:
							// with 10 s buckets an entry 125 s after the start lands in bucket 12.
							// Entries outside the range and negative values are dropped.
							int index = (int)((item.getTime() - this.startSeconds) / this.stepSeconds);
							if(index >= 0 && index < this.pointCount) {
								if(item.getValue() >= 0) {
									// Rounded to one decimal before taking the maximum: 45.67
									// becomes 45.7.
									float value = Math.round(item.getValue() * 10f) / 10f;
									buckets[index].includeValue(value);
								}
							}
						}

						// Fill missing
						for(int i = 0; i < firstIndex; i++) {
							// Leading buckets share the first entry's holder, so the graph starts
							// flat at its value instead of at 0.
							buckets[i] = buckets[firstIndex];
						}

						// Empty buckets keep the previous value
						float value = 0;
						for(int i = 0; i < this.pointCount; i++) {
							float maxValue = buckets[i].getMaxValue();
							if(!Float.isNaN(maxValue)) {
								value = maxValue;
							}

							float time = (float)i * this.stepSeconds;
							values.put(time, value);
							sum += value;
						}
					}
				}

				return true;
			}

			return false;
		}

		@Override
		public void runOnMainThread(final boolean inBackgroundResult, @Nullable HumidityHistoryPartView reference) {
			// The view may be gone by now; when the reference is null, only the average is
			// computed and nothing is shown.
			reference = getReference();

			if(inBackgroundResult && reference != null && getGraphView(reference) != null) {
				if(this.hasDateRange) {
					getGraphView(reference).setData(startDate, endDate, this.format, this.stepCount, CollectionsUtil.ToArray(values.values().toArray(new Float[0])));
				}
				else {
					getGraphView(reference).setData(labels, CollectionsUtil.ToArray(values.values().toArray(new Float[0])));
				}
			}

			// One decimal: a sum of 123.45 over 2 points gives 1234.5 / 2 = 617.25, rounded to
			// 617, shown as 61.7.
			float avg = this.sum * 10f / (float)this.pointCount;
			avg = Math.round(avg) / 10f;

			if (reference != null) {
				if(getBusyLayout(reference) != null) {
					// Ends the busy state set in onBeforeGet.
					getBusyLayout(reference).setBusy(false);
				}

				if(getIntervalDescription(reference) != null) {
					// Hour shows start and end time, Day the end date, Week and Month the start
					// and end day.
					switch (this.period) {
						case Hour: {
							final String interval = DateUtil.ToString(this.startDate, "HH:mm") + " - " + DateUtil.ToString(this.endDate, "HH:mm");
							getIntervalDescription(reference).setText(interval);
							break;
						}

						case Day:
							getIntervalDescription(reference).setText(DateUtil.ToString(this.endDate, "dd.MM.yyyy"));
							break;

						case Week:
						case Month:
							final String interval = DateUtil.ToString(this.startDate, "dd.MM.") + " - " + DateUtil.ToString(this.endDate, "dd.MM.");
							getIntervalDescription(reference).setText(interval);
							break;
					}
				}

				// Finds the selector by its period tag and puts the average, with a leading Ø, on
				// it.
				final SelectableDetailTextView selectorView = (SelectableDetailTextView)reference.findViewWithTag(this.period);
				if(selectorView != null) {
					selectorView.setText("\u00d8 " + avg + "%");
				}
			}
		}

		/**
		 * Maximum of the values put into one bucket; NaN while empty.
		 */
		private static class ValueHolder {
			private float maxValue = Float.NaN;

			public void includeValue(float value) {
				if(Float.isNaN(this.maxValue)) {
					this.maxValue = value;
				}
				else {
					this.maxValue = Math.max(this.maxValue, value);
				}
			}

			public float getMaxValue() {
				return this.maxValue;
			}
		}
	}

	/**
	 * Lets the static task read the view's private fields through its reference.
	 */
	private static BusyLayout getBusyLayout(final HumidityHistoryPartView reference) {
		return reference.busyLayout;
	}

	private static TextView getIntervalDescription(final HumidityHistoryPartView reference) {
		return reference.intervalDescription;
	}

	private static GraphView getGraphView(final HumidityHistoryPartView reference) {
		return reference.graphView;
	}

	/**
	 * Steps back with wrap-around, from Hour (0) to Month (3). It only checks the selector;
	 * loading the period and unchecking the rest happen in onCheckedChange, the selectors'
	 * listener.
	 */
	private void selectPreviousPeriod() {
		this.periodIndex--;
		if(this.periodIndex < 0) {
			this.periodIndex += periods.length;
		}

		SelectableDetailTextView selector = (SelectableDetailTextView)findViewWithTag(periods[this.periodIndex]);
		if(selector != null) {
			selector.setChecked(true);
		}
	}

	/**
	 * Steps forward with wrap-around, Month (3) back to Hour (0), handing off to onCheckedChange
	 * the same way.
	 */
	private void selectNextPeriod() {
		this.periodIndex++;
		if(this.periodIndex >= periods.length) {
			this.periodIndex -= periods.length;
		}

		SelectableDetailTextView selector = (SelectableDetailTextView)findViewWithTag(periods[this.periodIndex]);
		if(selector != null) {
			selector.setChecked(true);
		}
	}

	/**
	 * Fetches the adapter only when none is held; since detaching clears it, each re-attach
	 * fetches it again and starts an update for the selected period.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if(this.historyAdapter == null) {
			this.historyAdapter = AdapterManager.GetHistoryAdapter(this.adapterKey);
			if(this.historyAdapter != null) {
				this.historyAdapter.setMode(HistoryMode.Humidity);
				// Must match the checked selector: Hour as checked in initViews, until another is
				// chosen.
				this.historyAdapter.setPeriod(periods[this.periodIndex]);

				final IAdapter adapter = this.historyAdapter;
				if(adapter != null) {
					adapter.setOnGetListener(this);
					this.historyAdapter.update();
				}
			}
		}
	}

	/**
	 * Cancels any running request and removes the listeners so late callbacks do not reach a
	 * detached view.
	 */
	@Override
	public void onDetachedFromWindow() {
		final IAdapter adapter = this.historyAdapter;
		if (adapter != null) {
			adapter.cancel();

			adapter.setOnGetListener(null);
			adapter.setOnErrorListener(null);

			this.historyAdapter = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Does nothing unless attached with an adapter and a graph; otherwise builds a task for the
	 * adapter's current period and runs it on the async executor.
	 */
	@Override
	public void onDataChange() {
		if (this.historyAdapter != null && this.isAttachedToWindow() && graphView != null) {
			final LockableList<HistoryEntry> list = new ConcurrentArrayList<>(this.historyAdapter.getList(HistoryMode.Humidity));
			long now = System.currentTimeMillis();

			// Used as the point count, so every period but the week gets one point per pixel of
			// graph width.
			int graphWidth = graphView.getGraphPixelWidth();

			AsyncTask task = null;
			switch(this.historyAdapter.getPeriod()) {
				case Hour:
					// Format and step count go unchanged to GraphView.setData; the range is the
					// adapter's minimum and maximum date.
					task = new ExtractDataTask(this, HistoryPeriod.Hour, "HH:mm", new Date(historyAdapter.getMinimumDate()), new Date(historyAdapter.getMaximumDate()), 5, graphWidth, historyAdapter.getMinimumDate(), historyAdapter.getMaximumDate());

					if(ApplicationContextProvider.IsDebugable()) {
						// Elapsed time since onBeforeGet with two decimals: 1234 ms shows as
						// 1.23s.
						MiscUtil.UpdateText(debugHourText, String.format(Locale.ROOT, "%.2fs", (float)TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
						MiscUtil.UpdateVisibility(debugHourText, true);
					}
					break;

				case Day:
					task = new ExtractDataTask(this, HistoryPeriod.Day, "HH:mm", new Date(historyAdapter.getMinimumDate()), new Date(historyAdapter.getMaximumDate()), 5, graphWidth, historyAdapter.getMinimumDate(), historyAdapter.getMaximumDate());
					if(ApplicationContextProvider.IsDebugable()) {
						MiscUtil.UpdateText(debugDayText, String.format(Locale.ROOT, "%.2fs", (float)TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
						MiscUtil.UpdateVisibility(debugDayText, true);
					}
					break;

				case Week: {
					final Date nowDate = new Date(System.currentTimeMillis());
					// Date.getDay gives 0 for Sunday through 6 for Saturday.
					int dayOfWeek = nowDate.getDay();

					final String[] days = new String[7];
					// Fills labels from the back: today goes last, each earlier slot one day
					// before, wrapping. On a Wednesday (3), slot 3 gets 0 and slot 2 wraps from -1
					// to 6.
					for (int i = 0; i < 7; i++) {
						int day = dayOfWeek - i;
						if (day < 0) {
							day += 7;
						}

						days[6 - i] = Strings.GetShortDayOfWeek(day);
					}

					// Only the week uses fixed labels and 7 points, one per day.
					task = new ExtractDataTask(this, HistoryPeriod.Week, days, new Date(historyAdapter.getMinimumDate()), new Date(historyAdapter.getMaximumDate()), 7, historyAdapter.getMinimumDate(), historyAdapter.getMaximumDate());
					if (ApplicationContextProvider.IsDebugable()) {
						MiscUtil.UpdateText(debugWeekText, String.format(Locale.ROOT, "%.2fs", (float)TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
						MiscUtil.UpdateVisibility(debugWeekText, true);
					}
					break;
				}

				case Month:
					task = new ExtractDataTask(this, HistoryPeriod.Month, "d.M.", new Date(historyAdapter.getMinimumDate()), new Date(historyAdapter.getMaximumDate()), 6, graphWidth, historyAdapter.getMinimumDate(), historyAdapter.getMaximumDate());
					if (ApplicationContextProvider.IsDebugable()) {
						MiscUtil.UpdateText(debugMonthText, String.format(Locale.ROOT, "%.2fs", (float)TimeSpan.FromMilliseconds(System.currentTimeMillis() - requestStartTime).getTotalSeconds()));
						MiscUtil.UpdateVisibility(debugMonthText, true);
					}
					break;

				default:
					break;
			}

			task.executeOnExecutor(Executors.ASYNC_EXECUTOR, new LockableList[]{ list });
		}
	}

	/**
	 * Runs the same processing so the task still clears the busy state set by onBeforeGet.
	 */
	@Override
	public void onDataUnchanged() {
		this.onDataChange();
	}

	/**
	 * Called before a request; also starts the clock for the debug timings.
	 */
	@Override
	public void onBeforeGet() {
		if(this.busyLayout != null) {
			this.busyLayout.setBusy(true);
		}

		if(this.intervalDescription != null) {
			this.intervalDescription.setText(Strings.Get(R.string.retrieving_ddd));
		}

		requestStartTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(final View view) {
		if(view.getId() == R.id.imbLeftUnit) {
			selectPreviousPeriod();
		}

		if(view.getId() == R.id.imbRightUnit) {
			selectNextPeriod();
		}
	}

	@Override
	public void onCheckedChange(final SelectableDetailTextView selectableDetailTextView, final boolean isChecked) {
		// Only a check is handled; unchecks, such as those the loop below may cause, do nothing.
		if(isChecked) {
			// Disabled so the selected period cannot be unchecked by tapping it again.
			selectableDetailTextView.setEnabled(false);

			// Keeps the arrow buttons stepping from the chosen period.
			this.periodIndex = CollectionsUtil.IndexOf(this.periodViews, selectableDetailTextView);
			if(this.historyAdapter != null) {
				this.historyAdapter.setPeriod((HistoryPeriod)selectableDetailTextView.getTag());
				// Any request for the old period is cancelled before the new one starts.
				this.historyAdapter.cancel();
				this.historyAdapter.update();
			}

			for(final SelectableDetailTextView periodView : this.periodViews) {
				// Other selectors are told apart by view id, then re-enabled and unchecked.
				if(periodView != null && periodView.getId() != selectableDetailTextView.getId()) {
					periodView.setEnabled(true);
					periodView.setChecked(false);
				}
			}
		}
	}
}
