/*
 * Each test sets up profiles and settings first and only then calls app.launch(), because the
 * start screen depends on them. The list's per-row buttons are found through app.views and
 * clicked. The results are then checked in ProfilesManager or in which fragment is in front.
 * Between steps, app.open("GotoProfileList", "") returns to the list, so each click starts from a
 * freshly shown list.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.NewProfileFragment;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragment;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;
import de.quadato.lupusec.fragments.xt.home.HomeFragment;

/** The profile list (with its bottom menu) makes a profile the default, opens its edit screen, adds one, and logs in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {

	@Test
	public void theListSetsTheDefaultEditsAddsAndLogsIn() throws Exception {
		try (AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD)) {
			ProfilesManager.ChangeDefaultProfile(app.profile); // the panel's profile is no longer the default
			// A second profile gives the list two rows; the index-0 clicks below rely on the
			// panel's profile being listed first.
			ProfilesManager.GetInstance().add(new UserProfile("Other", "127.0.0.1", 1, "u", "p", DeviceType.XT2, false, false));
			app.launch();
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			assertNotNull(app.activity().findViewById(R.id.bottomMenuView));

			// app.views returns every view with that id, one for each row; index 0 is the panel
			// profile's button.
			app.views(R.id.btlDefaultProfile).get(0).performClick();
			app.idle();
			assertEquals(app.profile, ProfilesManager.GetDefaultProfile());

			app.views(R.id.btlSettings).get(0).performClick();
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileEditFragment);
			// The settings button must open the edit screen for that row's profile, compared by
			// UId.
			assertEquals(app.profile.getUId(), ((ProfileEditFragment) app.activity().contentFragment).profileData.getUuid());

			app.open("GotoProfileList", "");
			// The first btlRow found is the one whose click leads to NewProfileFragment.
			View add = app.views(R.id.btlRow).get(0);
			add.performClick();
			app.waitFor(() -> app.activity().contentFragment instanceof NewProfileFragment);

			app.open("GotoProfileList", "");
			// Tapping the row's main layout logs in; the wait needs both the home screen and a
			// logged-in state.
			app.views(R.id.mainLayout).get(0).performClick();
			app.waitFor(() -> app.activity().contentFragment instanceof HomeFragment && ProfilesManager.IsLoggedIn());
			assertTrue(app.profile.equals(ProfilesManager.GetActiveUser()));
		}
	}

	@Test
	public void aStoredEmptyOrderStillShowsTheList() throws Exception {
		try (AppSession app = AppSession.withPanelProfile(AppSession.PASSWORD)) {
			ProfilesManager.ChangeDefaultProfile(app.profile); // no default: the start shows the list
			PersistentSettings.SetProfileOrderPreference("[]"); // an empty order as List.toString stores it
			app.launch();
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			// One default button means that the single stored profile still gets its row despite
			// the empty order.
			assertEquals(1, app.views(R.id.btlDefaultProfile).size());
		}
	}
}
