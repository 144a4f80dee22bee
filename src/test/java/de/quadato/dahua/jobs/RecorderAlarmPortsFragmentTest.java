package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.alarmports.RecorderAlarmPortsFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's alarm ports screen lists the recorder's alarm outputs with their state and, when the user
 * switches one and confirms the save on leaving, switches that output on the recorder (the camera SDK stand-in's
 * alarm output states).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderAlarmPortsFragmentTest {

	@Test
	public void switchingAPortAndConfirmingTheSaveSwitchesThatOutputOnTheRecorder() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				short[] before = outputs();
				app.open("GotoRecorderAlarmPorts", null);
				RecorderAlarmPortsFragment screen = (RecorderAlarmPortsFragment) app.activity().contentFragment;
				BusyLayout busy = screen.getView().findViewById(R.id.bulLogin);
				app.waitFor(() -> !busy.isBusy() && !app.views(R.id.swiPort).isEmpty());
				List<View> switches = app.views(R.id.swiPort);
				// the recorder's outputs start off (state 1; 0 is on): the switch shows off
				assertFalse(((CompoundButton) switches.get(0)).isChecked());

				switches.get(0).performClick();
				// leaving with unsaved changes asks to save
				assertTrue(screen.onBackKeyPressed());
				app.idle();
				screen.getView().findViewById(R.id.btnConfirmSave).performClick();
				app.waitFor(() -> outputs()[0] == 0);
				assertEquals(before[1], outputs()[1]);
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}

	/** The states of the recorder's first two alarm outputs, read from the stand-in with a session of its own. */
	private static short[] outputs() {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37778, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			ALARM_CONTROL[] controls = new ALARM_CONTROL[2];
			for (int i = 0; i < controls.length; i++)
				controls[i] = new ALARM_CONTROL();
			assertTrue(INetSDK.QueryIOControlState(handle, 2, controls, controls.length, 3000));
			short[] states = new short[controls.length];
			for (int i = 0; i < controls.length; i++)
				states[i] = controls[i].state;
			return states;
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
