package de.quadato.common.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import de.quadato.common.ModalService;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.MainActivity;
import de.quadato.lupusec.R;

/**
 * With the modal player on in the camera's app config and the overlay permission granted, the home key on the
 * camera screen starts the floating camera view, a window over other apps named after the profile that plays the
 * camera; its return button brings the app back and closes the window.
 */
@RunWith(RobolectricTestRunner.class)
public class ModalServiceTest {

	/** The camera's settings stay loaded in statics that outlive a test (the app unloads them on logout). */
	@After
	public void unloadSettings() {
		SettingsManager.Unload();
	}

	@Test
	public void homeOnTheCameraFloatsItAndReturnBringsTheAppBack() {
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			app.waitFor(() -> app.activity().contentFragment != null
					&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			((IPCAppConfig) SettingsManager.GetActiveAppConfig()).setUseModalPlayer(true);
			ShadowSettings.setCanDrawOverlays(true);

			// the home key, as the system reports it
			AppSession.context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			app.idle();
			ShadowApplication host = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
			Intent started = host.getNextStartedService();
			assertNotNull("home started no floating view", started);
			assertEquals(ModalService.class.getName(), started.getComponent().getClassName());

			ServiceController<ModalService> floating = Robolectric.buildService(ModalService.class, started).create().startCommand(0, 1);
			app.idle();
			assertNotNull("no window over other apps", floating.get().layout);
			assertEquals("Camera", ((TextView) floating.get().layout.findViewById(R.id.txtProfile)).getText().toString());
			app.waitFor(() -> ModalService.getVideoContainerOf(floating.get()).getCamView() != null);

			floating.get().layout.findViewById(R.id.imbReturn).performClick();
			app.idle();
			Intent back = host.getNextStartedActivity();
			assertNotNull("return brought nothing back", back);
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			assertEquals(null, floating.get().layout);
			// the app stops the service once it is back
			floating.destroy();
		}
	}
}
