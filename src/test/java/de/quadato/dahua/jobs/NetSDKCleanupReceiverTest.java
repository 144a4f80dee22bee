package de.quadato.dahua.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_TIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import de.quadato.common.ModuleLoader;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.sdk.NetSDK;
import de.quadato.lupusec.AppSession;

/**
 * When the app goes to the background, its modules clean up: the camera SDK's logins end and a clean-up alarm
 * is set; when that alarm's receiver (NetSDK.CleanupReceiver) fires, the SDK is torn down (the camera SDK
 * stand-in's sessions are closed) and counts as not initialized.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSDKCleanupReceiverTest {

	@Test
	public void theCleanupAlarmTearsTheSdkDownAfterTheAppWentToTheBackground() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				assertTrue(NetSDK.IsInitialized());
				long ownSession = INetSDK.LoginEx2("127.0.0.1", 37778, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
				assertTrue(ownSession != 0);

				// the launcher activity stops: the app is in the background
				app.controller().pause().stop();
				// the modules' clean-up that the last launcher activity's stop starts (in one test JVM, earlier tests'
				// activities may still be listed, so it is started here as that stop does)
				ModuleLoader.CleanUp();
				ShadowAlarmManager alarms = shadowOf((AlarmManager) AppSession.context().getSystemService(Context.ALARM_SERVICE));
				app.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
				assertTrue(NetSDK.IsInitialized());

				assertTrue(INetSDK.QueryDeviceTime(ownSession, new NET_TIME(), 3000));

				ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
				assertNotNull(alarm.operation);
				alarm.operation.send();
				app.waitFor(() -> !NetSDK.IsInitialized());
				assertFalse(INetSDK.QueryDeviceTime(ownSession, new NET_TIME(), 3000));
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}
}
