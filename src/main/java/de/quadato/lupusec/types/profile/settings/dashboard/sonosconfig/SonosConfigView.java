/*
 * Hosts the data-bound Sonos tile layout, which has two alternative layouts, one for 2 rows and
 * one for 3 rows. setConfig binds the config, its tracking value and the sensor data provider,
 * then runs updateViews. updateViews wires the click and volume listeners and shows exactly one of
 * the two layouts. Listener setters rerun updateViews only once a config is set.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sonosconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.SonosConfigViewBinding;
import de.quadato.lupusec.views.dimmerbar.DashboardDimmerBar;

import java.util.Objects;

@SuppressWarnings("ConstantConditions")
class SonosConfigView extends RelativeLayout
{
	public SonosConfig							config;
	public View.OnClickListener				onClickListener;
	public final SonosConfigViewBinding		binding;
	public DashboardDimmerBar.OnValueChangedListener	valueChangedListener;

	public SonosConfigView(final Context context, final SonosConfig config)
	{
		// Delegates so the binding is inflated before setConfig uses it.
		this(context, null, 0);

		setConfig(config);
		ViewUtil.AutoGenerateViewIds(this);
	}

	public SonosConfigView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs);

		// Attaches the inflated children directly to this view.
		binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sonos_config_view, this, true);
	}

	public void setConfig(final SonosConfig config)
	{
		// Setting the same config does nothing; a null config is stored without touching the
		// binding.
		if (!Objects.equals(this.config, config))
		{
			this.config = config;

			if (config != null)
			{
				binding.setConfig(this.config);
				binding.setTrackingValue(this.config.getTrackingValue());
				binding.setProvider(SensorDataProvider.GetInstance());

				updateViews();
			}
		}
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		// updateViews reads config.getNumRows, so it is skipped until a config exists.
		if (this.config != null)
			this.updateViews();
	}

	public void setValueChangedListener(
			@Nullable DashboardDimmerBar.OnValueChangedListener valueChangedListener)
	{
		this.valueChangedListener = valueChangedListener;
		if (this.config != null)
			this.updateViews();
	}

	public void updateViews()
	{
	// 2rows
		
		binding.sonosRoot.setOnClickListener(onClickListener);
		// The volume bar is the only child that gets the value-changed listener.
		binding.ddbVolume3.setOnValueChangedListener(valueChangedListener);

		binding.imbSonosNext2.setOnClickListener(onClickListener);
		binding.imbSonosPrevious2.setOnClickListener(onClickListener);
		binding.imbSonosPlay2.setOnClickListener(onClickListener);
		binding.imbSonosPause2.setOnClickListener(onClickListener);
		
		// 3rows
		binding.imbSonosNext3.setOnClickListener(onClickListener);
		binding.imbSonosPrevious3.setOnClickListener(onClickListener);
		binding.imbSonosPlay3.setOnClickListener(onClickListener);
		binding.imbSonosPause3.setOnClickListener(onClickListener);
		
		// Both layouts are hidden and relaid out before exactly one is shown again.
		MiscUtil.UpdateVisibility(binding.sonosLayout2rowsRoot, View.INVISIBLE);
		MiscUtil.UpdateVisibility(binding.sonosLayout3rowsRoot, View.INVISIBLE);

		binding.sonosLayout2rowsRoot.requestLayout();
		binding.sonosLayout3rowsRoot.requestLayout();

		// Any row count other than 2, such as 3 or 4, selects the 3-row layout.
		final boolean visible = this.config.getNumRows() == 2;

		MiscUtil.UpdateVisibility(binding.sonosLayout2rowsRoot, visible);
		MiscUtil.UpdateVisibility(binding.sonosLayout3rowsRoot, !visible);

		requestLayout();
	}
}
