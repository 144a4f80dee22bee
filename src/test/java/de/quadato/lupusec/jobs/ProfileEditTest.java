/*
 * Each test opens ProfileEditFragment inside an AppSession with app.open("GotoProfileEdit", ...),
 * passing null for a new profile or a profile's UId string to edit a stored one. It then fills the
 * fragment's profileData directly and calls its save and delete listeners instead of tapping
 * through dialogs. Saves and deletes finish asynchronously, so app.waitFor polls for the next
 * screen or for ProfilesManager's count before anything is asserted. The try-with-resources closes
 * the session at the end of each test.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.profileedit.ProfileEditFragment;
import de.quadato.lupusec.fragments.profilelist.ProfileListFragment;

/**
 * A profile is made, edited and deleted by hand on ProfileEditFragment (device types are the registered ones), the
 * address fields follow the cloud-connection box, and a scanned QR code is read into the profile through
 * common/types/p2p/integrator.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	@Test
	public void aProfileIsMadeEditedAndDeletedByHand() {
		// The get(0) and count checks below assume that the fresh session holds no profile before
		// this one is saved.
		try (AppSession app = AppSession.fresh()) {
			app.open("GotoProfileEdit", null);
			ProfileEditFragment edit = (ProfileEditFragment) app.activity().contentFragment;
			Spinner types = app.activity().findViewById(R.id.spnType);
			// Every spinner item is gathered as a string, so the assertion message prints the
			// whole offered list when a type is missing.
			List<String> offered = new ArrayList<>();
			for (int i = 0; i < types.getAdapter().getCount(); i++)
				offered.add(String.valueOf(types.getAdapter().getItem(i)));
			assertTrue(offered.toString(), offered.contains(DeviceType.XT3.getDisplayName()) && offered.contains(DeviceType.Recorder.getDisplayName()));

			// The last item whose display name equals XT3's is selected; if none matches, the
			// selection is left as it was.
			Spinner spinner = app.activity().findViewById(R.id.spnType);
			for (int i = 0; i < spinner.getAdapter().getCount(); i++)
				if (DeviceType.XT3.getDisplayName().equals(spinner.getAdapter().getItem(i)))
					spinner.setSelection(i);
			// Lets the selection's handlers run before the fields are filled, so the type change
			// is done first.
			app.idle();
			fillLocalPanel(edit);
			// With true, the save leaves for the list, so the arrival of ProfileListFragment marks
			// the save as finished.
			edit.saveOrExit(true);
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			UserProfile saved = ProfilesManager.GetInstance().get(0);
			assertEquals("127.0.0.1", saved.getHost());

			// Passing the saved UId reopens that same profile instead of a blank form.
			app.open("GotoProfileEdit", saved.getUId().toString());
			edit = (ProfileEditFragment) app.activity().contentFragment;
			edit.profileData.setName("Holiday home");
			edit.saveOrExit(true);
			app.waitFor(() -> app.activity().contentFragment instanceof ProfileListFragment);
			// The lookup by UId shows that the rename reached the stored profile.
			assertEquals("Holiday home", ProfilesManager.GetByUId(saved.getUId()).getName());

			app.open("GotoProfileEdit", saved.getUId().toString());
			edit = (ProfileEditFragment) app.activity().contentFragment;
			// Calls the confirm handler directly, as if the delete dialog had been accepted.
			edit.deleteListener.confirmDelete(edit.binding.cdvDialog);
			// The delete completes later, so the count is polled before the UId lookup is expected
			// to return null.
			app.waitFor(() -> ProfilesManager.GetCount() == 0);
			assertNull(ProfilesManager.GetByUId(saved.getUId()));
		}
	}

	@Test
	public void aNewProfileSavedTwiceOnScreenStaysOneProfileThatDeleteRemoves() {
		try (AppSession app = AppSession.fresh()) {
			app.open("GotoProfileEdit", null);
			ProfileEditFragment edit = (ProfileEditFragment) app.activity().contentFragment;
			// The type is set on the model here, not picked in the spinner as in the first test.
			edit.profileData.setType(DeviceType.XT3);
			app.idle();
			fillLocalPanel(edit);
			// The title bar's save keeps this fragment open, so the second save works on the same
			// profileData; a count of 1 shows that it updated the first profile instead of adding
			// one.
			saveFromTitleBar(app, edit);
			edit.profileData.setName("Holiday home");
			saveFromTitleBar(app, edit);
			assertEquals(1, ProfilesManager.GetCount());
			assertEquals("Holiday home", ProfilesManager.GetInstance().get(0).getName());

			// Deleting from the still-open screen must remove the profile that both saves wrote.
			edit.deleteListener.confirmDelete(edit.binding.cdvDialog);
			app.waitFor(() -> ProfilesManager.GetCount() == 0);
		}
	}

	@Test
	public void aScannedCodeIsReadIntoTheProfile() {
		// Camera features and permission are set before the session starts, so the scan button can
		// start a scanner.
		shadowOf(AppSession.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		shadowOf(AppSession.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		try (AppSession app = AppSession.fresh()) {
			app.open("GotoProfileEdit", null);
			ProfileEditFragment edit = (ProfileEditFragment) app.activity().contentFragment;
			edit.profileData.setType(DeviceType.Recorder);
			app.idle();
			// a device with a cloud connection is reached by its UID; unticking it asks for host and port
			View uid = app.activity().findViewById(R.id.edtUID), host = app.activity().findViewById(R.id.edtHost);
			assertTrue(uid.isShown() && !host.isShown());
			app.activity().findViewById(R.id.chkP2P).performClick();
			app.idle();
			assertTrue(!uid.isShown() && host.isShown());
			// The second click ticks the box again, bringing the UID field back for the scan.
			app.activity().findViewById(R.id.chkP2P).performClick();
			app.idle();
			app.activity().findViewById(R.id.btnScanUID).performClick();
			app.idle();
			ShadowActivity activity = shadowOf((Activity) app.activity());
			// Null here means that the scan button started no activity for a result.
			ShadowActivity.IntentForResult scan = activity.getNextStartedActivityForResult();
			assertNotNull("no scan started", scan);
			// The result is returned under the scanner's RESULT extra; from "u=ABCDEFGHIJKLMNO;x"
			// the profile keeps only the text between "u=" and ";", which is "ABCDEFGHIJKLMNO".
			activity.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "u=ABCDEFGHIJKLMNO;x"));
			app.idle();
			assertEquals("ABCDEFGHIJKLMNO", edit.profileData.getUid());
		}
	}

	/** Fills the form for a panel on this machine, reached without the cloud. */
	static void fillLocalPanel(ProfileEditFragment edit) {
		// P2P is switched off first, so host and port are the address the profile uses.
		edit.profileData.setP2p(false);
		edit.profileData.setName("Home");
		edit.profileData.setHost("127.0.0.1");
		edit.profileData.setPort(80);
		edit.profileData.setUser("admin");
		edit.profileData.setPass("secret");
	}

	/** Saves with the title bar's save, which keeps the screen open, and waits until the save is done. */
	private static void saveFromTitleBar(AppSession app, ProfileEditFragment edit) {
		// Cleared before each save, so the wait cannot pass on the flag left by an earlier save.
		edit.saveSucceeded = false;
		edit.titleBarListener.onSaveClick(edit.binding.titleBar);
		// The save dialog's confirmation is called directly with the SaveClick purpose that the
		// title bar's save uses.
		edit.saveListener.confirmSave(edit.binding.cdvDialog, edit, CommonDialogView.SavePurpose.SaveClick);
		app.waitFor(() -> edit.saveSucceeded);
	}
}
