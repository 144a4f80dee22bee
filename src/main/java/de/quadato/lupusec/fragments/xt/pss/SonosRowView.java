/*
 * Shows one audio player row with previous, play, pause and next buttons, a 0–100 volume slider
 * and a detail area with playlist and sensor-edit buttons. Clicks and user volume changes become
 * events on the EventBus keyed by the sensor id, while the playlist button opens a song selection
 * dialog with the sensor's adapter and this row's cache. trackingValue holds the dragged volume
 * for the detail layout, with -1 meaning none. It is created in init, which must run before any
 * attach, detach or slider callback uses it, and it is reset on attach, on detach and 100 ms after
 * a drag ends.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;

import de.quadato.common.types.EnableScrollView;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosNextEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPauseEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPlayEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPreviousEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosVolumeEvent;
import de.quadato.lupusec.databinding.ListRowPssSonosBinding;
import de.quadato.lupusec.databinding.ListRowPssSonosDetailBinding;
import de.quadato.lupusec.dialogs.SelectSongDialogFragment;
import de.quadato.lupusec.types.sonos.SonosCache;
import de.quadato.lupusec.types.sonos.SonosCacheHolder;
import de.quadato.lupusec.views.SliderView;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
final class SonosRowView extends PssRow implements View.OnClickListener, SliderView.OnValueChangedListener, SonosCacheHolder {
	public static final String TAG = SonosRowView.class.getSimpleName();
	public ObservableInt trackingValue;
	public SonosCache cache;
	@ColorInt
	public static final int GRAY = Color.parseColor("#FF999999");

	public SonosRowView(@NonNull final Context context, @NonNull final ISensorData sensorData) {
		super(context, sensorData);
	}

	@SuppressLint("InflateParams")
	@Override
	public void init(@NonNull final Context context, @NonNull final ISensorData sensorData, @NonNull final PssRowDescription description) {
		// Created first because the detail binding below is handed this same object.
		this.trackingValue = new ObservableInt(-1);
		ListRowPssSonosBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_sonos, description.getContainer(), true);
		binding.setSensorData(sensorData);
		binding.setProvider(SensorDataProvider.GetInstance());

		final ImageButton imbSonosPrevious = binding.imbSonosPrevious;
		final ImageButton imbSonosNext = binding.imbSonosNext;
		final ImageButton imbSonosPlay = binding.imbSonosPlay;
		final ImageButton imbSonosPause = binding.imbSonosPause;
		ListRowPssSonosDetailBinding detailBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_sonos_detail, description.getDetails(), true);
		detailBinding.setSensorData(sensorData);
		detailBinding.setProvider(SensorDataProvider.GetInstance());
		detailBinding.setTrackingValue(trackingValue);
		final ImageButton imbGotoSensorEdit = detailBinding.imbGotoSensorEdit;
		final ImageButton imbPlaylist = detailBinding.imbPlaylist;
		final SliderView shbVolume = detailBinding.shbVolume;
		shbVolume.setMinValue(0);
		shbVolume.setMaxValue(100);
		shbVolume.setOnValueChangedListener(this);

		imbGotoSensorEdit.setOnClickListener(this);
		imbPlaylist.setOnClickListener(this);
		imbSonosPlay.setOnClickListener(this);
		imbSonosPause.setOnClickListener(this);
		imbSonosNext.setOnClickListener(this);
		imbSonosPrevious.setOnClickListener(this);
		// updateView has an empty body in this class, so this call changes nothing here.
		updateView(sensorData);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clears any value left over from before detaching.
		this.trackingValue.set(-1);
	}

	@UiThread
	@Override
	public void updateView(@NonNull final ISensorData sensorData) {
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.imbSonosPrevious) {
			EventBus.getDefault().post(new SensorPssSonosPreviousEvent(this.getSensorId()));
		} else if (id == R.id.imbSonosNext) {
			EventBus.getDefault().post(new SensorPssSonosNextEvent(this.getSensorId()));
		} else if (id == R.id.imbSonosPause) {
			EventBus.getDefault().post(new SensorPssSonosPauseEvent(this.getSensorId()));
		} else if (id == R.id.imbSonosPlay) {
			EventBus.getDefault().post(new SensorPssSonosPlayEvent(this.getSensorId()));
		} else if (id == R.id.imbPlaylist) {
			// The adapter registered for this sensor id is cast to ISonosAdapter, and the cache is
			// passed as held, which may be null.
			SelectSongDialogFragment.ShowDialog((ISonosAdapter) SensorDataProvider.GetAdapter(this.getSensorId()), this.cache);
		} else if (id == R.id.imbGotoSensorEdit) {
			this.gotoSensor();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		this.trackingValue.set(-1);
		super.onDetachedFromWindow();
	}

	@Override
	public void onTracking(@NonNull final SliderView sliderView, final int currentValue) {
		this.trackingValue.set(currentValue);
	}

	@Override
	public boolean onValueChanged(@NonNull final SliderView sliderView, final int value, final boolean fromUser) {
		// Only user drags send a volume command; values set by code are ignored.
		if (fromUser) {
			EventBus.getDefault().post(new SensorPssSonosVolumeEvent(this.getSensorId(), value));
		}
		return true;
	}

	@Override
	public void onStartTracking(@NonNull final SliderView sliderView) {
		// While an earlier drag's 100 ms clear is still pending the value is not -1, so this start
		// neither disables scrolling nor resets the value.
		if (this.trackingValue.get() == -1) {
			final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, sliderView);
			if (scrollView != null)
				scrollView.setScrollingEnabled(false);
			this.trackingValue.set(sliderView.getValue());
		}
	}

	@Override
	public void onStopTracking(@NonNull final SliderView sliderView) {
		// Scrolling is turned back on first, even if onStartTracking skipped disabling it.
		final EnableScrollView scrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, sliderView);
		if (scrollView != null)
			scrollView.setScrollingEnabled(true);
		// Keeps the last dragged value briefly before it returns to -1.
		this.postDelayed(new ClearTrackingRunnable(this.trackingValue), 100);
	}

	@Nullable
	@Override
	public SonosCache getCache() {
		return this.cache;
	}

	/**
	 * This class's own runnable, found before the shutter row's class of the same name; it needs a
	 * non-null trackingValue and sets it to -1.
	 */
	public static class ClearTrackingRunnable implements Runnable {

		public final ObservableInt trackingValue;

		public ClearTrackingRunnable(final ObservableInt trackingValue) {
			this.trackingValue = trackingValue;
		}

		@Override
		public void run() {
			trackingValue.set(-1);
		}
	}
}
