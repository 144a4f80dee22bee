/*
 * Shows a ThermoConfig tile in its one-row form, inflating thermo_config1_row_view and binding the
 * config and tracking variables. Its status container holds a fixed set of views, and only as many
 * as the column span are kept, chosen starting at the config's index.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;

import java.util.Objects;

class ThermoConfig1RowView extends RelativeLayout {

    public ThermoConfig config;
    public final ViewDataBinding binding;

    public ThermoConfig1RowView(final Context context, final ThermoConfig config, final int columnSpan) {
        this(context, null);
        this.setConfig(config, columnSpan);
        ViewUtil.AutoGenerateViewIds(this);
    }

    /**
     * Removes every child of the status container, then re-adds min(columnSpan, count) of them
     * with equal weight, starting at the config's index and wrapping around. With four views,
     * index 1 and span 3, views 1, 2 and 3 are shown; with index 3 and span 2, views 3 and 0.
     * Views that are not re-added stay detached. An empty container adds nothing, so the modulo is
     * never reached. Requires config to be set.
     */
    public void updateStatusViews(final int columnSpan) {
        final LinearLayout statusContainer = this.findViewById(R.id.statusContainer);
        if (statusContainer != null) {
            final int viewCount = statusContainer.getChildCount();
            final View[] tmpViews = new View[viewCount];

            for (int i = 0; i < viewCount; i++) {
                // Always takes child 0, because each removal shifts the remaining children down.
                tmpViews[i] = statusContainer.getChildAt(0);
                statusContainer.removeViewAt(0);
            }

            final int numAdd = Math.min(columnSpan, viewCount);

            // rotate the status views, starting at the config's index
            final int offset = this.config.getIndex();

            for (int i = 0; i < numAdd; i++) {
                statusContainer.addView(tmpViews[(offset + i) % viewCount], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }

        this.requestLayout();
    }

    public final void setConfig(final ThermoConfig config, final int columnSpan) {
        if (!Objects.equals(this.config, config)) {
            this.config = config;
            if (this.config != null) {

                // A span of zero or less skips the status rebuild but still binds the config.
                if (columnSpan > 0) {
                    this.updateStatusViews(columnSpan);
                }

                this.binding.setVariable(BR.config, this.config);
                this.binding.setVariable(BR.tracking, this.config.getOverrideFlag());
            }
        }
    }

    public ThermoConfig1RowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.thermo_config1_row_view, this, true);
    }

}
