package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.USER_INFO_NEW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The password change that the setup wizard runs for a camera (ConnectivityChecker's change-password action,
 * DahuaRegistrar.DahuaChangePasswordRunnable) changes the user's password on the device: the camera SDK stand-in
 * then takes the new password and refuses the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class DahuaChangePasswordTest {

	private static final String NEW_PASSWORD = "changed-pass1";

	@Test
	public void theChangePasswordActionChangesTheUsersPasswordOnTheCamera() throws Exception {
		UserProfile camera = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		ExecutorService background = Executors.newSingleThreadExecutor();
		try (AppSession app = AppSession.withProfile(camera).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment != null
						&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
				// as the wizard's password page does, off the main thread
				Future<Boolean> changed = background.submit(() -> ConnectivityChecker.GetChangePasswordAction(camera, NEW_PASSWORD).changePassword());
				app.waitFor(changed::isDone);
				assertTrue(changed.get());
				assertTrue(canLogIn(NEW_PASSWORD));
				assertEquals(false, canLogIn("admin"));
			} finally {
				background.shutdown();
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
				restorePassword();
			}
		}
	}

	private static boolean canLogIn(String password) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", password, 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		if (handle != 0)
			INetSDK.Logout(handle);
		return handle != 0;
	}

	/** Sets the stand-in's password back to admin (the stand-in outlives the test). */
	private static void restorePassword() {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37777, "admin", NEW_PASSWORD, 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		if (handle == 0)
			return;
		USER_INFO_NEW newInfo = new USER_INFO_NEW(), oldInfo = new USER_INFO_NEW();
		"admin".getChars(0, 5, newInfo.passWord, 0);
		"admin".getChars(0, 5, oldInfo.name, 0);
		NEW_PASSWORD.getChars(0, NEW_PASSWORD.length(), oldInfo.passWord, 0);
		INetSDK.OperateUserInfoNew(handle, 6, newInfo, oldInfo, 5000);
		INetSDK.Logout(handle);
	}
}
