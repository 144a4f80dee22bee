package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.xt.push.PushFragment;
import de.quadato.common.gcm.GCMHelper;

/**
 * Switching push on in the push screen saves this device as a push target on the panel; removing the target in
 * its list (a row with its label) takes it off the screen and the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTargetsTest {

	@Test
	public void switchingPushOnSavesThisDeviceOnThePanel() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			GCMHelper.StoreRegistrationId(AppSession.context(), "device-registration-1");
			app.open("GotoPush", null);
			PanelPages.until(app, () -> app.activity().contentFragment instanceof PushFragment
					&& ((SwitchButton) app.activity().findViewById(R.id.swiPush)).isThumbShown());
			app.activity().findViewById(R.id.swiPush).performClick();
			PanelPages.until(app, () -> String.valueOf(app.panel.getPushValue("push_url1")).contains("device-registration-1"));

			ViewGroup targets = app.activity().findViewById(R.id.registrationsContainer);
			PanelPages.until(app, () -> targets.getChildCount() == 1);
			assertEquals("the row says which target it removes", "Android (this device)",
					((TextView) targets.getChildAt(0).findViewById(R.id.txtRegistrationType)).getText().toString());
			targets.getChildAt(0).findViewById(R.id.btnDelRegistration).performClick();
			assertEquals("its row goes at once", 0, targets.getChildCount());
			PanelPages.until(app, () -> targets.getChildCount() == 0
					&& !String.valueOf(app.panel.getPushValue("push_url1")).contains("device-registration-1"));
		}
	}
}
