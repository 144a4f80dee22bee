/*
 * A compound view that inflates the lawn mower layout through data binding and binds it to a
 * LawnMowerConfig and the sensor data provider. It routes one click listener to the root and the
 * three mower buttons rather than to itself.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.lawnmowerconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.LawnMowerConfigViewBinding;

import java.util.Objects;

class LawnMowerConfigView extends RelativeLayout
{
    public final LawnMowerConfigViewBinding binding;
    public LawnMowerConfig config;
    public View.OnClickListener clickListener;

    public LawnMowerConfigView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToParent set to true, this layout becomes the parent of the inflated content.
        binding = DataBindingUtil.inflate(inflater, R.layout.lawn_mower_config_view, this, true);
    }

    public LawnMowerConfigView(Context context, LawnMowerConfig config)
    {
        this(context, null, 0);

        setConfig(config);
        ViewUtil.AutoGenerateViewIds(this);
    }

    /**
     * This needs a config to be set first. setConfig and setOnClickListener both rerun it, so the
     * latest listener reaches all four targets whichever is called last.
     */
    public void bindClickListeners()
    {
        binding.lawnMowerRoot.setOnClickListener(clickListener);
        binding.imbLawnMowerHome.setOnClickListener(clickListener);
        binding.imbLawnMowerMowing.setOnClickListener(clickListener);
        binding.imbLawnMowerSchedule.setOnClickListener(clickListener);

        requestLayout();
    }

    public void setConfig(LawnMowerConfig config)
    {
        if (!Objects.equals(this.config, config))
        {
            this.config = config;
            if (config != null)
            {
                binding.setConfig(config);
                binding.setProvider(SensorDataProvider.GetInstance());
                bindClickListeners();
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l)
    {
        clickListener = l;
        if (config != null)
            bindClickListeners();
    }
}
