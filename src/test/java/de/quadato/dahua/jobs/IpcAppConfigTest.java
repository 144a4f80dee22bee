/*
 * Launches a session with a camera profile and waits for the camera's main screen. It then opens
 * the app config screen, flips the keep-screen-on switch, and saves through the title bar's save
 * button followed by its confirm button. Finally it checks that the active AppConfig holds the
 * flipped value and that the config fragment is still current. The finally block logs out any
 * Dahua login left open.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.AppConfig;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.appconfig.IpcAppConfigFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/** The camera profile's app config saves a changed option with the title bar's save button and stays open. */
@RunWith(RobolectricTestRunner.class)
public class IpcAppConfigTest {

	@Test
	public void theSaveButtonKeepsAChangedOption() throws Exception {
		UserProfile camera = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(camera).launch()) {
			try {
				// Later steps need a content fragment to exist and the back stack's current entry
				// to be GotoIpcMain.
				app.waitFor(() -> app.activity().contentFragment != null
						&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
				app.open("GotoIpcAppConfig", null);
				// The stored value is read first and its negation is written, so the test changes
				// the setting whatever it started as.
				boolean before = SettingsManager.<AppConfig>GetActiveAppConfig().getKeepScreenOn();
				((SwitchButton) app.activity().findViewById(R.id.swiKeepScreenOn)).setChecked(!before);

				View save = app.activity().findViewById(R.id.imbSave);
				assertTrue("the title bar shows save", save.isShown());
				save.performClick();
				// Each idle lets the click's effects run: first the confirm view has to appear for
				// findViewById, then the save has to finish before the stored config is read.
				app.idle();
				app.activity().findViewById(R.id.btnConfirmSave).performClick();
				app.idle();
				assertEquals(!before, SettingsManager.<AppConfig>GetActiveAppConfig().getKeepScreenOn());
				assertTrue(app.activity().contentFragment instanceof IpcAppConfigFragment);
			} finally {
				// GetLogin(false) can return null, so it is checked before isLoggedIn.
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}
}
