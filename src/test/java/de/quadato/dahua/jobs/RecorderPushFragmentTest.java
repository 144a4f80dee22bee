package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.fragments.recorder.push.RecorderPushFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * C12: the recorder's push screen subscribes this app's push token on the recorder (the camera SDK stand-in's
 * MobilePushNotification table) when saved with push on, and deletes the subscription when saved with push off.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderPushFragmentTest {

	private static final String TOKEN = "push-token-of-this-app";

	@Test
	public void savingWithPushOnSubscribesTheTokenAndWithPushOffRemovesIt() throws Exception {
		// the token the push service handed the app
		GCMHelper.StoreRegistrationId(AppSession.context(), TOKEN);
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderPush", null);
				RecorderPushFragment screen = (RecorderPushFragment) app.activity().contentFragment;
				app.waitFor(() -> screen.pushNotification != null);
				assertFalse(screen.pushEnabledSwitch.isChecked());

				// push on, motion on the first channel
				app.waitFor(() -> !screen.motionChannelsList.isBusy());
				screen.pushEnabledSwitch.setChecked(true);
				screen.motionChannelsList.onAddButtonClicked();
				screen.applyPushSettings();
				app.waitFor(() -> subscriptions().has(TOKEN));
				JSONObject entry = subscriptions().getJSONObject(TOKEN);
				JSONObject motion = entry.getJSONArray("Subscribes").getJSONObject(0);
				assertEquals("VideoMotion", motion.getString("Code"));
				assertEquals("[0]", motion.getJSONArray("Indexs").toString());
				app.waitFor(() -> screen.pushNotification.isRegistered());

				screen.pushEnabledSwitch.setChecked(false);
				screen.applyPushSettings();
				app.waitFor(() -> !subscriptions().has(TOKEN));
			} finally {
				ProfilesManager.SetGcmAvailable(false);
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/** The recorder's subscriptions by token, read from the stand-in with a session of its own. */
	private static JSONObject subscriptions() {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37778, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[65536];
			assertTrue(INetSDK.GetNewDevConfig(handle, "MobilePushNotification", -1, buffer, buffer.length, new Integer(0), 3000));
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
