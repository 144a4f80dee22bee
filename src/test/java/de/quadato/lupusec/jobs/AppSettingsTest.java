/*
 * Drives the app settings screen in a logged-in AppSession. The helpers turn the lock on, set the
 * idle slider and both PIN boxes, then press save and confirm. The tests read the stored values
 * back from InitialSettings. For the lock, they move BaseActivity.lastActivityTime back past the
 * idle time and cycle the activity from pause to resume, so that resuming shows an
 * AuthenticationDialog. forgetThePin resets those statics after each test.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.BaseActivity;
import de.quadato.common.InitialSettings;
import de.quadato.common.dialogs.AuthenticationDialog;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.appsettings.AppSettingsFragment;

/**
 * App settings set a PIN lock with an idle time; once set, the app asks for the PIN when it is resumed, and only
 * the right PIN lets the user back in. A too short PIN is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	/** The settings are kept in statics that outlive a test. */
	@After
	public void forgetThePin() {
		// The lock is switched off, the PIN is emptied, and the idle time is set back to 180000
		// ms, which is three minutes.
		InitialSettings.SetUseAuth(false);
		InitialSettings.SetPassword("");
		InitialSettings.SetMaxIdleTime(180000L);
	}

	@Test
	public void aSavedPinIsAskedForOnResume() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			AppSettingsFragment settings = openSettings(app);
			((SwitchButton) app.activity().findViewById(R.id.swbInactivityLock)).setChecked(true);
			enterPin(app, "4711");
			save(app);
			app.waitFor(() -> InitialSettings.GetUseAuth());
			assertEquals("4711", InitialSettings.GetPassword());
			// The slider value of 5 is in minutes: 5 × 60000 = 300000 ms.
			assertEquals(5 * 60000L, InitialSettings.GetMaxIdleTime());
			assertFalse(settings.hasUnsavedChanges());

			// Setting the last activity 5 minutes and 1 s in the past makes the coming resume
			// exceed the idle time by one second.
			BaseActivity.lastActivityTime = System.currentTimeMillis() - 5 * 60000L - 1000; // away longer than the idle time
			// A full pause, stop, restart, start and resume round trip, so that the resume checks
			// run as they would on a real return to the app.
			app.controller().pause().stop().restart().start().resume();
			app.idle();
			AuthenticationDialog prompt = app.activity().authenticationDialog;
			assertNotNull("no PIN prompt on resume", prompt);
			assertTrue(prompt.isShowing());

			prompt.passwordBox.setText("1234");
			prompt.submitPassword();
			app.idle();
			// After the wrong PIN "1234" the same dialog must still be showing.
			assertTrue("a wrong PIN let the user in", prompt.isShowing());
			prompt.passwordBox.setText("4711");
			prompt.submitPassword();
			app.idle();
			assertFalse(prompt.isShowing());
			assertFalse(app.activity().needsAuthentification());
		}
	}

	@Test
	public void aPinPromptClosedWithoutThePinComesBack() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			InitialSettings.SetPassword("4711");
			InitialSettings.SetUseAuth(true);
			// Uses whatever idle time is currently set, pushed 1 s further back.
			BaseActivity.lastActivityTime = System.currentTimeMillis() - InitialSettings.GetMaxIdleTime() - 1000;
			app.controller().pause().stop().restart().start().resume();
			app.idle();
			AuthenticationDialog prompt = app.activity().authenticationDialog;
			assertNotNull("no PIN prompt on resume", prompt);
			// Closing the prompt without entering the PIN must bring up a prompt that is showing
			// again.
			prompt.dismiss();
			app.idle();
			assertNotNull("the app opened without the PIN", app.activity().authenticationDialog);
			assertTrue(app.activity().authenticationDialog.isShowing());
		}
	}

	@Test
	public void aTooShortPinIsNotSaved() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			openSettings(app);
			((SwitchButton) app.activity().findViewById(R.id.swbInactivityLock)).setChecked(true);
			enterPin(app, "471");
			save(app);
			// The three-digit PIN "471" is refused: the lock stays off and the stored PIN stays
			// empty.
			assertFalse(InitialSettings.GetUseAuth());
			assertEquals("", InitialSettings.GetPassword());
		}
	}

	@Test
	public void aSaveWithTheLockOffLeavesNothingUnsaved() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			AppSettingsFragment settings = openSettings(app);
			// Only the idle slider changes here. With the lock off, the save must still leave no
			// unsaved changes behind.
			settings.idleShutterBar.setValue(5);
			save(app);
			assertFalse(settings.hasUnsavedChanges());
		}
	}

	private static AppSettingsFragment openSettings(AppSession app) {
		app.open("GotoAppSettings", "");
		app.waitFor(() -> app.activity().contentFragment instanceof AppSettingsFragment);
		return (AppSettingsFragment) app.activity().contentFragment;
	}

	private static void enterPin(AppSession app, String pin) {
		AppSettingsFragment settings = (AppSettingsFragment) app.activity().contentFragment;
		// the idle slider, in minutes
		settings.idleShutterBar.setValue(5);
		// typed into the boxes: the repeat box shows once the first holds text
		type(app.activity().findViewById(R.id.edtPass), pin);
		// Idling between the two boxes gives the repeat box time to appear after the first box
		// receives text.
		app.idle();
		type(app.activity().findViewById(R.id.edtPass2), pin);
		app.idle();
	}

	private static void type(View passwordBox, String text) {
		((TextView) passwordBox.findViewById(R.id.passwordbox_txtPart)).setText(text);
	}

	/**
	 * Save takes two clicks, imbSave and then btnConfirmSave. The looper is idled after each click
	 * so the confirm view exists and the save has run.
	 */
	private static void save(AppSession app) {
		app.activity().findViewById(R.id.imbSave).performClick();
		app.idle();
		View confirm = app.activity().findViewById(R.id.btnConfirmSave);
		confirm.performClick();
		app.idle();
	}
}
