package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.Strings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.MainActivity;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.LoginFragment;
import de.quadato.lupusec.fragments.SetupFragment;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;

/**
 * The program's start picks the first screen (no profiles: setup; a default profile: its login; else the profile
 * list). LAN login through LoginFragment and
 * XTModuleRegistrar.XTLoginTask to home, and a wrong password shows the app's error.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Test
	public void theExitRelaunchEndsTheApp() {
		try (AppSession app = AppSession.fresh()) {
			Intent exit = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(AppSession.context().getPackageName()).putExtra("ACTIVITYEXIT", true);
			assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
		}
	}

	@Test
	public void withoutProfilesTheStartShowsTheSetup() {
		try (AppSession app = AppSession.fresh()) {
			app.waitFor(() -> app.activity().contentFragment instanceof SetupFragment);
			assertEquals("SmartHomeSetup", app.activity().getBackstack().getCurrentEntry().getFragmentAction());
		}
	}

	@Test
	public void withProfilesButNoDefaultTheStartShowsTheProfileList() {
		ProfilesManager.GetInstance().add(new UserProfile("First", "127.0.0.1", 1, "u", "p", DeviceType.XT3, false, false));
		ProfilesManager.GetInstance().add(new UserProfile("Second", "127.0.0.1", 2, "u", "p", DeviceType.XT3, false, false));
		try (AppSession app = AppSession.fresh()) {
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			app.waitForText("Second");
			assertFalse(ProfilesManager.IsLoggedIn());
		}
	}

	@Test
	public void withADefaultProfileTheStartLogsInAndShowsBothAreas() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			assertTrue(ProfilesManager.IsLoggedIn());
			assertEquals(app.profile, ProfilesManager.GetActiveUser());
			app.waitForText("Disarm");
		}
	}

	/** After a new start, the saved profile (its password kept encrypted) is read back and logs in. */
	@Test
	public void aProfileSavedAndLoadedAgainAsOnANewStartLogsIn() throws Exception {
		try (AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD)) {
			// the save runs in the background, on a thread named after its runnable (Async), and has written the file when it ends
			for (Thread save : Thread.getAllStackTraces().keySet())
				if (save.getName().equals(ProfilesManager.SaveRunnable.class.getName()))
					for (long end = System.currentTimeMillis() + 10000; save.isAlive(); Thread.sleep(20)) // its run holds the thread's lock, join's time-out would not apply
						assertTrue("the profiles are still being saved after 10 s", System.currentTimeMillis() < end);
			ProfilesManager.Load(AppSession.context());
			assertNotSame(app.profile, ProfilesManager.GetDefaultProfile());
			app.launch().waitFor(() -> ProfilesManager.IsLoggedIn()
					&& "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		}
	}

	/**
	 * The saved state of a logged-in screen, which the system may keep on disk, holds no plain password, and the screen
	 * made again from it, as after a rotation, logs in again as the same user.
	 */
	@Test
	public void theSavedStateOfALoggedInScreenHoldsNoPlainPasswordAndLogsInAgain() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			Bundle state = new Bundle();
			app.activity().onSaveInstanceState(state);
			for (String key : state.keySet())
				assertNotEquals(key, AppSession.PASSWORD, String.valueOf(state.get(key)));
			app.controller().recreate();
			app.waitFor(() -> ProfilesManager.IsLoggedIn() && app.activity().contentFragment != null
					&& "GotoHome".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
			assertEquals(AppSession.USER, ProfilesManager.GetActiveUser().getUser());
		}
	}

	@Test
	public void aWrongPasswordShowsTheLoginErrorAndStaysLoggedOut() throws Exception {
		try (AppSession app = AppSession.withPanelProfile("wrong").launch()) {
			app.waitFor(() -> app.activity().contentFragment instanceof LoginFragment);
			app.waitForText(Strings.Get(R.string.unauthorized));
			assertFalse(ProfilesManager.IsLoggedIn());
			assertFalse("the progress text stays beside the error", app.activity().findViewById(R.id.txtloadingState).isShown());
		}
	}

}
