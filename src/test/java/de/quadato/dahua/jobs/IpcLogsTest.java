/*
 * Opens the camera's log screen after a normal login and waits until the app's own login entry
 * shows up in it.
 */
package de.quadato.dahua.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.AppSession;

/** The camera's log of today is queried and shown, with the app's own login in it. */
@RunWith(RobolectricTestRunner.class)
public class IpcLogsTest {

	@Test
	public void todaysLogShowsTheAppsLogin() {
		try (AppSession app = camera()) {
			// The screen is opened only after the main screen is reached, so the app's login has
			// already been logged.
			app.open("GotoIpcLogs", null);
			app.waitForText("Login from app");
		}
	}

	private static AppSession camera() {
		AppSession app = AppSession.withProfile(new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true)).launch();
		// Ready once the back stack's current entry is the main camera screen.
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		return app;
	}
}
