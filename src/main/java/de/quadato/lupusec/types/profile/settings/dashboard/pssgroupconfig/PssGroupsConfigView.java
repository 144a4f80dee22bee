/*
 * A RelativeLayout that hosts the data-bound layout of a group tile. It binds its config and the
 * SensorDataProvider instance as binding variables. It also forwards one click listener to the
 * layout's root and to each control button the layout contains. When built from
 * PssGroupsTileListener's config, setConfig runs before any click listener has been set, so the
 * buttons get their real listener only when the owner calls setOnClickListener afterwards.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.pssgroupconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.triggerbutton.TriggerButton;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

import java.util.Objects;

class PssGroupsConfigView extends RelativeLayout {
	/**
	 * Created with attachToParent true, so the inflated layout becomes a child of this view.
	 */
	public final ViewDataBinding binding;

	public PssGroupsConfig config;
	public View.OnClickListener clickListener;

	public PssGroupsConfigView(Context context, AttributeSet attrs) {
		super(context, attrs);

		binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.pss_groups_config_view, this, true);
	}

	public PssGroupsConfigView(Context context, PssGroupsConfig config) {
		// Runs the inflating constructor first, so the binding and child views exist before
		// setConfig and view id generation touch them.
		this(context, (AttributeSet)null);

		setConfig(config);
		ViewUtil.AutoGenerateViewIds(this);
	}

	public void setConfig(PssGroupsConfig config) {
		// An equal config is ignored; a null config clears the field but leaves the binding
		// variables as they were.
		if (!Objects.equals(this.config, config)) {
			this.config = config;

			if (this.config != null) {
				// Reuses whatever clickListener is stored, which is still null when called from
				// the config constructor.
				bindClickListeners();

				binding.setVariable(BR.config, this.config);
				binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
			}
		}
	}

	public void bindClickListeners() {
		// Each control is optional and findViewById gives null if the layout lacks it; a view with
		// one of these ids that is not an AppCompatImageButton would make the cast throw
		// ClassCastException.
		RelativeLayout root = findViewById(R.id.pssGroupRoot);
		ImageButton switchOn = (AppCompatImageButton)findViewById(R.id.imbSwitchOn);
		ImageButton switchOff = (AppCompatImageButton)findViewById(R.id.imbSwitchOff);
		ImageButton switchToggle = (AppCompatImageButton)findViewById(R.id.imbSwitchToggle);
		ImageButton shutterUp = (AppCompatImageButton)findViewById(R.id.imbShutterUp);
		ImageButton shutterPause = (AppCompatImageButton)findViewById(R.id.imbShutterPause);
		ImageButton shutterDown = (AppCompatImageButton)findViewById(R.id.imbShutterDown);
		TriggerButton button = findViewById(R.id.triTrigger);

		if (button != null) {
			button.setOnClickListener(clickListener);
		}

		if (switchOn != null) {
			switchOn.setOnClickListener(clickListener);
		}

		if (switchOff != null) {
			switchOff.setOnClickListener(clickListener);
		}

		if (switchToggle != null) {
			switchToggle.setOnClickListener(clickListener);
		}

		if (shutterUp != null) {
			shutterUp.setOnClickListener(clickListener);
		}

		if (shutterPause != null) {
			shutterPause.setOnClickListener(clickListener);
		}

		if (shutterDown != null) {
			shutterDown.setOnClickListener(clickListener);
		}

		if (root != null) {
			root.setOnClickListener(clickListener);
		}

		requestLayout();
	}

	@Override
	public void setOnClickListener(@Nullable View.OnClickListener clickListener) {
		this.clickListener = clickListener;

		RelativeLayout root = findViewById(R.id.pssGroupRoot);
		ImageButton switchOn = (AppCompatImageButton)findViewById(R.id.imbSwitchOn);
		ImageButton switchOff = (AppCompatImageButton)findViewById(R.id.imbSwitchOff);
		ImageButton switchToggle = (AppCompatImageButton)findViewById(R.id.imbSwitchToggle);
		ImageButton shutterUp = (AppCompatImageButton)findViewById(R.id.imbShutterUp);
		ImageButton shutterPause = (AppCompatImageButton)findViewById(R.id.imbShutterPause);
		ImageButton shutterDown = (AppCompatImageButton)findViewById(R.id.imbShutterDown);
		TriggerButton button = findViewById(R.id.triTrigger);

		if (button != null) {
			button.setOnClickListener(this.clickListener);
		}

		if (switchOn != null) {
			switchOn.setOnClickListener(this.clickListener);
		}

		if (switchOff != null) {
			switchOff.setOnClickListener(this.clickListener);
		}

		if (switchToggle != null) {
			switchToggle.setOnClickListener(this.clickListener);
		}

		if (shutterUp != null) {
			shutterUp.setOnClickListener(this.clickListener);
		}

		if (shutterPause != null) {
			shutterPause.setOnClickListener(this.clickListener);
		}

		if (shutterDown != null) {
			shutterDown.setOnClickListener(this.clickListener);
		}

		if (root != null) {
			root.setOnClickListener(this.clickListener);
		}
	}
}
