/*
 * Wizard page where the user names the camera. When the view is created, the box is filled with
 * the name already stored in the wizard, or else with the selected discovery cam's name. validate
 * trims the input and stores it with setCamName only when it is not blank, and returns false
 * otherwise.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.lupusec.R;

public class CamWizardName extends CamWizardPage
{
	public TextBox nameBox;

	@NonNull
	@Override
	public String getTitle()
	{
		return Strings.Get(R.string.set_cameraname_title);
	}
	
	@Override
	public boolean validate()
	{
        // For example, "  Garage  " is stored as "Garage", while blank input or an unbound box
        // returns false and leaves the stored name unchanged.
        if (nameBox != null)
        {
            String name = nameBox.getText().toString().trim();

            // check name and set if valid
            if (!StringUtil.IsNullOrWhitespace(name))
            {
                setCamName(name);

                return true;
            }
        }

		return false;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.camera_name_screen, container, false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		initHeader((ViewGroup)findViewById(R.id.headerLayout), R.string.cam_wiz_name_header, R.string.cam_wiz_name_header_text);
		initNavigation((ViewGroup)findViewById(R.id.naviLayout));

        DiscoveryCam selected = getSelectedCam();
        String text = getCamName();

        nameBox = (TextBox)findViewById(R.id.txbName);
        if (nameBox != null)
        {
            // A stored name wins and gets focus; the discovery name is only a suggestion and does
            // not request focus.
            if (!StringUtil.IsNullOrEmpty(text))
            {
                nameBox.setText(text);
                nameBox.requestFocus();
            }
            else if (selected != null && !StringUtil.IsNullOrEmpty(selected.getName()))
            {
                nameBox.setText(selected.getName());
            }
		}
	}

	
	public static CamWizardName newInstance()
	{
		return new CamWizardName();
	}
}
