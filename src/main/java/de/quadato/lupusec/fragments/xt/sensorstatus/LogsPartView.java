/*
 * Shows up to three recent history events of one sensor as three side-by-side columns (time, "area
 * | zone", value), or a placeholder when there are none. The sensor's history adapter is asked for
 * an update on attach, and 400 ms after each SensorDataChangedEvent for this sensor, through the
 * shared updateRunnable. The adapter answers through GetListener. onDataChange reloads the events
 * and rebuilds the columns only when the adapter's last entry differs from the cached latestEntry.
 * onDataUnchanged re-posts the update a limited number of times, counted down by refreshCounter.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorEventEntry;
import de.quadato.lupusec.core.adapter.sensorhistory.ISensorHistoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
class LogsPartView extends RelativeLayout
{
	private final String sensorId;
	
	/**
	 * Null when the sensor was not found; every method then skips all history work.
	 */
	@Nullable
	private final ISensorHistoryAdapter historyAdapter;
	
	/**
	 * Holds what getLast(3) delivered, in that order; each reload replaces the whole list rather
	 * than appending to it.
	 */
	@NonNull
	private final List<ISensorEventEntry> events;
	
	/**
	 * Only its date text is used, in the placeholder shown when events is empty.
	 */
	@Nullable
	private ISensorEventEntry firstEntry;
	
	/**
	 * Element 0 of events, or null when there are none; compared with the adapter's getLast() to
	 * decide whether a reload is needed.
	 */
	@Nullable
	private ISensorEventEntry latestEntry;
	
	/**
	 * Further update retries allowed while the adapter reports no change; a change event sets it
	 * to 3 and any data answer resets it to 0.
	 */
	private final AtomicInteger refreshCounter = new AtomicInteger(0);
	
	// Shared instance so that pending updates can be removed from the handler again.
	private final Runnable updateRunnable = this::updateHistory;
	
	/**
	 * Copied from the sensor at construction and shown unchanged in every event row.
	 */
	private final int area;
	private final int zone;
	
	// The adapter holds its listeners weakly; the view keeps this one.
	private GetListener getListener;
	
	/**
	 * Filled by rebuildViews; they stay null when the sensor was missing, because no layout is
	 * inflated then.
	 */
	private LinearLayout timeContainer;
	private LinearLayout zoneContainer;
	private LinearLayout eventContainer;
	
	private RelativeLayout noEventsLayout;
	private CustomTextView noEventsTimeText;
	
	/**
	 * With an unknown sensor nothing is inflated, so the view stays empty and rebuildViews always
	 * returns early.
	 */
	LogsPartView(Context context, String sensorId)
	{
		super(context);
		
		this.sensorId = sensorId;
		
		final ISensorData sensor = SensorDataProvider.GetSensorById(sensorId);
		if(sensor != null)
		{
			this.area = sensor.getArea();
			this.zone = sensor.getZone();
			
			// The cast assumes the adapter registered for this sensor id implements
			// ISensorHistoryAdapter.
			this.historyAdapter = (ISensorHistoryAdapter) SensorDataProvider.GetAdapter(sensorId);
			this.events = new ArrayList<>();
			
			// Must follow the adapter and list assignments, since initViews reads both.
			initViews(context);
		}
		else
		{
			// Final fields need a value on every path; these zeros are never shown because no rows
			// are built without an adapter.
			this.zone = 0;
			this.area = 0;
			this.historyAdapter = null;
			this.events = new ArrayList<>();
		}
	}
	
	/**
	 * Target of updateRunnable; the adapter reports the outcome to GetListener instead of
	 * returning it here.
	 */
	private void updateHistory()
	{
		if(this.historyAdapter != null)
		{
			this.historyAdapter.update();
		}
	}
	
	@SuppressWarnings("ConstantConditions")
	private void initViews(@NonNull final Context context)
	{
		RelativeLayout.inflate(context, R.layout.sensor_status_logs_view, this);
		
		if(this.historyAdapter != null)
		{
			// Registered before the first read so that later adapter answers reach this view.
			this.historyAdapter.setOnGetListener(this.getListener = new GetListener(this));
			// Seeds the columns from data the adapter already holds, before any update has been
			// answered.
			this.events.addAll(CollectionsUtil.GetList(this.historyAdapter.getLast(3)));
			
			this.firstEntry = this.historyAdapter.getFirst();
			this.latestEntry = this.events.isEmpty() ? null : this.events.get(0);
		}
		
		this.timeContainer = findViewById(R.id.timeContainer);
		this.zoneContainer = findViewById(R.id.zoneContainer);
		this.eventContainer = findViewById(R.id.eventContainer);
		this.noEventsLayout = findViewById(R.id.noEventsLayout);
		this.noEventsTimeText = findViewById(R.id.txtNoEventsTime);
		
		this.rebuildViews();
	}
	
	/**
	 * Passes adapter callbacks on to the view held by its base class, which hands it to each
	 * callback as self.
	 */
	public static class GetListener extends WeakOnGetListener<LogsPartView>
	{
		/**
		 * Constructor.
		 *
		 * @param self The {@link LogsPartView} to access weakly.
		 */
		public GetListener(final LogsPartView self)
		{
			super(self);
		}
		
		@Override
		public void onDataChange(@NonNull final LogsPartView self)
		{
			if(self.historyAdapter != null)
			{
				// Data arrived, so any retries left from a change event end here, even when the
				// entry turns out to be equal.
				self.refreshCounter.set(0);
				
				final ISensorEventEntry last = self.historyAdapter.getLast();
				// Objects.equals treats two nulls as equal, so a history that stays empty causes
				// no rebuild.
				if(!Objects.equals(self.latestEntry, last))
				{
					// Refilled in place because the field is final and read by rebuildViews.
					self.events.clear();
					self.events.addAll(CollectionsUtil.GetList(self.historyAdapter.getLast(3)));
					
					self.firstEntry = self.historyAdapter.getFirst();
					self.latestEntry = self.events.isEmpty() ? null : self.events.get(0);
					
					self.rebuildViews();
				}
			}
		}
		
		@Override
		public void onDataUnchanged(@NonNull final LogsPartView self)
		{
			// getAndDecrement tests the old value: after a change event sets 3, unchanged answers
			// seeing 3, 2 and 1 each post one more update, and the next one, seeing 0, stops and
			// leaves the counter at -1.
			if(self.refreshCounter.getAndDecrement() > 0)
			{
				// getHandler returns null while detached; no retry is scheduled then.
				final Handler handler = self.getHandler();
				if(handler != null)
				{
					if(self.historyAdapter != null)
					{
						handler.postDelayed(self.updateRunnable, 400);
					}
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleSensorDataChangedEvent(@NonNull final SensorDataChangedEvent event)
	{
		if(event.hasChanged(sensorId))
		{
			if(historyAdapter != null)
			{
				// Allows up to three retries after this update if the adapter has not yet picked
				// up the change.
				this.refreshCounter.set(3);
				
				final Handler handler = this.getHandler();
				if(handler != null)
				{
					// Removing the pending runnable first merges bursts: several events within 400
					// ms lead to one update, 400 ms after the last of them.
					handler.removeCallbacks(this.updateRunnable);
					handler.postDelayed(this.updateRunnable, 400);
				}
			}
		}
	}
	
	/**
	 * Each column gets a header row plus one row per event, so rows line up across the columns by
	 * position.
	 */
	private void rebuildViews()
	{
		if(this.historyAdapter != null && this.timeContainer != null && this.zoneContainer != null && this.eventContainer != null)
		{
			this.timeContainer.removeAllViews();
			this.zoneContainer.removeAllViews();
			this.eventContainer.removeAllViews();
			
			// Headers get 10 dp of bottom spacing and event rows get 2 dp, converted for the
			// device's density.
			final int substantialPadding = ViewUtil.DpToPx(this.getContext(), 10);
			final int padding = ViewUtil.DpToPx(this.getContext(), 2);
			
			CustomTextView textView;
			
			textView = (CustomTextView) RelativeLayout.inflate(this.getContext(), R.layout.sensor_status_event_entry, null);
			textView.setText(Strings.Get(R.string.event_time));
			textView.setPadding(0, 0, 0, substantialPadding);
			this.timeContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			textView = (CustomTextView) RelativeLayout.inflate(this.getContext(), R.layout.sensor_status_event_entry, null);
			textView.setText(Strings.Get(R.string.event_zone));
			textView.setPadding(0, 0, 0, substantialPadding);
			this.zoneContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			textView = (CustomTextView) RelativeLayout.inflate(this.getContext(), R.layout.sensor_status_event_entry, null);
			textView.setText(Strings.Get(R.string.event_value));
			textView.setPadding(0, 0, 0, substantialPadding);
			this.eventContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Placeholder case: the header rows stay and the event rows are left out.
			if(this.events.isEmpty())
			{
				if(this.firstEntry != null)
				{
					MiscUtil.UpdateText(this.noEventsTimeText, Strings.Get(R.string.noEvents_time_fmt, this.firstEntry.getDateText()));
					MiscUtil.UpdateVisibility(this.noEventsTimeText, true);
				}
				else
				{
					MiscUtil.UpdateVisibility(this.noEventsTimeText, false);
				}
				MiscUtil.UpdateVisibility(this.noEventsLayout, true);
			}
			else
			{
				MiscUtil.UpdateVisibility(this.noEventsLayout, false);
				
				for(final ISensorEventEntry entry : this.events)
				{
					textView = (CustomTextView) RelativeLayout.inflate(this.getContext(), R.layout.sensor_status_event_entry, null);
					textView.setText(entry.getDateText());
					textView.setPadding(0, 0, 0, padding);
					this.timeContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					textView = (CustomTextView) RelativeLayout.inflate(this.getContext(), R.layout.sensor_status_event_entry, null);
					// Every row shows the same sensor location; for example, area 1 and zone 5
					// give "1 | 5".
					textView.setText(String.format("%s | %s", this.area, this.zone));
					textView.setPadding(0, 0, 0, padding);
					this.zoneContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					textView = (CustomTextView) RelativeLayout.inflate(this.getContext(), R.layout.sensor_status_event_entry, null);
					textView.setText(entry.getValue());
					textView.setPadding(0, 0, 0, padding);
					this.eventContainer.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// EventBus throws when an object is registered twice, so re-attaching checks first.
		if(!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
		
		if(this.historyAdapter != null)
		{
			// Requests fresh history each time the view appears; the answer comes through
			// GetListener.
			this.historyAdapter.update();
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		final Handler handler = this.getHandler();
		if(handler != null)
		{
			if(this.historyAdapter != null)
			{
				// Drops a pending update so it does not run for a detached view.
				handler.removeCallbacks(this.updateRunnable);
			}
		}
		
		if(EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		
		super.onDetachedFromWindow();
	}
}
