/*
 * Shows the body of an arm state tile: the area label, the state's name and the state's icon. The
 * icon is tinted with the state's own colour when that state is the area's live state, and with
 * the default text colour otherwise. setConfig stores the config, redraws through refresh, then
 * passes the provider, config and area to the data-bound layout. refresh looks up its child views
 * by id each time it runs, so it only works after the layout has been inflated.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.armstateconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.quadato.common.Strings;
import de.quadato.common.types.ArmState;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

import java.util.Objects;

class ArmStateConfigView extends RelativeLayout implements View.OnClickListener {

	public ArmStateConfig config;
	public final ViewDataBinding binding;

	public ArmStateConfigView(Context context, ArmStateConfig config) {
		// The two-argument constructor runs first and inflates the layout, because refresh
		// (reached through setConfig) needs the inflated child views.
		this(context, (AttributeSet) null);
		setConfig(config);
		ViewUtil.AutoGenerateViewIds(this);
	}

	public ArmStateConfigView(Context context, AttributeSet attrs) {
		// Inflating with attachToParent true adds the layout's root as a child of this
		// RelativeLayout.
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// noinspection ConstantConditions
		binding = DataBindingUtil.inflate(inflater, R.layout.armstate_config_view, this, true);
	}

	@Override
	public void onClick(View v) {
		// A click on a child view is passed on as a click on this view itself.
		performClick();
	}

	public final void refresh() {
		CustomImageView imgArmStateIcon = findViewById(R.id.imgArmStateIcon);
		CustomTextView txtArea = findViewById(R.id.txtArea);
		CustomTextView txtArmState = findViewById(R.id.txtArmState);
		// The label is built from the area number. requestLayout runs only when UpdateText returns
		// false and no layout is already pending.
		if(!MiscUtil.UpdateText(txtArea, Strings.Get(R.string.area, config.getArea())))
			if(!txtArea.isLayoutRequested())
				txtArea.requestLayout();

		if (imgArmStateIcon != null) {
			Drawable imgResource = ContextCompat.getDrawable(getContext(), config.getArmstate().toImageResource());
			if (imgResource != null) {
				// mutate gives this icon its own drawable state, so tinting it does not tint other
				// views that use the same resource.
				Drawable d = imgResource.mutate();
				// tint the icon only if it shows the current state of its area
				ArmState currentState = (config.getArea() == 1 ? SensorDataProvider.GetArea1State() : SensorDataProvider.GetArea2State());
				DrawableCompat.setTint(d, ContextCompat.getColor(getContext(), ((config.getArmstate() == currentState) ? config.getArmstate().getColor() : R.color.default_textColor)));
				imgArmStateIcon.setImageDrawable(d);
			}
			// The tag holds the state's numeric value as a string.
			imgArmStateIcon.setTag(String.valueOf(config.getArmstate().getValue()));
		}
		if(!MiscUtil.UpdateText(txtArmState, config.getArmstate().toString()))
			if(!txtArmState.isLayoutRequested())
				txtArmState.requestLayout();
	}

	public void setConfig(ArmStateConfig config) {
		// Passing an equal config again does nothing. Passing null clears the field but leaves the
		// views and the binding as they are.
		if (!Objects.equals(this.config, config)) {
			this.config = config;
			if(this.config != null) {
				refresh();
				binding.setVariable(BR.provider, SensorDataProvider.GetInstance());
				binding.setVariable(BR.config, this.config);
				binding.setVariable(BR.area, this.config.getArea());
			}
		}
	}
}
