/*
 * Each login test builds a UserProfile, launches an AppSession with it, and waits in waitForMain
 * until the main camera screen is current before it checks the login that DahuaSdk holds for that
 * profile. The wizard tests start a fresh session instead and walk the pages through
 * wizardUpToTheAddress. They find each page and its views with page and view, which return null
 * until the page or its view exists, so both can be polled inside waitFor. Every session is closed
 * by try-with-resources, also when an assertion fails.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.company.NetSDK.DEVICE_IP_SEARCH_INFO;
import com.company.NetSDK.INetSDK;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.wizard.WizardPageDiscoveryNode.DeviceDiscoveredEvent;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.discovery.DahuaDiscoveryNode;
import de.quadato.dahua.fragments.ipc.wizard.WizardPageDiscoveryNodeDahua;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.wizard.SetupWizardFragment;
import de.quadato.lupusec.fragments.wizard.WizardPage1;
import de.quadato.lupusec.fragments.wizard.WizardPage2;
import de.quadato.lupusec.fragments.wizard.WizardPage3Manual;
import de.quadato.lupusec.fragments.wizard.WizardPage4HostAdrManual;
import de.quadato.lupusec.fragments.wizard.WizardPage4HostAdrSource;
import de.quadato.lupusec.fragments.wizard.WizardPage5Password;

/**
 * Device login from the program's start, on the camera of the SDK stand-in: by address, and through the cloud
 * relay (DHProxyClient and its native stand-in) by the camera's id; a wrong password is refused with its message.
 * The setup wizard finds the camera on the network, or takes a typed address and tests its login.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcLoginTest {

	/**
	 * Runs once before any test in the class, so every session launched here already sees the
	 * relay setting.
	 */
	@BeforeClass
	public static void relayServerOnThisMachine() {
		System.setProperty("dhproxy.server", "127.0.0.1");
	}

	@Test
	public void cloudLoginReachesTheCameraThroughTheRelaysLocalPort() {
		// The host is the camera's id rather than an address; the assertion checks that the
		// profile counts as P2P before any login is made.
		UserProfile profile = new UserProfile("Cloud camera", "IPC000000037777", 37777, "admin", "admin", DeviceType.LE201, false, true);
		assertTrue(profile.isP2P());
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			waitForMain(app);
			DahuaLogin login = DahuaSdk.GetLogin(profile);
			assertTrue(login.isLoggedIn());
			// The camera's own port is 37777, so a different port shows that the session connected
			// somewhere else.
			assertNotEquals("the login runs through the relay", 37777, login.getPort());
		}
	}

	@Test
	public void ipLoginWithAWrongPasswordIsRefusedWithItsMessage() {
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "wrong-pass1", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			// The app stays on the refusal, so the test waits for the message rather than for the
			// main screen.
			app.waitForText("Wrong password");
			assertFalse(ProfilesManager.IsLoggedIn());
		}
	}

	@Test
	public void ipLoginOpensTheCameraScreen() {
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE201, false, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			waitForMain(app);
			assertTrue(((DahuaLogin) DahuaSdk.GetLogin(profile)).isLoggedIn());
		}
	}

	@Test
	public void ipLoginOpensTheCameraScreenOfAnLE221() {
		// System properties last for the whole JVM; the finally clears this one even when an
		// assertion fails, so later tests don't inherit it.
		System.setProperty("netsdk.camera.model", "LE221");
		UserProfile profile = new UserProfile("Camera", "127.0.0.1", 37777, "admin", "admin", DeviceType.LE221, false, true);
		try (AppSession app = AppSession.withProfile(profile).launch()) {
			waitForMain(app);
			assertTrue(((DahuaLogin) DahuaSdk.GetLogin(profile)).isLoggedIn());
		} finally {
			System.clearProperty("netsdk.camera.model");
		}
	}

	@Test
	public void theWizardTestsATypedAddressWithTheCamerasLogin() {
		try (AppSession app = wizardUpToTheAddress(R.id.btnManual)) {
			// The manual page is added asynchronously after the click, so its host box is polled
			// until view finds it.
			app.waitFor(() -> view(app, WizardPage4HostAdrManual.class, R.id.edtHost) != null);
			((TextView) view(app, WizardPage4HostAdrManual.class, R.id.edtHost)).setText("127.0.0.1");
			((TextView) view(app, WizardPage4HostAdrManual.class, R.id.edtPort)).setText("37777");
			// Next starts the login test with the typed host and port; the password page only
			// appears once that test passes.
			view(app, WizardPage4HostAdrManual.class, R.id.btnNext).performClick();
			// the login test passes and hands the profile on to the password page
			app.waitFor(() -> page(app, WizardPage5Password.class) != null && page(app, WizardPage5Password.class).isResumed());
			// The password page's profile carries the typed host, so the address went through the
			// login test unchanged.
			assertEquals("127.0.0.1", page(app, WizardPage5Password.class).profile.getHost());
		}
	}

	@Test
	public void theWizardListsTheCameraFoundOnTheNetworkOnceAndLogsInToIt() {
		try (AppSession app = wizardUpToTheAddress(R.id.btnNetwork)) {
			// Waits for the first search round to have found the camera exactly once.
			app.waitFor(() -> page(app, WizardPageDiscoveryNodeDahua.class) != null
					&& page(app, WizardPageDiscoveryNodeDahua.class).discoveredNodes.size() == 1);
			// the next search round reports the camera again
			DEVICE_IP_SEARCH_INFO ips = new DEVICE_IP_SEARCH_INFO();
			// A search request for one address; nIpNum tells how many entries of szIP are used.
			ips.nIpNum = 1;
			// Copies the 9 bytes of the nine-character address into the first IP slot.
			System.arraycopy("127.0.0.1".getBytes(), 0, ips.szIP[0], 0, 9);
			// The callback posts a DeviceDiscoveredEvent on the EventBus, the same kind of event
			// the discovery page receives for a found device.
			INetSDK.SearchDevicesByIPs(ips, info -> EventBus.getDefault().post(new DeviceDiscoveredEvent(new DahuaDiscoveryNode(info))), 500);
			// Lets the posted event reach the page before the list is counted.
			app.idle();
			// Still one row: a camera reported a second time is not added again.
			assertEquals(1, ((ViewGroup) view(app, WizardPageDiscoveryNodeDahua.class, R.id.lstDevices)).getChildCount());
			// choosing it tests the login by the camera's id and goes on to the password page
			((ViewGroup) view(app, WizardPageDiscoveryNodeDahua.class, R.id.lstDevices)).getChildAt(0).performClick();
			// The host becomes the camera's id, not its address, so the login chosen from the list
			// goes by id.
			app.waitFor(() -> page(app, WizardPage5Password.class) != null && page(app, WizardPage5Password.class).profile != null
					&& "IPC000000037777".equals(page(app, WizardPage5Password.class).profile.getHost()));
		}
	}

	/** The camera wizard from the start up to the page that takes the address, left by the given button. */
	private static AppSession wizardUpToTheAddress(int button) {
		// A fresh session has no profile, so the app starts at the wizard rather than at a camera
		// screen.
		AppSession app = AppSession.fresh();
		app.open("StartWizard", null);
		// Every page change is asynchronous, so each step waits for a view of the next page before
		// using it.
		app.waitFor(() -> view(app, WizardPage1.class, R.id.edtUser) != null);
		((TextView) view(app, WizardPage1.class, R.id.edtUser)).setText("Camera");
		view(app, WizardPage1.class, R.id.btnNext).performClick();
		app.waitFor(() -> view(app, WizardPage2.class, R.id.scrollContent) != null);
		// The device type is picked by the tile tagged with DeviceType.LE201.
		view(app, WizardPage2.class, R.id.scrollContent).findViewWithTag(DeviceType.LE201).performClick();
		app.waitFor(() -> view(app, WizardPage3Manual.class, R.id.btnSkip) != null);
		view(app, WizardPage3Manual.class, R.id.btnSkip).performClick();
		app.waitFor(() -> view(app, WizardPage4HostAdrSource.class, button) != null);
		view(app, WizardPage4HostAdrSource.class, button).performClick();
		// The session is returned still open; the caller has to close it.
		return app;
	}

	private static <T extends Fragment> T page(AppSession app, Class<T> type) {
		// Pages are searched only among the child fragments of a SetupWizardFragment shown as
		// content; the first instance of the type wins.
		if (app.activity().contentFragment instanceof SetupWizardFragment)
			for (Fragment f : ((SetupWizardFragment) app.activity().contentFragment).getChildFragmentManager().getFragments())
				if (type.isInstance(f))
					return type.cast(f);
		return null;
	}

	private static View view(AppSession app, Class<? extends Fragment> type, int id) {
		Fragment page = page(app, type);
		// Null when the page or its view is missing, so callers can poll it without a null check.
		return page == null || page.getView() == null ? null : page.getView().findViewById(id);
	}

	/**
	 * The main screen counts as reached once content exists and the current back stack entry's
	 * action is GotoIpcMain.
	 */
	private static void waitForMain(AppSession app) {
		app.waitFor(() -> app.activity().contentFragment != null
				&& "GotoIpcMain".equals(app.activity().getBackstack().getCurrentEntry().getFragmentAction()));
	}
}
