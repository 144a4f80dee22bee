/*
 * Shows a ShutterConfig through the shutter_config_view data binding and sends clicks on the tile
 * root and on the down, up and pause buttons to one shared listener. The config constructor
 * inflates the layout through the attribute constructor, then binds the config with its
 * observables and generates view ids.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.shutterconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.ShutterConfigViewBinding;

import java.util.Objects;

class ShutterConfigView extends RelativeLayout {
	@SuppressWarnings ("WeakerAccess")
	public ShutterConfig config;

	public View.OnClickListener clickListener;

	@SuppressWarnings ("WeakerAccess")
	public final ShutterConfigViewBinding binding;

	/**
	 * Binds the config before generating view ids over the inflated children.
	 */
	public ShutterConfigView (Context context, ShutterConfig config) {
		this (context, (AttributeSet) null);

		setConfig (config);

		ViewUtil.AutoGenerateViewIds (this);
	}

	@SuppressWarnings ({"WeakerAccess", "SameParameterValue"})
	public ShutterConfigView (Context context, AttributeSet attrs) {
		super (context, attrs);

		LayoutInflater inflater = LayoutInflater.from (context);
		// Inflates into this layout and attaches the result, so the bound views become its
		// children.
		binding = DataBindingUtil.inflate (inflater, R.layout.shutter_config_view, this, true);
	}

	/**
	 * Applies whatever clickListener currently holds; from setConfig this may still be null until
	 * setOnClickListener runs.
	 */
	public final void bindClickListeners () {
		ViewGroup shutter = findViewById (R.id.shutterRoot);

		if (null != shutter) {
			shutter.setOnClickListener (clickListener);
		}

		ImageButton shutterDown = findViewById (R.id.imbShutterDown);

		if (null != shutterDown) {
			shutterDown.setOnClickListener (clickListener);
		}

		ImageButton shutterUp = findViewById (R.id.imbShutterUp);

		if (null != shutterUp) {
			shutterUp.setOnClickListener (clickListener);
		}

		ImageButton shutterPause = findViewById (R.id.imbShutterPause);

		if (null != shutterPause) {
			shutterPause.setOnClickListener (clickListener);
		}

		requestLayout ();
	}

	public void setConfig (ShutterConfig value) {
		// Passing the same config again does nothing, so bindings are not reset.
		if (!Objects.equals (config, value)) {
			config = value;

			if (null != config) {
				bindClickListeners ();

				binding.setConfig (config);
				binding.setSensorData (config.getSensorData ());
				// The binding receives the shared provider together with the config's own
				// observables.
				binding.setProvider (SensorDataProvider.GetInstance ());
				binding.setStatus (config.getStatus ());
				binding.setMoving (config.getMoving ());
			}
		}
	}

	/**
	 * Puts the listener on the child views instead of on this layout; super is not called, so the
	 * layout itself gets no listener.
	 */
	@Override
	public void setOnClickListener (@Nullable View.OnClickListener listener) {
		clickListener = listener;

		ViewGroup shutter = findViewById (R.id.shutterRoot);

		if (null != shutter) {
			shutter.setOnClickListener (clickListener);
		}

		ImageButton shutterDown = findViewById (R.id.imbShutterDown);

		if (null != shutterDown) {
			shutterDown.setOnClickListener (clickListener);
		}

		ImageButton shutterUp = findViewById (R.id.imbShutterUp);

		if (null != shutterUp) {
			shutterUp.setOnClickListener (clickListener);
		}

		ImageButton shutterPause = findViewById (R.id.imbShutterPause);

		if (null != shutterPause) {
			shutterPause.setOnClickListener (clickListener);
		}
	}
}
