package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.InitialSettings;
import de.quadato.common.ReleaseConfig;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.dialogs.ReleaseNotesDialogFragment;

/**
 * A32: the start-up dialogs. The first start of a new version shows its release notes over home; OK closes them, and
 * the next start of the same version shows them no more. (The push disclaimer and the rating prompt show only where
 * MiscUtil.IsLupus() holds, which this build's first-commit code sets false.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

	@Test
	public void releaseNotesShowOncePerVersion() throws Exception {
		InitialSettings.SetLastRunVersion("3.0.0");
		try (AppSession app = AppSession.loggedIn()) {
			app.waitFor(() -> app.activity().dialogFragment instanceof ReleaseNotesDialogFragment);
			assertTrue(app.screenText().contains(ReleaseConfig.VERSION_NAME));
			assertEquals(ReleaseConfig.VERSION_NAME, InitialSettings.GetLastRunVersion());
			app.activity().findViewById(R.id.dialogOk).performClick();
			app.waitFor(() -> app.activity().dialogFragment == null);

			app.controller().pause().stop().restart().start().resume();
			app.idle();
			assertFalse(app.activity().dialogFragment instanceof ReleaseNotesDialogFragment);
		}
	}
}
