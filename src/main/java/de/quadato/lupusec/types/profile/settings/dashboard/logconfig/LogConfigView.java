/*
 * Inflates the log_config_view data-binding layout into itself and binds a LogConfig and the
 * shared SensorDataProvider instance to it. LogConfig.createView builds it through the constructor
 * that takes a config, which also gives the child views generated ids.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.logconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.LogConfigViewBinding;

import java.util.Objects;

class LogConfigView extends RelativeLayout {
    public final LogConfigViewBinding binding;
    public LogConfig config;

    public LogConfigView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Inflated with this view as the attached root, so the bound layout becomes its content.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.log_config_view, this, true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public LogConfigView(Context context, LogConfig config) {
        this(context, (AttributeSet) null);

        setConfig(config);

        ViewUtil.AutoGenerateViewIds(this);
    }


    /**
     * Only asks for a new layout pass; the data itself comes from the binding.
     */
    public void requestRedraw() {
        if (binding != null) {
            requestLayout();
        }
    }

    public void setConfig(LogConfig config) {
        // Binding the same config again is skipped; a null config is stored but leaves the
        // binding's variables as they were.
        if (!Objects.equals(this.config, config)) {
            this.config = config;

            if (this.config != null) {
                requestRedraw();

                binding.setConfig(this.config);
                binding.setProvider(SensorDataProvider.GetInstance());
            }
        }
    }
}
