/*
 * Shows one dimmer row, a dimmer bar with an on/off switch, inflated through data binding into
 * this layout. The switch's scale container is shown only for even column indices. The dimmer,
 * switch and root click listeners are kept in fields and applied both in their setters and again
 * in bindChildViews, so they reach the child views whether they are set before or after setConfig.
 * setConfig binds the config, its switch state, the sensor provider and the column index.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.dimmerconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.DimmerConfig1RowViewBinding;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

import java.util.Objects;

/**
 * DimmerConfig1RowView.java - Custom view for a dimmer bar and its associated switch
 */
class DimmerConfig1RowView extends RelativeLayout {

    /**
     * Created in the constructor with attachToParent set to true, so the row's children live
     * directly inside this layout.
     */
    public final DimmerConfig1RowViewBinding binding;

    // immutable state
    public final int columnIndex;

    // mutable state
    public DimmerConfig config;
    public DashboardDimmerBar.OnValueChangedListener dimmerListener;
    public SwitchButton.OnCheckedChangeListener switchListener;
    public OnClickListener rootClickListener;

    /**
     * Constructor
     * @param context Context
     * @param config configuration to bind
     * @param columnIndex column index for the view, decides whether the switch is shown
     */
    public DimmerConfig1RowView(Context context, final DimmerConfig config, int columnIndex) {
        // Chains to the inflating constructor first, so the binding and child views exist before
        // setConfig wires them; ids are generated for children last.
        this(context, (AttributeSet) null, columnIndex);
        setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    public DimmerConfig1RowView(Context context, AttributeSet attrs, int columnIndex) {
        super(context, attrs);

        this.columnIndex = columnIndex;
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.dimmer_config1_row_view, this, true);
    }

    public void bindChildViews() {
        final View dimmerLayout = findViewById(R.id.dimmerRoot);
        final ScaleLayout sclSwitch = findViewById(R.id.sclSwitch);
        final SwitchButton swbSwitch = findViewById(R.id.swbSwitch);
        final DashboardDimmerBar dimmerBar = findViewById(R.id.ddbDimmer);

        // Even indices show the switch, e.g. columns 0 and 2 show it and column 1 hides it; the
        // switch itself stays visible inside its container.
        final boolean showSwitch = columnIndex % 2 == 0;
        MiscUtil.UpdateVisibility(swbSwitch, true);
        MiscUtil.UpdateVisibility(sclSwitch, showSwitch);

        if (swbSwitch != null) {
            // Set silently before the listener is attached, so the initial state does not fire
            // switchListener.
            swbSwitch.setCheckedSilently(config.getIsOn());
            swbSwitch.setOnCheckedChangeListener(switchListener);
            MiscUtil.UpdateVisibility(swbSwitch, true);
            MiscUtil.UpdateVisibility(sclSwitch, showSwitch);

            if (showSwitch && sclSwitch != null) {
                swbSwitch.requestLayout();
                sclSwitch.requestLayout();
            }
        }
        if (dimmerBar != null) {
            dimmerBar.setOnValueChangedListener(dimmerListener);
        }
        if (dimmerLayout != null) {
            dimmerLayout.setOnClickListener(rootClickListener);
        }

        requestLayout();
    }

    public void setConfig(DimmerConfig config) {
        // Rebinding the same config does nothing, and a null config is stored without touching the
        // binding.
        if (!Objects.equals(this.config, config)) {
            this.config = config;
            if (this.config != null) {
                bindChildViews();
                binding.setConfig(this.config);
                binding.setTracking(this.config.getSwitchState());
                binding.setProvider(SensorDataProvider.GetInstance());
                // The binding's column count is given the column index, not the config's column
                // count.
                binding.setNumColumns(columnIndex);
            }
        }
    }

    public void setDimmerListener(@Nullable final DashboardDimmerBar.OnValueChangedListener l) {
        // Stored so a later bindChildViews call applies it again; a null removes the dimmer
        // listener.
        dimmerListener = l;

        final DashboardDimmerBar dimmer = findViewById(R.id.ddbDimmer);
        if (dimmer != null) {
            dimmer.setOnValueChangedListener(dimmerListener);
        }
    }

    public void setSwitchListener(@Nullable final SwitchButton.OnCheckedChangeListener l) {
        switchListener = l;

        final SwitchButton swbSwitch = findViewById(R.id.swbSwitch);
        if (swbSwitch != null) {
            swbSwitch.setOnCheckedChangeListener(switchListener);
        }
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener l) {
        // The click listener goes to the inner dimmerRoot view rather than to this layout itself.
        rootClickListener = l;

        final View root = findViewById(R.id.dimmerRoot);
        if (root != null) {
            root.setOnClickListener(rootClickListener);
        }
    }
}
