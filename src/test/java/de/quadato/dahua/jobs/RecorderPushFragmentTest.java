/*
 * Three tests drive the push screens against the device's MobilePushNotification table, read
 * through subscriptions(), which opens its own SDK session on the given port. Before each test the
 * stored push state is cleared, so the app registers the push token at launch, and every test
 * first waits for that stored token. The recorder tests set push on, add a motion channel and call
 * applyPushSettings directly, then check that the token's entry appears and, after push is
 * switched off, disappears. The camera test goes through the switch, save and confirm buttons and
 * deletes its row from the list. Each finally resets push availability and logs out any live
 * login.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.ipc.push.IpcPushFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.fragments.recorder.push.RecorderPushFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's push screen subscribes this app's push token on the recorder (the camera SDK stand-in's
 * MobilePushNotification table) when saved with push on, and deletes the subscription when saved with push off. The
 * camera's push screen lists the subscription of the token that the push service issued this phone as Android's.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderPushFragmentTest {

	/** A new install: the app registers with the push service at its start (ProfilesManager outlives a test). */
	@Before
	public void noRegistrationYet() {
		ProfilesManager.SetGcmAvailable(false);
		// With an empty stored id, the waits for GetStoredRegistrationId to equal the token can
		// only pass once the app stores it during this test.
		ProfilesManager.SetPushRegistrationId("");
	}

	@Test
	public void savingWithPushOnSubscribesTheTokenAndWithPushOffRemovesIt() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				// the token the push service issued this install, which the app registers at its start
				String token = FirebaseInstanceId.getInstance().getToken();
				// Polls until the app has stored the issued token, so the subscription made below
				// uses it.
				app.waitFor(() -> token.equals(GCMHelper.GetStoredRegistrationId(AppSession.context())));
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderPush", null);
				RecorderPushFragment screen = (RecorderPushFragment) app.activity().contentFragment;
				// The switch is read only after the screen has set its pushNotification field.
				app.waitFor(() -> screen.pushNotification != null);
				assertFalse(screen.pushEnabledSwitch.isChecked());

				// push on, motion on the first channel
				app.waitFor(() -> !screen.motionChannelsList.isBusy());
				screen.pushEnabledSwitch.setChecked(true);
				// Adds one motion channel entry; the checks below expect it to be channel 0.
				screen.motionChannelsList.onAddButtonClicked();
				// Saved by calling the screen's apply method directly, with no save dialog.
				screen.applyPushSettings();
				// The device table is keyed by token, so has(token) tells whether this install is
				// subscribed.
				app.waitFor(() -> subscriptions(37778).has(token));
				JSONObject entry = subscriptions(37778).getJSONObject(token);
				JSONObject motion = entry.getJSONArray("Subscribes").getJSONObject(0);
				assertEquals("VideoMotion", motion.getString("Code"));
				// JSONArray.toString prints compact JSON, so the single channel 0 reads "[0]".
				assertEquals("[0]", motion.getJSONArray("Indexs").toString());
				// Waits until the screen also counts the token as registered before switching push
				// off.
				app.waitFor(() -> screen.pushNotification.isRegistered());

				screen.pushEnabledSwitch.setChecked(false);
				screen.applyPushSettings();
				app.waitFor(() -> !subscriptions(37778).has(token));
			} finally {
				ProfilesManager.SetGcmAvailable(false);
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	@Test
	public void savingAfterLeavingTheAppAndComingBackFinishes() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				String token = FirebaseInstanceId.getInstance().getToken();
				app.waitFor(() -> token.equals(GCMHelper.GetStoredRegistrationId(AppSession.context())));
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderPush", null);
				RecorderPushFragment screen = (RecorderPushFragment) app.activity().contentFragment;
				app.waitFor(() -> screen.pushNotification != null && !screen.motionChannelsList.isBusy());
				// Pauses and resumes while the screen is open, then waits on the list again before
				// editing.
				app.controller().pause().resume();
				app.waitFor(() -> !screen.motionChannelsList.isBusy());

				screen.pushEnabledSwitch.setChecked(true);
				screen.motionChannelsList.onAddButtonClicked();
				screen.applyPushSettings();
				app.waitFor(() -> subscriptions(37778).has(token));
				// the saving overlay goes once the recorder has taken the subscription
				app.waitFor(() -> !screen.savingBusyLayout.isBusy());

				screen.pushEnabledSwitch.setChecked(false);
				screen.applyPushSettings();
				app.waitFor(() -> !subscriptions(37778).has(token));
			} finally {
				ProfilesManager.SetGcmAvailable(false);
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	@Test
	public void theCameraListsThisPhonesSubscriptionAsAndroid() throws Exception {
		// A camera profile on port 37777, so subscriptions() below reads that device's table.
		UserProfile camera = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(camera).launch()) {
			try {
				// the token the push service issued this install, which the app registers at its start
				String token = FirebaseInstanceId.getInstance().getToken();
				app.waitFor(() -> token.equals(GCMHelper.GetStoredRegistrationId(AppSession.context())));
				app.waitFor(() -> app.activity().contentFragment != null
						&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
				app.open("GotoIpcPush", null);
				IpcPushFragment screen = (IpcPushFragment) app.activity().contentFragment;
				app.waitFor(() -> screen.pushNotification != null && !screen.busyLayout.isBusy());
				// Unlike the recorder tests, the save goes through the UI: the switch, the save
				// button, then the dialog's confirm button.
				screen.pushEnabledSwitch.performClick();
				app.activity().findViewById(R.id.imbSave).performClick();
				app.activity().findViewById(R.id.btnConfirmSave).performClick();
				app.waitFor(() -> subscriptions(37777).has(token));

				ViewGroup rows = screen.registrationsContainer;
				// Exactly one row, because this install's subscription is the only one on the
				// camera.
				app.waitFor(() -> rows.getChildCount() == 1);
				TextView type = rows.getChildAt(0).findViewById(R.id.txtRegistrationType);
				assertEquals("Android (this device)", type.getText().toString());
				// Deleting the row must remove the token from the camera's table.
				rows.getChildAt(0).findViewById(R.id.btnDelRegistration).performClick();
				app.waitFor(() -> !subscriptions(37777).has(token));
			} finally {
				ProfilesManager.SetGcmAvailable(false);
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/** The device's subscriptions by token, read from the stand-in with a session of its own. */
	private static JSONObject subscriptions(int port) {
		// A session separate from the app's; Logout in the finally releases it even when an
		// assertion fails.
		long handle = INetSDK.LoginEx2("127.0.0.1", port, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[65536];
			assertTrue(INetSDK.GetNewDevConfig(handle, "MobilePushNotification", -1, buffer, buffer.length, new Integer(0), 3000));
			// trim drops the unused tail of NUL characters, which sort below space, before
			// parsing; the subscriptions sit under params.table.
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			// Parse errors become an AssertionError, so callers need no throws clause and the test
			// fails with the cause attached.
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
