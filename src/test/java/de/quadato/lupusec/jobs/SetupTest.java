/*
 * Walks the first run from an empty last-run version. It accepts the privacy dialog, which must
 * set the EULA flag and show the start button. Then it goes Start, then Expert, into the profile
 * editor, picks the XT3 type, fills a local panel and saves. The walk must end on the profile list
 * holding exactly one profile named "Home".
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.InitialSettings;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.NewProfileFragment;
import de.quadato.lupusec.fragments.SetupFragment;
import de.quadato.lupusec.fragments.datenschutz.DatenschutzFragment;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragment;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;

/** The first run shows the privacy terms, asks for the permissions and leads from its start button to a new profile. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Test
	public void theFirstRunAcceptsThePrivacyTermsAndLeadsToANewProfile() {
		InitialSettings.SetLastRunVersion(""); // nothing stored: a first start
		try (AppSession app = AppSession.fresh()) {
			app.waitFor(() -> app.activity().contentFragment instanceof SetupFragment);
			// The accept button belongs to the privacy dialog, so the dialog is asserted as soon
			// as the button exists.
			app.waitFor(() -> !app.views(R.id.btnAccept).isEmpty());
			assertTrue(app.activity().dialogFragment instanceof DatenschutzFragment);
			app.views(R.id.btnAccept).get(0).performClick();
			app.waitFor(() -> !app.views(R.id.startButton).isEmpty());
			assertTrue(PersistentSettings.GetAcceptedEula());

			// Both clicks here find their button by its visible text.
			app.click("Start");
			app.waitFor(() -> app.activity().contentFragment instanceof NewProfileFragment);
			app.click("Expert");
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileEditFragment);
			ProfileEditFragment edit = (ProfileEditFragment) app.activity().contentFragment;
			Spinner spinner = app.activity().findViewById(R.id.spnType);
			// Matches XT3 by its display name among the spinner items. There is no break, so if a
			// name appeared twice the last match would win.
			for (int i = 0; i < spinner.getAdapter().getCount(); i++)
				if (DeviceType.XT3.getDisplayName().equals(spinner.getAdapter().getItem(i)))
					spinner.setSelection(i);
			// Lets the selection's pending work run before the fields are filled for that type.
			app.idle();
			ProfileEditTest.fillLocalPanel(edit);
			// Saves through the same method the screen uses, then waits for the profile list it
			// leads to.
			edit.saveOrExit(true);
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			assertEquals(1, ProfilesManager.GetCount());
			assertEquals("Home", ProfilesManager.GetInstance().get(0).getName());
		}
	}
}
