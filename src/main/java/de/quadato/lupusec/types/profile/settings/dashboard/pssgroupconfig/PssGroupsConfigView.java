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

/**
 * This view binds a PssGroupsConfig and the provider to the layout. It routes clicks from every
 * control and from the root to a single listener.
 */
class PssGroupsConfigView extends RelativeLayout {
	public final ViewDataBinding binding;

	public PssGroupsConfig config;
	public View.OnClickListener clickListener;

	public PssGroupsConfigView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// attachToRoot is true, so the inflated layout becomes this view's children.
		binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.pss_groups_config_view, this, true);
	}

	public PssGroupsConfigView(Context context, PssGroupsConfig config) {
		this(context, (AttributeSet)null);

		// clickListener is still null here, so bindClickListeners installs nulls. The real
		// listener arrives later through setOnClickListener.
		setConfig(config);
		ViewUtil.AutoGenerateViewIds(this);
	}

	public void setConfig(PssGroupsConfig config) {
		// Passing the same config again is a no-op. A null config clears the field but leaves the
		// previous binding variables in place.
		if (!Objects.equals(this.config, config)) {
			this.config = config;

			if (this.config != null) {
				bindClickListeners();

				// This binds the config and the provider singleton to the layout's generated
				// variable ids.
				binding.setVariable(BR.config, this.config);
				binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
			}
		}
	}

	/**
	 * Every control gets the same listener, and PssGroupsTileListener.onClick tells them apart by
	 * view tag. Controls missing from the layout are skipped.
	 */
	public void bindClickListeners() {
		RelativeLayout root = findViewById(R.id.pssGroupRoot);
		// The layout must use AppCompatImageButton for these ids, otherwise the cast throws.
		ImageButton imageButton = (AppCompatImageButton)findViewById(R.id.imbSwitchOn);
		ImageButton imageButton2 = (AppCompatImageButton)findViewById(R.id.imbSwitchOff);
		ImageButton imageButton3 = (AppCompatImageButton)findViewById(R.id.imbSwitchToggle);
		ImageButton imageButton4 = (AppCompatImageButton)findViewById(R.id.imbShutterUp);
		ImageButton imageButton5 = (AppCompatImageButton)findViewById(R.id.imbShutterPause);
		ImageButton imageButton6 = (AppCompatImageButton)findViewById(R.id.imbShutterDown);
		TriggerButton button = findViewById(R.id.triTrigger);

		if (button != null) {
			button.setOnClickListener(clickListener);
		}

		if (imageButton != null) {
			imageButton.setOnClickListener(clickListener);
		}

		if (imageButton2 != null) {
			imageButton2.setOnClickListener(clickListener);
		}

		if (imageButton3 != null) {
			imageButton3.setOnClickListener(clickListener);
		}

		if (imageButton4 != null) {
			imageButton4.setOnClickListener(clickListener);
		}

		if (imageButton5 != null) {
			imageButton5.setOnClickListener(clickListener);
		}

		if (imageButton6 != null) {
			imageButton6.setOnClickListener(clickListener);
		}

		if (root != null) {
			root.setOnClickListener(clickListener);
		}

		requestLayout();
	}

	@Override
	public void setOnClickListener(@Nullable View.OnClickListener clickListener) {
		// The listener goes onto the child controls and the root, not onto this view itself. It is
		// stored so that bindClickListeners can reuse it after a config change.
		this.clickListener = clickListener;

		RelativeLayout root = findViewById(R.id.pssGroupRoot);
		ImageButton imageButton = (AppCompatImageButton)findViewById(R.id.imbSwitchOn);
		ImageButton imageButton2 = (AppCompatImageButton)findViewById(R.id.imbSwitchOff);
		ImageButton imageButton3 = (AppCompatImageButton)findViewById(R.id.imbSwitchToggle);
		ImageButton imageButton4 = (AppCompatImageButton)findViewById(R.id.imbShutterUp);
		ImageButton imageButton5 = (AppCompatImageButton)findViewById(R.id.imbShutterPause);
		ImageButton imageButton6 = (AppCompatImageButton)findViewById(R.id.imbShutterDown);
		TriggerButton button = findViewById(R.id.triTrigger);

		if (button != null) {
			button.setOnClickListener(this.clickListener);
		}

		if (imageButton != null) {
			imageButton.setOnClickListener(this.clickListener);
		}

		if (imageButton2 != null) {
			imageButton2.setOnClickListener(this.clickListener);
		}

		if (imageButton3 != null) {
			imageButton3.setOnClickListener(this.clickListener);
		}

		if (imageButton4 != null) {
			imageButton4.setOnClickListener(this.clickListener);
		}

		if (imageButton5 != null) {
			imageButton5.setOnClickListener(this.clickListener);
		}

		if (imageButton6 != null) {
			imageButton6.setOnClickListener(this.clickListener);
		}

		if (root != null) {
			root.setOnClickListener(this.clickListener);
		}
	}
}
