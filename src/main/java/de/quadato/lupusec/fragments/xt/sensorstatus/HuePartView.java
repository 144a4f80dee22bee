/*
 * Builds the control panel for one smart light: it inflates a data-bound layout and connects a
 * color picker, a Kelvin picker and four preset buttons. Each control's final value is posted on
 * the default EventBus as a color or color-temperature event for this sensor. Listeners are
 * attached only when the Expert policy passes; otherwise a read-only overlay catches taps and
 * shows the policy error. While either picker is dragged, the shared trackingValue carries the
 * live value and the surrounding SnapScrollView stops scrolling. Stopping the drag resets
 * trackingValue to 0 and turns scrolling back on.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;

import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.HueColorCollection;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssColorEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorTemperatureEvent;
import de.quadato.lupusec.databinding.SensorStatusHueViewBinding;
import de.quadato.lupusec.types.LightCapability;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
class HuePartView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, ColorPickerView.OnColorChangeListener, KelvinPickerView.OnValueChangeListener
{
    /**
     * Live value of the picker being dragged, bound into the layout; 0 means no drag is in
     * progress.
     */
    public final ObservableInt trackingValue;
    public final SensorStatusHueViewBinding binding;
    public final String sensorId;
    /**
     * May be null, in which case the preset buttons get no listeners and long clicks store
     * nothing.
     */
    public final HueColorCollection colorPresets;

    public HuePartView(final Context context, final ISensorData sensorData)
    {
        super(context);

        sensorId = sensorData.getSensorId();
        colorPresets = sensorData.getColorPresets();
        setOrientation(HuePartView.VERTICAL);
        trackingValue = new ObservableInt(0);
        // Must run after sensorId, colorPresets and trackingValue are set, because createBinding
        // reads trackingValue and colorPresets and the listeners it attaches use sensorId.
        binding = createBinding(context, sensorData);
    }

    public final SensorStatusHueViewBinding createBinding(final Context context, final ISensorData sensorData)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes this view's child.
        final SensorStatusHueViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.sensor_status_hue_view, this, true);
        binding.setTrackingValue(trackingValue);
        binding.setSensorData(sensorData);
        binding.setProvider(SensorDataProvider.GetInstance());
        binding.setShowHue(sensorData.getIsHueColor());

        // Without Expert rights no picker or preset listener is attached, so these controls never
        // post events.
        if (!PolicyManager.CheckPolicy(XTPolicy.Expert))
        {
            binding.readOnlyOverlay.setVisibility(VISIBLE);
            binding.readOnlyOverlay.setOnClickListener(this);
        } else
        {
            binding.copColor.setOnColorChangeListener(this);
            binding.kpvColor.setOnValueChangeListener(this);

            if (colorPresets != null)
            {
                binding.imbPreset1.setOnClickListener(this);
                binding.imbPreset1.setOnLongClickListener(this);
                binding.imbPreset2.setOnClickListener(this);
                binding.imbPreset2.setOnLongClickListener(this);
                binding.imbPreset3.setOnClickListener(this);
                binding.imbPreset3.setOnLongClickListener(this);
                binding.imbPreset4.setOnClickListener(this);
                binding.imbPreset4.setOnLongClickListener(this);
            }
        }
        return binding;
    }

    @Override
    public void onClick(final View view)
    {
        final int viewId = view.getId();

        // Only the overlay and the four preset buttons are handled; a preset whose tag is not a
        // HueColor is ignored.
        if (viewId == R.id.readOnlyOverlay)
        {
            PolicyManager.ShowError();
        } else if (view.getTag() instanceof HueColor && (viewId == R.id.imbPreset1 || viewId == R.id.imbPreset2 || viewId == R.id.imbPreset3 || viewId == R.id.imbPreset4))
        {
            final HueColor hueColor = (HueColor) view.getTag();
            // An empty preset only shows a hint, and a preset that is neither color nor
            // temperature sends nothing.
            if (hueColor.isEmpty())
            {
                EventBus.getDefault().post(ToastEvent.Create(R.string.preset_empty_hold_to_assign));
            } else if (hueColor.isColor())
            {
                EventBus.getDefault().post(new SensorPssColorEvent(sensorId, hueColor.getColor()));
            } else if (hueColor.isColorTemperature())
            {
                EventBus.getDefault().post(new SensorPssColorTemperatureEvent(sensorId, hueColor.getKelvin()));
            }
        }
    }

    @Override
    public boolean onLongClick(final View view)
    {
        HueColor hueColor = null;
        // In hue mode the color picker value is encoded as CIE XY when the light supports it,
        // otherwise as HSV. If neither capability is present, hueColor stays null and nothing is
        // saved. In the other mode the Kelvin picker value becomes an ambience preset.
        if (binding.getShowHue())
        {
            final int color = binding.copColor.getColor();
            if (binding.getSensorData().getSmartlightCapabilities().has(LightCapability.CieXY))
            {
                hueColor = HueColor.CreateColorXY(color);
            } else if (binding.getSensorData().getSmartlightCapabilities().has(LightCapability.Default, LightCapability.EnhancedHSV))
            {
                hueColor = HueColor.CreateColorHSV(color);
            }
        } else
            hueColor = HueColor.CreateAmbience(binding.kpvColor.getValue());

        if (hueColor != null && !hueColor.isEmpty())
        {
            // The same cloned instance goes into the button tag and the preset collection, so a
            // later click sends exactly what was stored.
            final HueColor cloned = HueColor.Clone(hueColor);
            view.setTag(cloned);
            ((ImageButton) view).setImageTint(cloned.getColor());

            if (colorPresets != null)
            {
                // Maps the button to its slot, for example imbPreset3 gives index 2; any other
                // view keeps -1 and is not stored.
                int index = -1;
                if (view.getId() == R.id.imbPreset1) index = 0;
                else if (view.getId() == R.id.imbPreset2) index = 1;
                else if (view.getId() == R.id.imbPreset3) index = 2;
                else if (view.getId() == R.id.imbPreset4) index = 3;

                if (index != -1)
                {
                    colorPresets.set(index, cloned);
                    EventBus.getDefault().post(ToastEvent.Create(R.string.preset_saved));
                }
            }
        }
        // Always consumes the long click, even when nothing was saved, so no ordinary click
        // follows it.
        return true;
    }

    @Override
    public void onStartTracking(@NonNull final ColorPickerView view, final int color)
    {
        // Scrolling is turned off only if the parent can scroll at all, so a vertical drag moves
        // the picker and not the page.
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null && scrollView.isScrollable())
        {
            scrollView.setScrollingEnabled(false);
        }
        // Publishes the starting color so the bound layout shows it while dragging.
        trackingValue.set(color);
    }

    @Override
    public void onStopTracking(@NonNull final ColorPickerView view)
    {
        // Reset before scrolling is re-enabled, which marks the drag as over.
        trackingValue.set(0);
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null)
        {
            scrollView.setScrollingEnabled(true);
        }
    }

    @Override
    public void onValueChanged(@NonNull final KelvinPickerView view, final int value)
    {
        HueColor.CreateAmbience(value);
        // Sends the final Kelvin value; intermediate drag values only reach trackingValue through
        // onValueTracking.
        EventBus.getDefault().post(new SensorPssColorTemperatureEvent(sensorId, value));
    }

    @Override
    public void onStopTracking(@NonNull final KelvinPickerView view)
    {
        trackingValue.set(0);
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null)
        {
            scrollView.setScrollingEnabled(true);
        }
    }

    @Override
    public void onStartTracking(@NonNull final KelvinPickerView view, final int value)
    {
        // Unlike the color picker, this disables scrolling on any SnapScrollView parent without
        // checking isScrollable.
        final SnapScrollView scrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (scrollView != null)
        {
            scrollView.setScrollingEnabled(false);
        }
        trackingValue.set(value);
    }

    @Override
    public void onColorChanged(@NonNull final ColorPickerView view, final int color)
    {
        // Only the settled color is sent to the sensor, which avoids one event per drag step.
        EventBus.getDefault().post(new SensorPssColorEvent(sensorId, color));
    }

    @Override
    public void onColorTracking(@NonNull final ColorPickerView view, final int color)
    {
        // Updates the bound live value during a drag without posting any event.
        trackingValue.set(color);
    }

    @Override
    public void onValueTracking(@NonNull final KelvinPickerView view, final int value)
    {
        trackingValue.set(value);
    }
}
