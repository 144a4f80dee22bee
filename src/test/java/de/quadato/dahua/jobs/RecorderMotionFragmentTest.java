package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.motiondetection.RecorderMotionFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's motion detection screen loads a channel's motion settings from the recorder and, when the
 * user switches detection on (its option switches show) and confirms the save on leaving, writes them back (the
 * camera SDK stand-in's MotionDetect config of that channel).
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderMotionFragmentTest {

	@Test
	public void switchingDetectionOnAndConfirmingTheSaveEnablesItOnTheRecorder() throws Exception {
		try (AppSession app = RecorderLiveViewTest.recorder()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				assertFalse(motionDetect(0).optBoolean("Enable"));
				app.open("GotoRecorderMotionDetection", null);
				RecorderMotionFragment screen = (RecorderMotionFragment) app.activity().contentFragment;
				// the channel's settings are loaded when the progress bar goes
				app.waitFor(() -> screen.getView().findViewById(R.id.prbQueryData).getVisibility() == View.GONE);
				assertTrue(screen.motionSwitch.isEnabled());
				assertFalse(screen.motionSwitch.isChecked());

				screen.motionSwitch.setChecked(true);
				// its option switches show and take space
				app.waitFor(() -> screen.buzzerSwitch.getHeight() > 0 && screen.recordSwitch.getHeight() > 0);
				// leaving with unsaved changes asks to save
				assertTrue(screen.onBackKeyPressed());
				app.idle();
				screen.getView().findViewById(R.id.btnConfirmSave).performClick();
				app.waitFor(() -> motionDetect(0).optBoolean("Enable"));
				assertFalse(motionDetect(1).optBoolean("Enable"));
			} finally {
				RecorderLiveViewTest.logOut();
			}
		}
	}

	@Test
	public void cancellingTheSaveDialogOfAChannelChangeKeepsTheNextChannelInOrder() throws Exception {
		try (AppSession app = RecorderLiveViewTest.recorder()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderMotionDetection", null);
				RecorderMotionFragment screen = (RecorderMotionFragment) app.activity().contentFragment;
				app.waitFor(() -> screen.getView().findViewById(R.id.prbQueryData).getVisibility() == View.GONE);
				screen.motionSwitch.setChecked(!screen.motionSwitch.isChecked());
				// the next channel asks to save the edits; cancelling stays on channel 1
				screen.getView().findViewById(R.id.imbChannelUp).performClick();
				app.idle();
				screen.getView().findViewById(R.id.btnCancelSave).performClick();
				app.idle();
				// asked again, the edits are discarded and the next channel, 2, is loaded
				screen.getView().findViewById(R.id.imbChannelUp).performClick();
				app.idle();
				screen.getView().findViewById(R.id.btnDeclineSave).performClick();
				app.waitFor(() -> screen.getView().findViewById(R.id.prbQueryData).getVisibility() == View.GONE);
				assertEquals("Channel 2", ((TextView) screen.getView().findViewById(R.id.txtChannel)).getText().toString());
			} finally {
				RecorderLiveViewTest.logOut();
			}
		}
	}

	/** The recorder's MotionDetect config of a channel, read from the stand-in with a session of its own. */
	private static JSONObject motionDetect(int channel) {
		long handle = INetSDK.LoginEx2("127.0.0.1", 37778, "admin", "admin", 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		try {
			char[] buffer = new char[65536];
			assertTrue(INetSDK.GetNewDevConfig(handle, "MotionDetect", channel, buffer, buffer.length, new Integer(0), 3000));
			return new JSONObject(new String(buffer).trim()).getJSONObject("params").getJSONObject("table");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		} finally {
			INetSDK.Logout(handle);
		}
	}
}
