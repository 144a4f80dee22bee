package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.fragments.recorder.schedule.RecorderScheduleFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's schedule screen loads a channel's record settings and, when the user changes them and
 * confirms the save on leaving, writes them back (the camera SDK stand-in's Record config of that channel).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderScheduleFragmentTest {

	@Test
	public void changedRecordSettingsAreSavedOnTheRecorderWhenConfirmedOnLeaving() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				boolean before = record(0).optBoolean("RedundancyEn");
				app.open("GotoRecorderSchedule", null);
				RecorderScheduleFragment screen = (RecorderScheduleFragment) app.activity().contentFragment;
				BusyLayout busy = screen.getView().findViewById(R.id.bulQueryData);
				View plans = screen.getView().findViewById(R.id.planViewsLayout);
				// the channel's settings are applied when the plans show
				app.waitFor(() -> !busy.isBusy() && plans.getVisibility() == View.VISIBLE);
				assertEquals(before, screen.redundancySwitch.isChecked());
				// the stand-in's pre-record time, 0 s, shows as it is (an unchanged screen has nothing to save)
				assertEquals(0, screen.preAlarmPicker.getValue());

				screen.redundancySwitch.setChecked(!before);
				// leaving with unsaved changes asks to save
				assertTrue(screen.onBackKeyPressed());
				app.idle();
				screen.getView().findViewById(R.id.btnConfirmSave).performClick();
				app.waitFor(() -> record(0).optBoolean("RedundancyEn") != before);
				assertEquals(before, record(1).optBoolean("RedundancyEn"));
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/** The recorder's Record config of a channel, read from the stand-in with a session of its own. */
	private static JSONObject record(int channel) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37778, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[65536];
			assertTrue(INetSDK.GetNewDevConfig(handle, "Record", channel, buffer, buffer.length, new Integer(0), 3000));
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
