/*
 * Shows a ThermoConfig tile in its two-row form, with a setpoint bar and a setpoint switch. The
 * constructor picks the layout from the column span. setConfig then configures the views and binds
 * the config, provider and tracking variables. Listeners for the bar and the switch are kept in
 * fields, so setupViews can attach them whenever the config changes, and the setters can replace
 * them later.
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

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import java.util.Objects;

class ThermoConfig2RowView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener  {

    public ThermoConfig config;
    public final ViewDataBinding binding;
    /**
     * Both listener fields start null, so views set up from the convenience constructor get no
     * listener until the setters are called.
     */
    public VerticalShutterBar.OnValueChangedListener valueChangedListener;
    public SwitchButton.OnCheckedChangeListener checkedChangeListener;

    public ThermoConfig2RowView(final Context context, final ThermoConfig config, final int columnSpan) {
        this(context, (AttributeSet) null, columnSpan);
        this.setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    /**
     * Requires a non-null config, which setConfig ensures before calling this.
     */
    public final void setupViews() {
        final RelativeButtonLayout btnThermo = this.findViewById(R.id.thermoRoot);
        final VerticalShutterBar vsbSetpoint = this.findViewById(R.id.vsbSetpoint);
        final SwitchButton swbSetpoint = this.findViewById(R.id.swbSetpoint);
        final ScaleLayout sclSetpoint = this.findViewById(R.id.sclSetpoint);

        if (vsbSetpoint != null) {
            // The range starts at -1, the "no setpoint" value of ThermoConfig.getSetpoint.
            vsbSetpoint.setMinValue(-1);
            vsbSetpoint.setMaxValue(50);
            vsbSetpoint.setOnValueChangedListener(this.valueChangedListener);
        }

        if (swbSetpoint != null) {
            // The switch is set from the effective setpointEnabled before the listener is
            // attached.
            swbSetpoint.setCheckedSilently(this.config.getSetpointEnabled());
            swbSetpoint.setOnCheckedChangeListener(this.checkedChangeListener);
            swbSetpoint.requestLayout();
        }

        if (sclSetpoint != null) {
            sclSetpoint.requestLayout();
            // The scale layout and the switch are made visible on every setup.
            MiscUtil.UpdateVisibility(sclSetpoint, true);
        }
        MiscUtil.UpdateVisibility(swbSetpoint, true);

        if (btnThermo != null) {
            // Clicks on the inner root are re-raised on this view through onClick.
            btnThermo.setOnClickListener(this);
        }

        this.requestLayout();
    }

    @Override
    public boolean onLongClick(final View view) {
        // Re-raises a long click on this view and returns its result.
        return this.performLongClick();
    }

    @Override
    public void onClick(final View view) {
        this.performClick();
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
                this.binding.setVariable(BR.tracking, this.config.getOverrideFlag());
            }
        }
    }

    /**
     * Applies the listener now and keeps it for the next setupViews.
     */
    public void setValueChangedListener(@Nullable final VerticalShutterBar.OnValueChangedListener listener) {
        this.valueChangedListener = listener;
        final VerticalShutterBar vsbSetpoint = this.findViewById(R.id.vsbSetpoint);
        if (vsbSetpoint != null) {
            vsbSetpoint.setOnValueChangedListener(this.valueChangedListener);
        }
    }

    public void setCheckedChangeListener(@Nullable final SwitchButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;

        final SwitchButton swbSetpoint = this.findViewById(R.id.swbSetpoint);
        if (swbSetpoint != null) {
            swbSetpoint.setOnCheckedChangeListener(this.checkedChangeListener);
        }
    }

    public ThermoConfig2RowView(final Context context, final AttributeSet attrs, final int columnSpan) {
        super(context, attrs);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Spans 2, 3 and 4 each have their own layout; any other span passes 0 as the layout id.
        int resLayout;
        switch (columnSpan) {
            case 2:
                resLayout = R.layout.thermo_config2x2_row_view;
                break;

            case 3:
                resLayout = R.layout.thermo_config2x3_row_view;
                break;

            case 4:
                resLayout = R.layout.thermo_config2x4_row_view;
                break;

            default:
                resLayout = 0;
        }

        this.binding = DataBindingUtil.inflate(layoutInflater, resLayout, this, true);
    }

}
