package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.switchview.Switch;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.appconfig.RecorderAppConfigFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The recorder profile's app config lists the recorder's channels and, when the user changes an option, hides a
 * channel and confirms the save on leaving, keeps both: the screen shows them again when opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderAppConfigFragmentTest {

	@Test
	public void aChangedOptionIsKeptWhenTheSaveIsConfirmedOnLeaving() throws Exception {
		UserProfile recorder = new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true);
		try (AppSession app = AppSession.withProfile(recorder).launch()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderAppConfig", null);
				RecorderAppConfigFragment screen = (RecorderAppConfigFragment) app.activity().contentFragment;
				// a row for each of the recorder's channels
				assertEquals(4, ((ViewGroup) screen.getView().findViewById(R.id.grdChannels)).getChildCount());
				boolean before = screen.keepScreenOnSwitch.isChecked();

				screen.keepScreenOnSwitch.setChecked(!before);
				// and hides the second channel in the same edit
				ViewGroup channels = screen.getView().findViewById(R.id.grdChannels);
				((Switch) channels.getChildAt(1).findViewById(R.id.swiVisibility)).setChecked(false);
				// leaving with unsaved changes asks to save
				assertTrue(screen.onBackKeyPressed());
				app.idle();
				screen.getView().findViewById(R.id.btnConfirmSave).performClick();
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);

				app.open("GotoRecorderAppConfig", null);
				RecorderAppConfigFragment again = (RecorderAppConfigFragment) app.activity().contentFragment;
				assertEquals(!before, again.keepScreenOnSwitch.isChecked());
				assertFalse(again.channelOrder.isVisible(1));
				assertFalse(again.hasUnsavedChanges());
			} finally {
				DeviceLogin login = DahuaSdk.GetLogin(false);
				if (login != null && login.isLoggedIn())
					login.logOut();
			}
		}
	}
}
