/*
 * Builds a dashboard dimmer tile by inflating a data-bound layout into this RelativeLayout and
 * wiring its child views to listeners kept in fields. setConfig stores a new config, runs
 * updateViews to push the on state and the stored listeners onto the switch, dimmer bar and root
 * child, then fills the binding's variables. Each listener setter both stores its listener and
 * attaches it at once, so a listener reaches its child whether it is set before or after the
 * config. The column count fixed at construction decides whether the switch's container is shown.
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
import de.quadato.lupusec.databinding.DimmerConfig2RowsViewBinding;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

import java.util.Objects;

class DimmerConfig2RowsView extends RelativeLayout {
    public final DimmerConfig2RowsViewBinding binding;
    public final int numColumns;

    public DimmerConfig config;

    public View.OnClickListener clickListener;
    public DashboardDimmerBar.OnValueChangedListener valueChangedListener;
    public SwitchButton.OnCheckedChangeListener checkedChangeListener;


    /**
     * The config is applied right after inflation, so updateViews here attaches whatever the
     * listener fields hold, which are still null; callers attach listeners afterwards through the
     * setters.
     */
    public DimmerConfig2RowsView(Context context, DimmerConfig config, int numColumns){
        this(context, (AttributeSet) null, numColumns);
        setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    public DimmerConfig2RowsView(Context context, AttributeSet attrs, int numColumns) {
        super(context, attrs);
        this.numColumns = numColumns;
        // Inflated and attached to this view, so the findViewById lookups in the other methods
        // search these inflated children.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dimmer_config2_rows_view, this, true);
    }

    /**
     * Reads config without a null check, so it must only run once a config is set; setConfig calls
     * it only for a non-null one.
     */
    public void updateViews(){
        View root = findViewById(R.id.dimmerRoot);
        DashboardDimmerBar dimmer = findViewById(R.id.ddbDimmer);
        ScaleLayout sclSwitch = findViewById(R.id.sclSwitch);
        SwitchButton swbSwitch = findViewById(R.id.swbSwitch);

        // Even column counts show the switch container: 4 columns gives true, 3 gives false. The
        // switch itself is made visible either way.
        boolean showSwitch = numColumns % 2 == 0;

        if (swbSwitch != null){
            swbSwitch.setCheckedSilently(config.getIsOn());
            swbSwitch.setOnCheckedChangeListener(this.checkedChangeListener);

            MiscUtil.UpdateVisibility(swbSwitch, true);
            MiscUtil.UpdateVisibility(sclSwitch, showSwitch);

            if (showSwitch && sclSwitch != null){
                swbSwitch.requestLayout();
                sclSwitch.requestLayout();
            }
        }

        if (dimmer != null){
            dimmer.setOnValueChangedListener(this.valueChangedListener);
        }

        if (root != null){
            root.setOnClickListener(this.clickListener);
        }

        requestLayout();
    }

    public void setConfig(DimmerConfig config){
        // An equal or identical config is ignored, and a null one is stored without touching the
        // views or the binding.
        if (!Objects.equals(this.config, config)){
            this.config = config;
            if (this.config != null){
                updateViews();
                binding.setConfig(this.config);
                binding.setTracking(this.config.getSwitchState());
                binding.setProvider(SensorDataProvider.GetInstance());
                binding.setNumColumns(this.numColumns);
            }
        }
    }


    public void setValueChangedListener(@Nullable DashboardDimmerBar.OnValueChangedListener valueChangedListener){
        this.valueChangedListener = valueChangedListener;
        DashboardDimmerBar dimmer = findViewById(R.id.ddbDimmer);
        if (dimmer != null){
            dimmer.setOnValueChangedListener(this.valueChangedListener);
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
    }
}
