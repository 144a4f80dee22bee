/*
 * Fills the second page of the configuration pager with the chosen profile's details after a
 * profile row is clicked, then switches to that page. The title reports whether the profile can be
 * used, and subclasses supply the function views through addFunctionToContainer.
 */
package de.quadato.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;

public abstract class WidgetConfigActivity extends WidgetConfigActivityBase {

	@Override
	public void handleProfileClick() {
		showProfileDetails();
		// Page index 1 is the second page, the one showProfileDetails has just filled.
		setPageTo(1);
	}

	public final void showProfileDetails() {
		ViewGroup panel = findViewById(R.id.widgetPage2);
		boolean isSetUp = false;

		CustomTextView txtTitle = panel.findViewById(R.id.title);
		if (txtTitle != null)
			txtTitle.setText(Strings.Get(R.string.widget_configuration_functionalities_title));

		// chosenProfile is set by ProfileClickListener before handleProfileClick runs.
		final UserProfile profile = chosenProfile;
		if (profile != null) {
			isSetUp = true;

			CustomTextView txtProfileName = panel.findViewById(R.id.txtProfileName);
			if (txtProfileName != null)
				txtProfileName.setText(profile.getName());

			CustomTextView txtDevice = panel.findViewById(R.id.txtProfileDetails);
			if (txtDevice != null)
				txtDevice.setText(profile.getDetailedInfo());

			CustomImageView iv = panel.findViewById(R.id.imgProfile);
			if (iv != null) iv.setImageDrawable(profile.getDeviceType().getDrawable(getApplicationContext()));

			LinearLayout functionContainer = panel.findViewById(R.id.functionContainer);
			if (functionContainer != null) {
				// The container is shown only for supported profiles that also meet the password
				// rule; otherwise it is hidden and the title gives the reason. widget_no_support
				// wins over widget_no_password because it is set later.
				if (supportsWidget(profile)) {
					if (!needsPassword() || profile.hasPassword()) {
						functionContainer.setVisibility(View.VISIBLE);
						// Clearing first keeps repeated clicks from stacking duplicate function
						// views.
						functionContainer.removeAllViews();
						addFunctionToContainer(functionContainer);
					} else {
						functionContainer.setVisibility(View.GONE);
						if (txtTitle != null)
							txtTitle.setText(Strings.Get(R.string.widget_no_password));
					}
				} else {
					functionContainer.setVisibility(View.GONE);
				}
			}
			if (!supportsWidget(profile) && txtTitle != null) {
				txtTitle.setText(Strings.Get(R.string.widget_no_support));
			}
		}

		// With no chosen profile, the title shows the profile error text instead.
		if (!isSetUp) {
			CustomTextView txtError = panel.findViewById(R.id.txtProfileName);
			if (txtTitle != null)
				txtTitle.setText(Strings.Get(R.string.widget_error_profile));
		}

		panel.invalidate();
	}

	public abstract void addFunctionToContainer(LinearLayout functionContainer);

}
