/*
 * Shows a ThermoConfig tile in its one-column form through data binding. The two-argument
 * constructor inflates thermo_config1_column_view into this view. The convenience constructor then
 * calls setConfig, which wires the setpoint bar and click forwarding and binds the config,
 * provider and tracking variables, so the binding must exist before setConfig runs.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import java.util.Objects;

class ThermoConfig1ColumnView extends RelativeLayout implements View.OnClickListener {

    public ThermoConfig config;
    /**
     * Kept in a field so that setupViews can attach it to the setpoint bar again.
     */
    public VerticalShutterBar.OnValueChangedListener valueChangedListener;
    public final ViewDataBinding binding;

    public ThermoConfig1ColumnView(final Context context, final ThermoConfig config) {
        this(context, (AttributeSet) null);
        this.setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    public void setupViews() {
        final RelativeButtonLayout btnThermo = this.findViewById(R.id.thermoRoot);
        final VerticalShutterBar vsbSetpoint = this.findViewById(R.id.vsbSetpoint);
        if (vsbSetpoint != null) {
            // The range starts at -1, the value ThermoConfig.getSetpoint reports when no setpoint
            // is known.
            vsbSetpoint.setMinValue(-1);
            vsbSetpoint.setMaxValue(50);
            vsbSetpoint.setOnValueChangedListener(this.valueChangedListener);
        }

        if (btnThermo != null) {
            // Clicks on the inner root are re-raised on this view, so listeners set on the tile
            // view receive them.
            btnThermo.setOnClickListener(this);
        }

        this.requestLayout();
    }


    public void setConfig(final ThermoConfig config) {
        // An equal config does nothing; a null config is stored but leaves the bindings as they
        // were.
        if (!Objects.equals(this.config, config)) {
            this.config = config;
            if (this.config != null) {
                this.setupViews();
                this.binding.setVariable(BR.config, this.config);
                this.binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
                // tracking is bound to the override flag object itself, so the layout sees later
                // changes to that flag.
                this.binding.setVariable(BR.tracking, this.config.getOverrideFlag());
            }
        }
    }

    /**
     * Works before or after setConfig: the listener is applied now and again on each setupViews.
     */
    public void setValueChangedListener(@Nullable final VerticalShutterBar.OnValueChangedListener listener) {
        this.valueChangedListener = listener;
        final VerticalShutterBar vsbSetpoint = this.findViewById(R.id.vsbSetpoint);
        if (vsbSetpoint != null) {
            vsbSetpoint.setOnValueChangedListener(this.valueChangedListener);
        }
    }

    public ThermoConfig1ColumnView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.thermo_config1_column_view, this, true);
    }

    @Override
    public void onClick(final View view) {
        this.performClick();
    }

}
