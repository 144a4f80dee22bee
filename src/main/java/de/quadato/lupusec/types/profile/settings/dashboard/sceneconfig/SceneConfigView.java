/*
 * A RelativeLayout that inflates the scene tile layout through data binding and binds it to a
 * SceneConfig and the shared SensorDataProvider. Clicks are routed to one listener: every
 * triExecuteScene button found under a direct child of sceneRoot gets clickListener. When the view
 * is built from a config, setConfig attaches clickListener while it is still null.
 * SceneConfig.createView then calls setOnClickListener, which walks the buttons again and installs
 * the real listener.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sceneconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

import java.util.Objects;

class SceneConfigView extends RelativeLayout
{
	/**
	 * Set only through setConfig, which also pushes the value into the binding.
	 */
	public SceneConfig config;
	public final ViewDataBinding binding;
	public View.OnClickListener clickListener;

	public final void attachClickListeners()
	{
		// Each direct child of sceneRoot has its own subtree searched, so each child contributes
		// at most one button, the first match findViewById returns.
		final ViewGroup parent = findViewById(R.id.sceneRoot);
		if (parent != null)
		{
			for (int i = 0; i < parent.getChildCount(); ++i)
			{
				final View child = parent.getChildAt(i);
				final TriggerButton button = child.findViewById(R.id.triExecuteScene);
				if (button != null)
				{
					button.setOnClickListener(clickListener);
				}
			}
		}
		requestLayout();
	}

	@SuppressWarnings ("WeakerAccess")
	public SceneConfigView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		/* we cannot assume that config has a valid value. so we must not bind config with the binding */
		LayoutInflater inflater = LayoutInflater.from(context);
		// The binding attaches to this view right away, but its variables stay empty until
		// setConfig is given a non-null config.
		binding = DataBindingUtil.inflate(inflater, R.layout.scene_config_view, this, true);
	}

	public SceneConfigView(final Context context, final SceneConfig config)
	{
		this(context, (AttributeSet) null);
		setConfig(config);
		// Runs after binding, so the inflated children are in place when their ids are generated.
		ViewUtil.AutoGenerateViewIds(this);
	}

	public void setConfig(final SceneConfig config)
	{
		// Passing the same config again, or null, leaves the binding variables as they were.
		if (!Objects.equals(this.config, config))
		{
			this.config = config;
			if (this.config != null)
			{
				attachClickListeners();
				binding.setVariable(BR.config, this.config);
				binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
			}
		}
	}

	@Override
	public void setOnClickListener(@Nullable final OnClickListener listener)
	{
		clickListener = listener;
		// Uses the same walk as attachClickListeners, so a listener set after construction also
		// reaches buttons that are already inflated.
		final ViewGroup parent = findViewById(R.id.sceneRoot);
		if (parent != null)
		{
			for (int i = 0; i < parent.getChildCount(); ++i)
			{
				final View child = parent.getChildAt(i);
				final TriggerButton button = child.findViewById(R.id.triExecuteScene);
				if (button != null)
				{
					button.setOnClickListener(clickListener);
				}
			}
		}
	}
}
