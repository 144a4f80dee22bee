/*
 * Drives the setup wizard against a PanelServer on loopback, with discovery pointed there through
 * the xt.discovery.host and xt.discovery.port system properties. The helpers find a wizard page
 * among the SetupWizardFragment's child fragments (page), keep it only while it is active
 * (active), look up its views (view) and tap its buttons after waiting (tap). They return null
 * while the wizard or page is not there yet, so polling lambdas simply retry. The panel field and
 * the two properties are shared between a test and stopPanel, which clears them after every test.
 * The tests cover discovery, a full setup whose saved profile logs in, the create tap on the DDNS
 * page, password encoding, manual network settings and stopping a search.
 */
package de.quadato.lupusec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.discovery.xt.XTAutoDiscovery;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.types.AutoDiscovery;
import de.quadato.common.types.DiscoveryCallback;
import de.quadato.common.types.DiscoveryNode;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.wizard.ConnectivityChecker;
import de.quadato.common.wizard.WizardFragment;
import de.quadato.common.wizard.WizardPage;
import de.quadato.lupusec.AppSession;
import de.quadato.lupusec.R;
import de.quadato.lupusec.fragments.wizard.SetupWizardFragment;
import de.quadato.lupusec.fragments.wizard.TestXTNodeLogin;
import de.quadato.lupusec.fragments.wizard.WizardPage1;
import de.quadato.lupusec.fragments.wizard.WizardPage2;
import de.quadato.lupusec.fragments.wizard.WizardPage10XT;
import de.quadato.lupusec.fragments.wizard.WizardPage3Manual;
import de.quadato.lupusec.fragments.wizard.WizardPage5PasswordXT;
import de.quadato.lupusec.fragments.wizard.WizardPage6P2P;
import de.quadato.lupusec.fragments.wizard.WizardPage7XT;
import de.quadato.lupusec.fragments.wizard.WizardPage8XT;
import de.quadato.lupusec.fragments.wizard.WizardPage9XT;
import de.quadato.lupusec.fragments.wizard.WizardPageEnd;
import de.quadato.lupusec.fragments.wizard.WizardPageDiscoveryNodeXT;
import standin.panel.PanelServer;

/**
 * The setup wizard takes a name and a device type, finds the panel on the network by the UDP discovery
 * (the panel stand-in answers on loopback, the settings xt.discovery.host/port point the search there) and
 * takes the found panel's address into the new profile before testing its login; through its pages, it gives the panel
 * its new login and saves a profile that logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

	/**
	 * Set only by tests that start their own server, and null for the rest, hence the check in
	 * stopPanel.
	 */
	private PanelServer panel;

	@After
	public void stopPanel() {
		// Cleared after every test, so a later test's discovery never points at a stopped server.
		System.clearProperty("xt.discovery.host");
		System.clearProperty("xt.discovery.port");
		if (panel != null)
			panel.stop();
	}

	@Test
	public void theWizardFindsThePanelOnTheNetworkAndTakesItsAddress() throws Exception {
		panel = PanelServer.start(0, AppSession.USER, AppSession.PASSWORD);
		System.setProperty("xt.discovery.host", "127.0.0.1");
		// The value startDiscovery returns becomes the port the app's discovery searches.
		System.setProperty("xt.discovery.port", String.valueOf(panel.startDiscovery(0)));
		try (AppSession app = AppSession.fresh()) {
			app.open("StartWizard", null);
			// Waits for both the wizard and page 1's field, because view returns null until that
			// page's view exists.
			app.waitFor(() -> app.activity().contentFragment instanceof SetupWizardFragment && view(app, WizardPage1.class, R.id.edtUser) != null);
			((TextView) view(app, WizardPage1.class, R.id.edtUser)).setText("Home");
			view(app, WizardPage1.class, R.id.btnNext).performClick();

			app.waitFor(() -> shown(app) instanceof WizardPage2);
			ViewGroup types = (ViewGroup) view(app, WizardPage2.class, R.id.scrollContent);
			// The device type choices are found by their DeviceType tag.
			View xt3 = types.findViewWithTag(DeviceType.XT3);
			xt3.performClick();

			app.waitFor(() -> view(app, WizardPage3Manual.class, R.id.btnSkip) != null);
			// Skipping manual entry leads to the discovery page.
			view(app, WizardPage3Manual.class, R.id.btnSkip).performClick();

			// The page's found-node list and its row views fill separately. So the test first
			// waits for exactly one node, then for exactly one row.
			app.waitFor(() -> view(app, WizardPageDiscoveryNodeXT.class, R.id.lstDevices) != null
					&& page(app, WizardPageDiscoveryNodeXT.class).discoveredNodes.size() == 1);
			ViewGroup nodes = (ViewGroup) view(app, WizardPageDiscoveryNodeXT.class, R.id.lstDevices);
			app.waitFor(() -> nodes.getChildCount() == 1);
			// The row shows port 443 even though this server was started with port 0, because a
			// found panel is taken at 443.
			assertEquals("127.0.0.1:443", ((TextView) nodes.getChildAt(0).findViewById(R.id.nodeAddress)).getText().toString());

			nodes.getChildAt(0).performClick();
			// The profile is read after TestXTNodeLogin appears, by which point the click has
			// copied the address into it.
			WizardPageDiscoveryNodeXT discovery = page(app, WizardPageDiscoveryNodeXT.class);
			app.waitFor(() -> page(app, TestXTNodeLogin.class) != null);
			assertEquals("127.0.0.1", discovery.profile.getHost());
			assertEquals(443, discovery.profile.getPort());
			assertTrue(discovery.profile.isSsl());
			assertEquals("Home", discovery.profile.getName());
		}
	}

	@Test
	public void theWizardSetsUpAFoundPanelWhoseSavedProfileLogsIn() throws Exception {
		// This panel has a factory login on 443 over TLS, which the wizard's path of steps
		// expects.
		startAPanelFromTheBox();
		try (AppSession app = AppSession.fresh()) {
			toTheNetworkPageWithoutTheCloud(app);
			tap(app, WizardPage7XT.class, R.id.btnNext);
			tap(app, WizardPage8XT.class, R.id.btnSkipNext);
			tap(app, WizardPage9XT.class, R.id.btnNext);
			tap(app, WizardPage10XT.class, R.id.btnNext); // sends the settings, then goes on
			tap(app, WizardPageEnd.class, R.id.btnNext);

			// The profile is saved after the last tap without blocking it, so the count is polled.
			PanelPages.until(app, () -> ProfilesManager.GetCount() == 1);
			// The password typed on the password page has reached the panel.
			assertEquals("Garden-Gate-42", panel.getPassword());
			assertEquals("127.0.0.1", ProfilesManager.GetInstance().get(0).getHost()); // on the LAN, not the panel id
			assertEquals(443, ProfilesManager.GetInstance().get(0).getPort());
			// Logs in by the saved profile's UId, proving the stored host, port and login work.
			app.open("Login", ProfilesManager.GetInstance().get(0).getUId().toString());
			PanelPages.until(app, () -> ProfilesManager.IsLoggedIn() && app.activity().getBackstack().contains("GotoHome"));
		}
	}

	@Test
	public void theTapOnCreateComesBackBeforeThePanelAnswersTheHostName() throws Exception {
		startAPanelFromTheBox();
		try (AppSession app = AppSession.fresh()) {
			toTheNetworkPageWithoutTheCloud(app);
			tap(app, WizardPage7XT.class, R.id.btnNext);
			PanelPages.until(app, () -> active(app, WizardPage8XT.class) != null);
			WizardPage8XT page = page(app, WizardPage8XT.class);
			List<String> answers = Arrays.asList(page.getString(R.string.xt_wiz_created_successfully), page.getString(R.string.xt_wiz_ddns_error));
			// A copy-on-write list, since the bus may deliver toasts on another thread while the
			// test reads.
			List<String> shown = new CopyOnWriteArrayList<>();
			Object toasts = new Object() {
				@Subscribe
				public void onToast(ToastEvent event) {
					shown.add(event.getToastString());
				}
			};
			EventBus.getDefault().register(toasts);
			try {
				page.ddnsTextBox.setText("MyHome");
				page.createButton.performClick();
				// Taken right after the click, before any waiting, so an empty list shows the
				// click returned without waiting for the panel.
				assertTrue(shown.isEmpty()); // the registration's answer comes after the tap, while the page stays free
				// Either answer passes. The test checks that an answer arrives, not which one.
				PanelPages.until(app, () -> shown.stream().anyMatch(answers::contains));
			} finally {
				// Unregistered in finally, so the subscriber never outlives the test on the
				// default bus.
				EventBus.getDefault().unregister(toasts);
			}
		}
	}

	@Test
	public void aNewPasswordWithFormCharactersReachesThePanelAsTyped() throws Exception {
		try (AppSession app = AppSession.loggedIn()) {
			// Calls the change-password action directly. The & and + would split a field or turn
			// into a space in a form body if sent unencoded, so the panel must hold the exact
			// string.
			assertTrue(ConnectivityChecker.GetChangePasswordAction(app.profile, "Garden&Gate+42").changePassword());
			assertEquals("Garden&Gate+42", app.panel.getPassword());
		}
	}

	@Test
	public void manualNetworkSettingsTypedInTheWizardReachThePanel() throws Exception {
		startAPanelFromTheBox();
		try (AppSession app = AppSession.fresh()) {
			toTheNetworkPageWithoutTheCloud(app);

			// the user picks manual mode and types a second DNS server
			page(app, WizardPage7XT.class).radioManual.performClick();
			// Typed into the manual fields that the radio button above selected.
			page(app, WizardPage7XT.class).dns2TextBox.setText("8.8.4.4");
			tap(app, WizardPage7XT.class, R.id.btnNext);
			tap(app, WizardPage8XT.class, R.id.btnSkipNext);
			tap(app, WizardPage9XT.class, R.id.btnNext);
			tap(app, WizardPage10XT.class, R.id.btnNext);
			PanelPages.until(app, () -> active(app, WizardPageEnd.class) != null);
			assertEquals("1", panel.getSetting("ip_way"));
			assertEquals("8", panel.getSetting("dns2_1"));
			assertEquals("4", panel.getSetting("dns2_4"));
		}
	}

	@Test
	public void aStoppedSearchReportsItsEnd() throws Exception {
		panel = PanelServer.start(0, AppSession.USER, AppSession.PASSWORD);
		System.setProperty("xt.discovery.host", "127.0.0.1");
		System.setProperty("xt.discovery.port", String.valueOf(panel.startDiscovery(0)));
		try (AppSession app = AppSession.fresh()) {
			// Latches bridge the discovery callbacks to the test thread. The timed awaits make a
			// missing callback fail the test instead of hanging it.
			CountDownLatch found = new CountDownLatch(1);
			CountDownLatch ended = new CountDownLatch(1);
			XTAutoDiscovery discovery = new XTAutoDiscovery();
			discovery.setDiscoveryCallback(new DiscoveryCallback() {
				@Override public void onDiscoveryStarted(AutoDiscovery d) { }
				@Override public void onDeviceDiscovered(AutoDiscovery d, DiscoveryNode node) { found.countDown(); }
				@Override public void onDiscoveryEnded(AutoDiscovery d) { ended.countDown(); }
			});
			discovery.start();
			assertTrue(found.await(10, TimeUnit.SECONDS));
			discovery.stop(); // the panel was found; no more replies come
			// After stop, onDiscoveryEnded must still arrive within 5 s.
			assertTrue(ended.await(5, TimeUnit.SECONDS));
		}
	}

	/** Starts a panel fresh from the box for discovery: its factory login, TLS on the port the app takes a found panel at; the cloud is allowed. */
	private void startAPanelFromTheBox() throws Exception {
		// Fixed port 443 with the admin user and the XT3 default password, the login the node test
		// uses.
		panel = PanelServer.startHttps(443, "admin", ConnectivityChecker.GetDefaultPassword(DeviceType.XT3));
		System.setProperty("xt.discovery.host", "127.0.0.1");
		System.setProperty("xt.discovery.port", String.valueOf(panel.startDiscovery(0)));
		PersistentSettings.SetAllowP2P(true);
	}

	/** Walks a fresh wizard to the found panel, gives it a new password, turns the cloud off and waits for the network page. */
	private static void toTheNetworkPageWithoutTheCloud(AppSession app) {
		app.open("StartWizard", null);
		// The helper polls at each step, because each page's view appears only after the pager
		// moves to it.
		PanelPages.until(app, () -> view(app, WizardPage1.class, R.id.edtUser) != null);
		((TextView) view(app, WizardPage1.class, R.id.edtUser)).setText("Home");
		tap(app, WizardPage1.class, R.id.btnNext);
		PanelPages.until(app, () -> view(app, WizardPage2.class, R.id.scrollContent) != null);
		((ViewGroup) view(app, WizardPage2.class, R.id.scrollContent)).findViewWithTag(DeviceType.XT3).performClick();
		tap(app, WizardPage3Manual.class, R.id.btnSkip);
		// Waits until the discovery page is active and shows exactly one row before tapping it.
		PanelPages.until(app, () -> active(app, WizardPageDiscoveryNodeXT.class) != null
				&& ((ViewGroup) view(app, WizardPageDiscoveryNodeXT.class, R.id.lstDevices)).getChildCount() == 1);
		((ViewGroup) view(app, WizardPageDiscoveryNodeXT.class, R.id.lstDevices)).getChildAt(0).performClick();

		// the node test logs in with the factory login; the user chooses the panel's new one
		PanelPages.until(app, () -> active(app, WizardPage5PasswordXT.class) != null);
		((TextView) view(app, WizardPage5PasswordXT.class, R.id.edtUser)).setText("admin");
		((PasswordBox) view(app, WizardPage5PasswordXT.class, R.id.edtPass)).setText("Garden-Gate-42");
		((PasswordBox) view(app, WizardPage5PasswordXT.class, R.id.edtPass2)).setText("Garden-Gate-42");
		// Both password fields carry the same value, so the page accepts it and moves on.
		tap(app, WizardPage5PasswordXT.class, R.id.btnNext);
		PanelPages.until(app, () -> active(app, WizardPage6P2P.class) != null);
		// The switch is turned off before Next, so the walk goes on without the cloud.
		page(app, WizardPage6P2P.class).enableP2PSwitch.setChecked(false);
		tap(app, WizardPage6P2P.class, R.id.btnNext);
		PanelPages.until(app, () -> active(app, WizardPage7XT.class) != null);
	}

	/** The wizard's page on show, if it is of this type. */
	private static <T extends WizardPage> T active(AppSession app, Class<T> type) {
		T page = page(app, type);
		// A fragment can exist in the pager before it is shown, so it counts only while isActive
		// is set and its view exists.
		return page != null && page.isActive && page.getView() != null ? page : null;
	}

	/** Waits for the page to show and taps one of its buttons. */
	private static void tap(AppSession app, Class<? extends WizardPage> type, int id) {
		PanelPages.until(app, () -> active(app, type) != null);
		view(app, type, id).performClick();
		// Runs the queued work on the main looper so the click's effects are applied before the
		// next step.
		app.idle();
	}

	private static <T extends Fragment> T page(AppSession app, Class<T> type) {
		// Returns null while the content is not the wizard, which lets polling lambdas call this
		// at any time.
		if (!(app.activity().contentFragment instanceof SetupWizardFragment))
			return null;
		// Returns the first child fragment of the requested type.
		for (Fragment f : ((SetupWizardFragment) app.activity().contentFragment).getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** The page the pager shows. */
	private static Fragment shown(AppSession app) {
		ViewPager pager = app.activity().findViewById(R.id.viewPager);
		// Null while the pager or its adapter is missing. Otherwise this is the adapter's current
		// page.
		return pager == null || pager.getAdapter() == null ? null : ((WizardFragment.WizardFragmentStatePagerAdapter) pager.getAdapter()).getCurrentPage();
	}

	private static View view(AppSession app, Class<? extends WizardPage> type, int id) {
		WizardPage page = page(app, type);
		// Null while the page or its view is missing, so callers can poll with it.
		return page == null || page.getView() == null ? null : page.getView().findViewById(id);
	}
}
