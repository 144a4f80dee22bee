/*
 * Wizard page that collects the camera login. It shows the stored username and password in two
 * text boxes. On Next it accepts them only when both are non-blank, a camera is selected, and the
 * password differs from the factory default for that camera's device type. Accepted values are
 * written back through setUsername and setPassword. A rejection shows either an invalid-password
 * toast or the generic fill-all-fields toast.
 */
package de.quadato.lupusec.fragments.xt.camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.camera.CamType;
import de.quadato.common.types.camera.DiscoveryCam;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.lupusec.R;

import org.greenrobot.eventbus.EventBus;

public class CamWizardPassword extends CamWizardPage {

	public PasswordBox passwordBox;

	/**
	 * Set by validate to whether the emptiness check passed, so if validate still returns false
	 * the default password was entered; showInvalid reads it to pick the message.
	 */
	public boolean passwordInvalid;
	public TextBox usernameBox;
	
	public CamWizardPassword() {
		super();
	}
	
	@Override
	@NonNull
	public String getTitle() {
		return Strings.Get(R.string.camera_credentials_title);
	}

	public static CamWizardPassword newInstance() {
		return new CamWizardPassword();
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera_pw_screen, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHeader((ViewGroup) findViewById(R.id.headerLayout), R.string.cam_wiz_userdata_header, R.string.cam_wiz_userdata_header_text);
		initNavigation((ViewGroup) findViewById(R.id.naviLayout));


		String username = getUsername();
		String password = getPassword();
		
		usernameBox = (TextBox) findViewById(R.id.txbUser);
		
		// Empty stored values leave the boxes as the layout defines them.
		if (!StringUtil.IsNullOrEmpty(username)) {
			if (usernameBox != null) {
				usernameBox.setText(username);
			}
		}
		
		passwordBox = (PasswordBox) findViewById(R.id.txbPassw);

		if (!StringUtil.IsNullOrEmpty(password)) {
			if (passwordBox != null) {
				passwordBox.setText(password);
			}
		}

		// Debug builds overwrite both boxes with fixed test credentials.
		if (ReleaseConfig.DEBUG) {
			usernameBox.setText("admin");
			passwordBox.setText("Admin12345");
		}
	}

	/**
	 * Example: a filled-in user and password where the password equals the camera's default gives
	 * the invalid-password toast; a blank field gives the generic one.
	 */
	@Override
	public void showInvalid() {
		if (passwordInvalid) {
			EventBus.getDefault().post(ToastEvent.CreateError(R.string.camera_invalid_password_message));
		} else {
			super.showInvalid();
		}
	}
	
	@Override
	public boolean validate() {
		// If either box is missing the page never validates, and passwordInvalid keeps its
		// previous value.
		if (usernameBox != null && passwordBox != null) {
			boolean valid;
			DiscoveryCam selectedCam = getSelectedCam();

			String user = MiscUtil.GetText(usernameBox);
			String passw = MiscUtil.GetText(passwordBox);
			
			valid = (!StringUtil.IsNullOrWhitespace(user) && !StringUtil.IsNullOrWhitespace(passw) && selectedCam != null);

			passwordInvalid = valid;

			if (valid) {
				// the camera's factory default password is not accepted
				String defaultPw = ConnectivityChecker.GetDefaultPassword(CamType.GetDeviceType(selectedCam.getType()));
				
				if (!defaultPw.equals(passw)) {
					setUsername(user);
					setPassword(passw);
					return true;
				} 
			}
		}
		return false;
	}
}
