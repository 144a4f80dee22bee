/*
 * Shows the Sonos player controls for one sensor, built from a data-bound layout and bound to that
 * sensor's data. Button clicks are told apart by their view tag: the transport buttons post
 * EventBus events carrying the sensor id, and "Select" opens the song dialog with the current
 * adapter and cache. While the volume slider is dragged, trackingValue mirrors its position. It
 * goes back to -1 100 ms after release, and only user-made volume changes are posted. The adapter
 * is looked up on attach and dropped on detach, while the cache is supplied from outside through
 * setCache.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;

import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.sonos.ISonosAdapter;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosNextEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPauseEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPlayEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosPreviousEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSonosVolumeEvent;
import de.quadato.lupusec.databinding.SensorStatusSonosViewBinding;
import de.quadato.lupusec.dialogs.SelectSongDialogFragment;
import de.quadato.lupusec.types.sonos.SonosCache;
import de.quadato.lupusec.types.sonos.SonosCacheHolder;
import de.quadato.lupusec.util.SliderViewHandler;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import org.greenrobot.eventbus.EventBus;

/**
 * The lint suppression is needed because the only constructor also takes a sensor id, so the view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class SonosPartView extends RelativeLayout implements View.OnClickListener, VerticalShutterBar.OnValueChangedListener, SonosCacheHolder {
    @NonNull
    private final SensorStatusSonosViewBinding binding;
    /**
     * Holds -1 while the volume slider is idle and the live slider value while it is dragged; the
     * layout reads it through the binding.
     */
    @NonNull
    private final ObservableInt trackingValue;
    /**
     * Stays null until setCache is called, and is handed unchanged to the song selection dialog.
     */
    @Nullable
    private SonosCache cache;

    /**
     * Stays null until the view is attached and is cleared again on detach, so it is only set
     * while the view is in a window.
     */
    private ISonosAdapter adapter;

    private final String sensorId;

    public SonosPartView(@NonNull final Context context, @NonNull final String sensorId) {
        super(context);
        // Must be set before inflateBinding runs, because inflateBinding looks the sensor up by
        // this id.
        this.sensorId = sensorId;
        // Created before inflation because inflateBinding passes this same instance to the
        // binding.
        trackingValue = new ObservableInt(-1);
        binding = inflateBinding(context);
    }

    private SensorStatusSonosViewBinding inflateBinding(Context context) {
        SensorData sensor = SensorDataProvider.GetSensorById(sensorId);
        // Passing true attaches the inflated layout to this view as its child.
        SensorStatusSonosViewBinding binding = (SensorStatusSonosViewBinding) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.sensor_status_sonos_view, this, true);
        binding.setTrackingValue(trackingValue);
        binding.setSensorData(sensor);
        binding.setProvider(SensorDataProvider.GetInstance());
        TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.txtAlbum, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.txtCreator, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.txtTitleDetail, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        binding.imbSonosPrevious.setOnClickListener(this);
        binding.imbSonosNext.setOnClickListener(this);
        binding.imbSonosPlay.setOnClickListener(this);
        binding.imbSonosPause.setOnClickListener(this);
        binding.imbPlaylist.setOnClickListener(this);
        // Limits the volume slider to 0..100; values in this range are posted as they are in the
        // volume event.
        binding.vsbVolume.setMinValue(0);
        binding.vsbVolume.setMaxValue(100);
        binding.vsbVolume.setOnValueChangedListener(this);
        return binding;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up only when missing, so a view that was detached and then reattached gets a
        // fresh adapter.
        if (adapter == null) {
            adapter = (ISonosAdapter) SensorDataProvider.GetAdapter(sensorId);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // Dispatch goes by the String tag set on each button, not by view id; a view with no
        // String tag, or with an unknown tag, does nothing.
        Object tag = v.getTag();
        if (tag instanceof String) {
            switch ((String) tag) {
                case "Next":
                    EventBus.getDefault().post(new SensorPssSonosNextEvent(sensorId));
                    break;
                case "Select":
                    // The adapter is null if this runs while the view is detached, and the cache
                    // is null until setCache has been called; both are passed as they are.
                    SelectSongDialogFragment.ShowDialog(adapter, cache);
                    break;
                case "Play":
                    EventBus.getDefault().post(new SensorPssSonosPlayEvent(sensorId));
                    break;
                case "Pause":
                    EventBus.getDefault().post(new SensorPssSonosPauseEvent(sensorId));
                    break;
                case "Previous":
                    EventBus.getDefault().post(new SensorPssSonosPreviousEvent(sensorId));
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        adapter = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTracking(VerticalShutterBar shutterBar) {
        SliderViewHandler.onStartTracking(shutterBar);
        // Seeds the tracked value with the slider's current position, so the bound display shows a
        // number before the first drag step.
        trackingValue.set(shutterBar.getValue());
    }

    @Override
    public void onStopTracking(VerticalShutterBar shutterBar) {
        SliderViewHandler.onStopTracking(shutterBar);
        // Waits 100 ms before setting the value back to -1, instead of resetting it at once on
        // release.
        postDelayed(new SelfDisposingWeakRunnable<SonosPartView>(this) {
            @Override
            public void run(@NonNull SonosPartView param) {
                param.trackingValue.set(-1);
            }
        }, 100);
    }

    @Override
    public void onTracking(VerticalShutterBar shutterBar, int value) {
        trackingValue.set(value);
    }

    @Override
    public boolean onValueChanged(VerticalShutterBar shutterBar, int newValue, boolean fromUser) {
        // Changes made by code (fromUser false) are not sent back as volume events; true is
        // returned in either case.
        if (fromUser) {
            EventBus.getDefault().post(new SensorPssSonosVolumeEvent(sensorId, newValue));
        }
        return true;
    }

    public void setCache(SonosCache cache) {
        this.cache = cache;
    }

    @Nullable
    @Override
    public SonosCache getCache() {
        return cache;
    }
}
