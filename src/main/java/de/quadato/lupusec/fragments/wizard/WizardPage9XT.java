/*
 * Runs the remote-control step, which lets the user open an extra web information page before
 * going on. onViewCreated sets the header and wires the next and web-info buttons to onClick.
 * onClick adds WizardPage9XTWeb to the navigation when the web-info button is clicked with a tag
 * set, removes it when the clicked view's tag equals wizard_next, and then goes to the next page
 * in both cases.
 */
package de.quadato.lupusec.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.BackStackEntry;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.R;

public class WizardPage9XT extends WizardPage {

	//region Fields

	public Button webInfoButton;

	//endregion

	//region Methods

	@Override
	@NonNull
	public String getTitle() {
		return Strings.Get(R.string.wizardPage_9_pageTitle);
	}

	public static WizardPage9XT newInstance() { return new WizardPage9XT(); }

	public static WizardPage9XT newInstance(final UserProfile aProfile) {
		WizardPage9XT fragment = new WizardPage9XT();
		Bundle args = new Bundle();
		args.putSerializable("UserProfile", aProfile);
		fragment.setArguments(args);
		return fragment;
	}

	public static WizardPage9XT newInstance(UserProfile aProfile, BackStackEntry parentEntry) {
		WizardPage9XT fragment = new WizardPage9XT();

		Bundle args = new Bundle();
		args.putSerializable("UserProfile", aProfile);
		fragment.setArguments(args);

		return fragment;
	}

	//endregion
	
	//region LifeCycle Methods

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null)
			profile = (UserProfile) args.get("UserProfile");

		return inflater.inflate(R.layout.wizard_page_9_xt, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		
		initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.remote_control, R.string.wiz_xt_txt7_1);
		
		Button btn = (Button) findViewById(R.id.btnNext);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

        webInfoButton = (Button) findViewById(R.id.btnShowWebInfo);
        if (webInfoButton != null){
            webInfoButton.setOnClickListener(this);
        }
	}
	
	//endregion
	
	//region OnClickListener

	@Override
	public void onClick(View v) {

		if (navigation != null) {

			// The tag is checked first, so a click on a view without a tag never touches
			// webInfoButton. Pages are added and removed by the same simple class name, so both
			// calls refer to one entry.
			if (v.getTag() != null && (v.getId() == webInfoButton.getId())) {
                navigation.addPages(WizardPage9XTWeb.class.getSimpleName());
            } else {
                // The string is the receiver of equals, so a null tag simply compares as false.
                if (getString(R.string.wizard_next).equals(v.getTag())) {
                    navigation.removePages(WizardPage9XTWeb.class.getSimpleName());
                }
            }

			// Runs after either branch, including a tagged click that neither added nor removed
			// the web page.
			navigation.goNext();
		}
	}
	
	//endregion
}
