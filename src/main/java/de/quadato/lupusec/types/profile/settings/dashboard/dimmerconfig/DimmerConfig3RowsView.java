/*
 * Builds a dimmer tile with a third row of colour controls, choosing between a hue layout and a
 * plain layout at construction and wiring the inflated children to listeners kept in fields.
 * setConfig stores a new config and runs updateViews to show either the colour picker or the
 * Kelvin picker, load the current colour into it and attach the stored listeners. It then fills
 * the binding variables by their generated ids. Each listener setter stores its listener and
 * attaches it at once, so a listener reaches its child whether it is set before or after the
 * config.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.types.HueColor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

import java.util.Objects;

class DimmerConfig3RowsView extends RelativeLayout {

    /**
     * Typed as the generic binding because either of two layouts may be inflated, so setConfig
     * sets variables through BR ids instead of typed setters.
     */
    public final ViewDataBinding binding;
    /**
     * Not final: it is assigned in the four-argument constructor only after the layout has been
     * inflated.
     */
    public int numColumns;

    public DimmerConfig config;

    public ColorPickerView.OnColorChangeListener colorChangeListener;
    public View.OnClickListener clickListener;
    public DashboardDimmerBar.OnValueChangedListener valueChangedListener;
    public SwitchButton.OnCheckedChangeListener checkedChangeListener;
    public KelvinPickerView.OnValueChangeListener valueChangeListener;

    public DimmerConfig3RowsView(Context context, DimmerConfig config, int numcolumns, boolean isColorHue, boolean isAmbientHue){
        // Non-short-circuit OR: either hue flag alone requests the hue layout.
        this(context, null, numcolumns, isColorHue | isAmbientHue);
        setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    public DimmerConfig3RowsView(Context context, AttributeSet attrs, int numColumns, boolean isHue) {
        // The hue layout needs more than two columns and a hue flag: 3 columns with hue gives the
        // hue layout, while 2 columns with hue, or 4 without, give the plain one.
        this(context, attrs, numColumns > 2 && isHue ? R.layout.dimmer_config3_rows_hue_view : R.layout.dimmer_config3_rows_view);
        this.numColumns = numColumns;
    }

    public DimmerConfig3RowsView(Context context, AttributeSet attrs, int layout){
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), layout, this, true);
    }

    /**
     * Reads config without a null check, so it must only run once a config is set; setConfig calls
     * it only for a non-null one.
     */
    public void updateViews(){
        ScaleLayout sclSwitch = findViewById(R.id.sclSwitch);
        SwitchButton swbSwitch = findViewById(R.id.swbSwitch);
        ColorPickerView cpvHue = findViewById(R.id.cpvHue);
        KelvinPickerView kpvHue = findViewById(R.id.kpvHue);
        // The cast throws if a view with this id is not of that library ImageButton type; a
        // missing view yields null and is skipped below.
        ImageButton imbPreset1 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset1);
        ImageButton imbPreset2 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset2);
        ImageButton imbPreset3 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset3);
        ImageButton imbPreset4 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset4);
        View root = findViewById(R.id.dimmerRoot);

        // Unlike the two-row tile, the switch and its container are shown for every column count.
        boolean showSwitch = true;

        MiscUtil.UpdateVisibility(swbSwitch, showSwitch);
        MiscUtil.UpdateVisibility(sclSwitch, showSwitch);

        HueColor color = config.getColor();
        MiscUtil.UpdateVisibility(cpvHue, config.getIsColorHue());
        // The Kelvin picker shows only for an ambient light that is not a colour light, so at most
        // one picker is visible; a config with both flags shows the colour picker.
        MiscUtil.UpdateVisibility(kpvHue, !config.getIsColorHue() && config.getIsAmbientHue());

        if (MiscUtil.IsVisible(cpvHue) && config.getIsColorHue()){
            // With no colour the picker hides its current value and no listener is attached here;
            // one attached earlier through setColorChangeListener is left as it was.
            if (color != null){
                cpvHue.setColorSilently(color.getColor());
                // The current value is shown only once the config reports itself initialized.
                cpvHue.setShowCurrentValue(config.getInitialized());
                cpvHue.setOnColorChangeListener(colorChangeListener);
            }
            else{
                cpvHue.setShowCurrentValue(false);
            }
        }
        if (MiscUtil.IsVisible(kpvHue)){
            if (color != null){
                kpvHue.setValue(color.getKelvin());
                kpvHue.setShowCurrentValue(config.getInitialized());
                kpvHue.setOnValueChangeListener(valueChangeListener);
            }
            else{
                kpvHue.setShowCurrentValue(false);
            }
        }


        // One shared click listener serves the root and all four preset buttons, so it has to tell
        // them apart by the clicked view.
        if (root != null){
            root.setOnClickListener(this.clickListener);
        }
        if (imbPreset1 != null){
            imbPreset1.setOnClickListener(this.clickListener);
        }
        if (imbPreset2 != null){
            imbPreset2.setOnClickListener(this.clickListener);
        }
        if (imbPreset3 != null){
            imbPreset3.setOnClickListener(this.clickListener);
        }
        if (imbPreset4 != null){
            imbPreset4.setOnClickListener(this.clickListener);
        }

        if (swbSwitch != null){
            // The switch state is loaded from config before the listener is attached.
            swbSwitch.setCheckedSilently(config.getIsOn());
            swbSwitch.setOnCheckedChangeListener(this.checkedChangeListener);

            MiscUtil.UpdateVisibility(swbSwitch, showSwitch);
            MiscUtil.UpdateVisibility(sclSwitch, showSwitch);

            if (showSwitch && sclSwitch != null){
                swbSwitch.requestLayout();
                sclSwitch.requestLayout();
            }
        }

        DashboardDimmerBar dimmer = findViewById(R.id.ddbDimmer);
        if (dimmer != null){
            dimmer.setOnValueChangedListener(this.valueChangedListener);
        }

        requestLayout();
    }

    public void setConfig(DimmerConfig config){
        if (!Objects.equals(this.config, config)){
            this.config = config;
            if (this.config != null){
                // Views are updated first, then the binding variables are set.
                updateViews();

                // generated data binding variable ids
                binding.setVariable(BR.config, this.config);
                // The tracking variable is fed from the config's switch state, not from its on
                // flag.
                binding.setVariable(BR.tracking, this.config.getSwitchState());
                binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
                binding.setVariable(BR.numColumns, this.numColumns);
            }
        }
    }
    
    public void setColorChangeListener(@Nullable ColorPickerView.OnColorChangeListener colorChangeListener){
        this.colorChangeListener = colorChangeListener;
        ColorPickerView colorPicker = findViewById(R.id.cpvHue);
        if (colorPicker != null){
            colorPicker.setOnColorChangeListener(this.colorChangeListener);
        }
    }

    public void setValueChangedListener(@Nullable DashboardDimmerBar.OnValueChangedListener valueChangedListener){
        this.valueChangedListener = valueChangedListener;
        DashboardDimmerBar dimmer = findViewById(R.id.ddbDimmer);
        if (dimmer != null){
            dimmer.setOnValueChangedListener(this.valueChangedListener);
        }
    }

    /**
     * Targets the Kelvin picker; setValueChangedListener, by contrast, targets the dimmer bar.
     */
    public void setValueChangeListener(@Nullable KelvinPickerView.OnValueChangeListener valueChangeListener){
        this.valueChangeListener = valueChangeListener;
        KelvinPickerView kelvinPicker = findViewById(R.id.kpvHue);
        if (kelvinPicker != null){
            kelvinPicker.setOnValueChangeListener(this.valueChangeListener);
        }
    }

    public void setCheckedChangeListener(@Nullable SwitchButton.OnCheckedChangeListener checkedChangeListener){
        this.checkedChangeListener = checkedChangeListener;
        SwitchButton swbSwitch = findViewById(R.id.swbSwitch);
        if (swbSwitch != null){
            swbSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener clickListener){
        this.clickListener = clickListener;
        View root = findViewById(R.id.dimmerRoot);
        if (root != null){
            root.setOnClickListener(this.clickListener);
        }

        ImageButton imbPreset1 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset1);
        if (imbPreset1 != null){
            imbPreset1.setOnClickListener(this.clickListener);
        }
        ImageButton imbPreset2 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset2);
        if (imbPreset2 != null){
            imbPreset2.setOnClickListener(this.clickListener);
        }
        ImageButton imbPreset3 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset3);
        if (imbPreset3 != null){
            imbPreset3.setOnClickListener(this.clickListener);
        }
        ImageButton imbPreset4 = (de.quadato.common.views.imagebutton.ImageButton) findViewById(R.id.imbPreset4);
        if (imbPreset4 != null){
            imbPreset4.setOnClickListener(this.clickListener);
        }
    }
}
