package de.quadato.dahua.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.LoginList;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * C1: device login from the program's start, on the camera of the SDK stand-in: by address, and through the cloud
 * relay (DHProxyClient and its native stand-in) by the camera's id; a wrong password is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcLoginTest {

	@BeforeClass
	public static void relayServerOnThisMachine() {
		System.setProperty("dhproxy.server", "127.0.0.1");
	}

	@Before
	public void loginListOn() {
		// the registrars keep their lifecycle hook on the first test's Application (statics outlive a test): enable the
		// login list as that hook does when the launcher activity starts
		LoginList.SetEnabled(true);
	}

	@Test
	public void cloudLoginReachesTheCameraThroughTheRelaysLocalPort() {
		UserProfile profile = new UserProfile("Cloud camera", "IPC000000037777", 37777, "admin", "admin", DeviceType.LE201, false, true);
		assertTrue(profile.isP2P());
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			waitForMain(app);
			DahuaLogin login = DahuaSdk.GetLogin(profile);
			assertTrue(login.isLoggedIn());
			assertNotEquals("the login runs through the relay", 37777, login.getPort());
		}
	}

	@Test
	public void ipLoginWithAWrongPasswordIsRefusedWithItsMessage() {
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "wrong-pass1", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			app.waitForText("Wrong password");
			assertFalse(ProfilesManager.IsLoggedIn());
		}
	}

	@Test
	public void ipLoginOpensTheCameraScreen() {
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			waitForMain(app);
			assertTrue(((DahuaLogin) DahuaSdk.GetLogin(profile)).isLoggedIn());
		}
	}

	private static void waitForMain(AppSession app) {
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
	}
}
